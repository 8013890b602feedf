/*
 * Builds the parsed report document for a named clinical template and hands it to later steps
 * through the chain context. doJob looks up the template by the name in the context, has the
 * injected editor check the template file's version, parses the file, and copies a shared footer
 * and image beside it when no disclaimer file exists there yet. For each query result in the
 * context's "table" list, it fills the variant, CNV or translocation table, but only when the
 * template's parameters enable that table, and it writes the configured columns. An enabled table
 * that receives no data gets a single placeholder row. It can then add a variant description
 * table, and it puts the parsed document and the resolved template object back into the context.
 */
package com.telvizo.reportTemplate.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.entities.GenerateSummaryHelper;
import com.telvizo.genepanel.entities.IClinicalReportHelper;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.reportTemplate.ui.TemplateHTMLEditor;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.chain.Context;
import org.apache.commons.io.FileUtils;

public class InitializeDataForReportWorker extends Work {

    /**
     * These column lists come from the template's *_COLUMNS_TO_WRITE parameters. The populate
     * methods overwrite a list only when its parameter exists, so otherwise the list keeps its
     * last value, which may be null.
     */
    private ArrayList<String> variantTableColumnsToWrite;
    private ArrayList<String> cnvTableColumnsToWrite;
    private ArrayList<String> translocationTableColumnsToWrite;
    CustomNGSTemplate clinicalTemplate;
    TemplateHTMLEditor templateEditor;
    /**
     * Each flag is set from the return value of the matching replace call on the parsed document.
     * doJob resets all three at the start, so a reused worker does not carry results from an
     * earlier run.
     */
    private boolean isVariantTableReplaced;
    private boolean isCnvTableReplaced;
    private boolean isTranslocationTableReplaced;

    public TemplateHTMLEditor getTemplateEditor() {
        return templateEditor;
    }

    /**
     * Must be called before doJob, because doJob calls checkDocumentVersion on this editor.
     */
    public void setTemplateEditor(TemplateHTMLEditor templateEditor) {
        this.templateEditor = templateEditor;
    }

    @Override
    public boolean doJob(Context context) {

        isVariantTableReplaced = false;
        isCnvTableReplaced = false;
        isTranslocationTableReplaced = false;
        // On entry the context holds the template name as a String. At the end this worker
        // overwrites the same key with the CustomNGSTemplate object, so the worker needs the name
        // form and later steps receive the object.
        clinicalTemplate = ClinicalReportTemplateUtil.getTemplateByName((String) context.get("clinical_template_name"));
        String templateFilePath = ClinicalReportTemplateUtil.getTemplateDocPath(clinicalTemplate);
        File file = new File(templateFilePath);
        templateEditor.checkDocumentVersion(file);
        DOMParse parsedDocument = new DOMParse(templateFilePath);
        String templatePath = file.getParent();
        // The disclaimer name is the template id, an underscore, a message text and ".html". For
        // example, id 42 gives "42_<text>.html" in the template's own folder.
        String disclaimerFileName = clinicalTemplate.getId() + "_" + Messages.getMessage(151851)
                + ".html";
        // Copying happens only when no disclaimer sits beside the template, so an existing file is
        // never overwritten. Each source is copied only if it exists, and an IOException is
        // printed without stopping the job.
        if (!new File(templatePath + File.separator + disclaimerFileName).exists()) {
            try {
                File disclaimerFile = new File(PipelineUtil.getDistributedCommonStorage() + File.separator + "ReportTemplates"
                        + File.separator + "CustomNGSTemplate1413807485749985565796"
                        + File.separator + "CustomNGSTemplate1413807485749985565796_Footer.html");
                if (disclaimerFile.exists()) {
                    FileUtils.copyFile(disclaimerFile, new File(templatePath + File.separator + disclaimerFileName));
                }
                // The second source is an image in the application temp directory, copied into the
                // template folder under its own file name.
                disclaimerFile = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator
                        + Messages.getMessage(151851) + "IMAGE.png");
                if (disclaimerFile.exists()) {
                    FileUtils.copyFile(disclaimerFile,
                            new File(templatePath + File.separator + disclaimerFile.getName()));
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // These flags are read once, before the loop. A missing parameter counts as false, and any
        // value other than "true" (case ignored) is also false, through Boolean.valueOf.
        boolean isVariantTableToAdd = isVariantTableAdded();
        boolean isCnvTableToAdd = isCNVTableAdded();
        boolean isTranslocationTableAdded = isTranslocationTableAdded();
        // The "table" entry must be a List of IClinicalReportHelper objects, because each element
        // is cast without a check.
        Iterator iterator = ((List) context.get("table")).iterator();
        while (iterator.hasNext()) {
            IClinicalReportHelper queryResult = (IClinicalReportHelper) iterator.next();
            List<Map<String, String>> tableValue = null;
            String tableType = queryResult.getTriageTableType();
            // A result is routed by its triage type, compared ignoring case. The columns are
            // re-read from the parameters just before each use.
            if (tableType.equalsIgnoreCase("VCFTableType") && isVariantTableToAdd) {
                populateVariantColumnsToWrite();
                tableValue = queryResult.getVariantEntries(variantTableColumnsToWrite);
                // An empty result still produces a table: populateEmptyTable supplies one row with
                // "NA" in every configured column.
                if (tableValue.isEmpty()) {
                    isVariantTableReplaced = parsedDocument.replaceVariantTable(populateEmptyTable(variantTableColumnsToWrite), variantTableColumnsToWrite, null);
                }
                else {
                    isVariantTableReplaced = parsedDocument.replaceVariantTable(tableValue, variantTableColumnsToWrite, null);
                }

            }
            // Results of both the CytoSeq and the CNV type feed the same CNV table.
            if ((tableType.equalsIgnoreCase("CytoSeqTableType") || tableType.equalsIgnoreCase("CNVTableType")
                    || tableType.equalsIgnoreCase("CytoSeqTableType")) && isCnvTableToAdd) {
                populateCNVColumnsToWrite();
                tableValue = queryResult.getCNVEntries(cnvTableColumnsToWrite);
                if (tableValue.isEmpty()) {
                    isCnvTableReplaced = parsedDocument.replaceCNVTable(populateEmptyTable(cnvTableColumnsToWrite), cnvTableColumnsToWrite, null);
                }
                else {
                    isCnvTableReplaced = parsedDocument.replaceCNVTable(tableValue, cnvTableColumnsToWrite, null);
                }

            }
            // Only translocation results reach the translocation table, and only when
            // TRANSLOCATION_TABLE is enabled.
            if (tableType.equalsIgnoreCase("TranslocationsTableType") && isTranslocationTableAdded) {
                populateTranslocationColumnsToWrite();
                tableValue = queryResult.getTranslocationEntries(translocationTableColumnsToWrite);
                if (tableValue.isEmpty()) {
                    isTranslocationTableReplaced = parsedDocument.replaceTranslocationTable(populateEmptyTable(translocationTableColumnsToWrite), translocationTableColumnsToWrite,
                            null);
                } else {
                    isTranslocationTableReplaced = parsedDocument.replaceTranslocationTable(tableValue, translocationTableColumnsToWrite, null);
                }
            }            
        }       
        
        // An enabled table that had no matching result, or whose replace call returned false, gets
        // a placeholder here, so every enabled table appears. For example, with CNV_TABLE=true and
        // only a VCF result, the CNV table ends up with one "NA" row.
        if (isVariantTableToAdd && !(isVariantTableReplaced)) {
            populateVariantColumnsToWrite();
            parsedDocument.replaceVariantTable(populateEmptyTable(variantTableColumnsToWrite), variantTableColumnsToWrite, null);
        }
        if (isCnvTableToAdd && !(isCnvTableReplaced)) {
            populateCNVColumnsToWrite();
            parsedDocument.replaceCNVTable(populateEmptyTable(cnvTableColumnsToWrite), cnvTableColumnsToWrite, null);
        }
        
        if (isTranslocationTableAdded && !(isTranslocationTableReplaced)) {
            populateTranslocationColumnsToWrite();
            parsedDocument.replaceTranslocationTable(populateEmptyTable(translocationTableColumnsToWrite), translocationTableColumnsToWrite, null);
        }
        // Variant Description Table for Custom NGS template
        Object variantDescriptionTableProperty = clinicalTemplate.getParamMap().get("VARIANT_DESCRIPTION_TABLE");
        // The table is added only when the parameter reads "true" (case ignored). The
        // GENERATE_SUMMARY_HELPER context entry supplies the summary content passed to the
        // document.
        if (null != variantDescriptionTableProperty) {
            Boolean isChecked = Boolean.valueOf(variantDescriptionTableProperty.toString());
            if (isChecked) {
                GenerateSummaryHelper generateSummaryHelper = (GenerateSummaryHelper) context.get("GENERATE_SUMMARY_HELPER");
                parsedDocument.replaceVariantDescriptionTable(generateSummaryHelper.writeSummaryFiles(false, true, null), null);
            }
        }


        // Later steps read the parsed document under PARSED_DOCUMENT.
        context.put("PARSED_DOCUMENT", parsedDocument);
        context.put("clinical_template_name", clinicalTemplate);
        return true;
    }

    /**
     * Returns true only when the string form of VARIANT_TABLE equals "true" ignoring case; a null
     * value gives false.
     */
    private boolean isVariantTableAdded() {
        Object variantTableProperty = clinicalTemplate.getParamMap().get("VARIANT_TABLE");
        boolean isVariantTableToAdd = null == variantTableProperty ? false : Boolean.valueOf(variantTableProperty.toString());
        return isVariantTableToAdd;
    }

    /**
     * Same rule as the variant check, applied to the CNV_TABLE parameter.
     */
    private boolean isCNVTableAdded() {
        Object cnvTableProperty = clinicalTemplate.getParamMap().get("CNV_TABLE");
        boolean isCNVTableToAdd = null == cnvTableProperty ? false : Boolean.valueOf(cnvTableProperty.toString());
        return isCNVTableToAdd;
    }

    /**
     * Same rule, applied to the TRANSLOCATION_TABLE parameter.
     */
    private boolean isTranslocationTableAdded() {
        Object translocationTableProperty = clinicalTemplate.getParamMap().get("TRANSLOCATION_TABLE");
        boolean isTranslocationTableAdded = null == translocationTableProperty ? false : Boolean.valueOf(translocationTableProperty.toString());
        return isTranslocationTableAdded;
    }

    /**
     * Strips the square brackets from the stored value and splits the rest on commas through the
     * utility. For example, "[Gene, Variant]" becomes "Gene, Variant" before splitting. The value
     * is cast to String, so it must be stored as one.
     */
    private void populateVariantColumnsToWrite() {
        Object columnsToWriteProperty = clinicalTemplate.getParamMap().get("VARIANT_COLUMNS_TO_WRITE");
        if (columnsToWriteProperty != null) {
            String columnsToWrite = ((String) columnsToWriteProperty).replace("[", "").replace("]",
                    "");
            variantTableColumnsToWrite = ClinicalReportTemplateUtil.convertStringToList(columnsToWrite, ",");
        }
    }

    /**
     * Same parsing as for the variant columns, applied to CNV_COLUMNS_TO_WRITE.
     */
    private void populateCNVColumnsToWrite() {
        Object columnsToWriteProperty = clinicalTemplate.getParamMap().get("CNV_COLUMNS_TO_WRITE");
        if (columnsToWriteProperty != null) {
            String columnsToWrite = ((String) columnsToWriteProperty).replace("[", "").replace("]",
                    "");
            cnvTableColumnsToWrite = ClinicalReportTemplateUtil.convertStringToList(columnsToWrite, ",");
        }
    }

    /**
     * Same parsing, applied to TRANSLOCATION_COLUMNS_TO_WRITE.
     */
    private void populateTranslocationColumnsToWrite() {
        Object columnsToWriteProperty = clinicalTemplate.getParamMap().get("TRANSLOCATION_COLUMNS_TO_WRITE");
        if (columnsToWriteProperty != null) {
            String columnsToWrite = ((String) columnsToWriteProperty).replace("[", "").replace("]",
                    "");
            translocationTableColumnsToWrite = ClinicalReportTemplateUtil.convertStringToList(columnsToWrite, ",");
        }
    }

    /**
     * Returns a one-row table that maps each column to "NA". For example, ["Gene","AF"] gives
     * [{Gene=NA, AF=NA}]. Duplicate column names collapse into one key, and an empty column list
     * gives one row holding an empty map.
     */
    private List<Map<String, String>> populateEmptyTable(List<String> columns) {
        List<Map<String, String>> tableValue = new ArrayList<Map<String, String>>();
        Map<String, String> data = new HashMap<String, String>();

        for (int index = 0; index < columns.size(); index++) {
            data.put(columns.get(index), "NA");
        }
        tableValue.add(data);
        return tableValue;
    }
}
