/*
 * Saves a template edited in TemplateHTMLEditor. It writes the editor's state into the template's
 * parameter map, copies header and footer files from the temp directory into the template's
 * folder, then saves the document and persists the template through the DAO registered as
 * "ClinicalTemplateDao". The context must supply the template (under the key from message 151845)
 * and the editor (under "docTextEditor"). The header and footer file names match the ones
 * GenerateClinicalReportWorker later reads when building PDFs.
 */
package com.telvizo.reportTemplate.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.ui.TemplateHTMLEditor;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.chain.Context;
import org.apache.commons.io.FileUtils;
import org.jsoup.nodes.Document;

public class HTMLEditorSaveTemplateWorker extends Work {

    Document document = null;
    CustomNGSTemplate  newClinicalTemplate = null;
    /**
     * Read once when the worker is created, not on each doJob call.
     */
    String tempFolderPath = PipelineUtil.getProperty("APPLICATION_TEMP_DIR");
    String imagesPath = tempFolderPath+"IMAGE"+File.separator;

    @Override
    public boolean doJob(Context context) {

        System.out.println("SaveClinicalTemplateWorker");

        // Both values are used right away, so they must be present; the editor receives the
        // template to save its images before any parameters are set.
        newClinicalTemplate = (CustomNGSTemplate)context.get(Messages.getMessage(151845));
        TemplateHTMLEditor textEditor = (TemplateHTMLEditor)context.get("docTextEditor");

        //Saving images of the template if any.
        textEditor.saveImages(newClinicalTemplate);

        List<String> tableColumnLabelList = textEditor.getVariantTableColumnsToWrite();
        // Column lists are stored only when non-empty, as List.toString text. For example, [Gene,
        // Position] becomes "[Gene, Position]". An empty list leaves any earlier value in place.
        if (tableColumnLabelList!=null && tableColumnLabelList.size()>0) {
            newClinicalTemplate.getParamMap().put("VARIANT_COLUMNS_TO_WRITE", tableColumnLabelList.toString());
        }

        tableColumnLabelList = textEditor.getCNVTableColumnsToWrite();
        if (tableColumnLabelList!=null && tableColumnLabelList.size()>0) {
            newClinicalTemplate.getParamMap().put("CNV_COLUMNS_TO_WRITE", tableColumnLabelList.toString());
        }

        tableColumnLabelList = textEditor.getTranslocationTableColumnsToWrite();
        if (tableColumnLabelList!=null && tableColumnLabelList.size()>0) {
            newClinicalTemplate.getParamMap().put("TRANSLOCATION_COLUMNS_TO_WRITE", tableColumnLabelList.toString());
        }

        // The four table flags are always written, as "true" or "false".
        newClinicalTemplate.getParamMap().put("VARIANT_TABLE", new Boolean(textEditor.isVariantTableAdded()).toString());
        newClinicalTemplate.getParamMap().put("CNV_TABLE", new Boolean(textEditor.isCNVTableAdded()).toString());
        newClinicalTemplate.getParamMap().put("TRANSLOCATION_TABLE", new Boolean(textEditor.isTranslocationTableAdded()).toString());
        newClinicalTemplate.getParamMap().put("VARIANT_DESCRIPTION_TABLE", new Boolean(textEditor.isVariantDescriptionTableAdded()).toString());
        // The storage location is overwritten on every save and then read back, so all the copies
        // below go under the current distributed storage.
        newClinicalTemplate.getParamMap().put(ReportTemplateKeys.SERVER_TEMPLATE_PATH, PipelineUtil.getDistributedCommonStorage());
        String serverTemplatePath = (String) newClinicalTemplate.getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH);
        try{
            // The header page "_<name>.html" is copied to "<id>_<name>.html" in the template's
            // folder, and the image keeps its own name. A missing source is skipped silently.
            if(textEditor.isHeaderAdded()){
                File headerFile = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator +"_"+Messages.getMessage(151846)+".html");
                if(headerFile.exists()){
                    FileUtils.copyFile( headerFile, new File(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(serverTemplatePath) +File.separator+newClinicalTemplate.getId()+File.separator+newClinicalTemplate.getId()+headerFile.getName()));
                }
                File headerImage = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator+Messages.getMessage(151846)+"IMAGE.png");
                if(headerImage.exists()){
                    FileUtils.copyFile( headerImage, new File(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(serverTemplatePath) +File.separator+newClinicalTemplate.getId()+File.separator+headerImage.getName()));
                }
                // The flag and attributes are written only when a header exists, so values already
                // in the map stay when there is none.
                newClinicalTemplate.getParamMap().put("IS_HEADER_ADDED", new Boolean(textEditor.isHeaderAdded()).toString());
                newClinicalTemplate.getParamMap().put("Header", textEditor.getHeaderAttributes().toString());
            }
            // Same copy and naming pattern as the header, using the footer message name.
            if(textEditor.isFooterAdded()){
                File footerFile = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator +"_"+Messages.getMessage(151851)+".html");
                if(footerFile.exists()){
                    FileUtils.copyFile( footerFile, new File(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(serverTemplatePath)+File.separator+newClinicalTemplate.getId()+File.separator+newClinicalTemplate.getId()+footerFile.getName()));
                }
                File footerImage = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator+Messages.getMessage(151851)+"IMAGE.png");
                if(footerImage.exists()){
                    FileUtils.copyFile( footerImage, new File(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(serverTemplatePath)+File.separator+newClinicalTemplate.getId()+File.separator+footerImage.getName()));
                }
                newClinicalTemplate.getParamMap().put("IS_FOOTER_ADDED", new Boolean(textEditor.isFooterAdded()).toString());
                newClinicalTemplate.getParamMap().put("Footer", textEditor.getFooterAttributes().toString());
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if(textEditor == null || newClinicalTemplate == null){
            //There is 2 condition 1. If not content on editor OR if there is no report template.
            context.put("ERROR_MSG",Messages.getMessage(151886));
            return false;
        }

        // The document is saved before the database row is written.
        textEditor.saveDoc(newClinicalTemplate);

        //Saving clinical template into database
        MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ClinicalTemplateDao").saveEntity(newClinicalTemplate);

        // Callers read this exact key, spelled as it stands, to learn that the save succeeded.
        context.put("IS_TMPLATE_SAVED", true);

        return true;
    }

}
