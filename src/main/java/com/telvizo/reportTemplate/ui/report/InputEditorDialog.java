/*
 * Shows a template in a Swing document editor where only the marked attribute fields and
 * free-comment areas accept typing, and turns that input into a PDF report command. loadData reads
 * the template, parsed document, parent frame and file name from a chain context, then calls
 * initializeTemplateEditor, which writes the parsed HTML to a preview file, opens it and lays out
 * a scroll pane above a button row. The button's generateReport action reads the field names
 * listed in the template parameters and collects the text of the matching editor components. It
 * writes that text into the parsed document, asks for a PDF path and returns the
 * previewClinicalReport command task. setPreviewPane must be called before loadData.
 */
package com.telvizo.reportTemplate.ui.report;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.ui.dialog.GPRFrame;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.reportTemplate.ui.DocTextEditor;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;

/**
 * Class file for InputEditorDialog.java.
 * 
 * 
 */
public class InputEditorDialog extends GPRDialog {

    /**
     * Source template; its parameter map lists which fields are editable and holds the header and
     * footer flags.
     */
    private CustomNGSTemplate clinicalTemplate;
    private DocTextEditor     previewPane;
    private GPRScrollPane     panel;
    private GPRPanel          generateOutputPanel;
    private DOMParse          parsedDocument;
    /**
     * Free-comment names parsed from the FREE_COMMENTS parameter; rebuilt on each generateReport
     * call.
     */
    private ArrayList<String> freeCommentFields;
    /**
     * Marked attribute names parsed from the MarkedAttribute parameter; rebuilt on each
     * generateReport call.
     */
    private ArrayList<String> userFields;
    private File outputFile     = null;
    private GPRFrame triageFrame;
    private String templateName;

    /**
     * Constructor to create InputEditorDialog instance.
     * 
     */
    public InputEditorDialog() {
        super("TriageFrame");
    }

    public void init() {
        setLayout(new GridBagLayout());
    }

    public void initializeTemplateEditor() {
        if (clinicalTemplate == null) {
            return;
        }
        getPreviewPane().removeKeyListeners();
        // On a repeated call the old scroll pane and button row are removed; otherwise a second
        // pair would be placed in the same grid cells.
        if (panel != null) {

            remove(panel);
            remove(generateOutputPanel);
        }

        // The whole editor is made read-only first; the two loops below then re-enable only the
        // attribute fields and free-comment areas the editor reports after openDoc.
        getPreviewPane().setEditable(false);
        CustomNGSTemplate tempTemplate = createNewTemplate();
        getPreviewPane().openDoc(tempTemplate);     // Open Doc
        for( String key: getPreviewPane().getCustomAttributeTextAreas().keySet() ){
              JTextField txt = getPreviewPane().getCustomAttributeTextAreas().get(key);
              txt.setEditable(true);
        }
        for( String key: getPreviewPane().getFreeCommentTextAreas().keySet() ){
              JTextArea txt = getPreviewPane().getFreeCommentTextAreas().get(key);
              txt.setEditable(true);
        }
        setLayout(new GridBagLayout());
        // A new scroll pane wraps the editor on each call, which is why the old one is removed
        // above.
        panel = new GPRScrollPane(getPreviewPane());
        generateOutputPanel = getBottomPanel();
        this.add(
                panel,
                new GridBagConstraints(
                        0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
                        0));
        this.add(
                generateOutputPanel,
                new GridBagConstraints(
                        0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        setTitle(Messages.getMessage(151899));
        setMinimumSize(new Dimension(600,600));
        this.setLocationRelativeTo(null);
        // No pack is done here, so the dialog relies on its 600 by 600 minimum size.
        this.validate();

    }

    private GPRPanel getBottomPanel() {
        GPRPanel generateOuputPanel = new GPRPanel(new FlowLayout(
                FlowLayout.RIGHT));
        GPRButton generateOutput = new GPRButton();
        Application application = Application.getInstance();
        ApplicationContext context = application.getContext();
        ActionMap map = context.getActionMap(this);
        // Bound by the name generateReport, which must match the @Action method; the text set
        // afterwards replaces the action's label.
        generateOutput.setAction(map.get("generateReport"));
        generateOutput.setText(Messages.getMessage(151890));
        generateOuputPanel.add(generateOutput);
        return generateOuputPanel;
    }

    @Action
    public Task generateReport() {
        // Both name lists are parsed again from the parameters on each click, so the current
        // parameter map decides which fields are read.
        populateMarkedAttributes();
        populateFreeComments();
        Map marked = previewPane.getCustomAttributeTextAreas();
        HashMap reports = new HashMap();
        // Each listed name is trimmed before lookup and must have a matching text field in the
        // editor; the trimmed name is also the report key.
        for( int i=0; i<userFields.size();i++){
            reports.put( userFields.get(i).trim(), ((JTextField)marked.get(userFields.get(i).trim())).getText() );
        }
        parsedDocument.replaceAttributes(reports);
        HashMap freeCommentReports = new HashMap();
        // The report key keeps the name as listed while the text area is found by its trimmed
        // form; for an entry " notes", the key is " notes" and the area looked up is "notes".
        for( int i=0; i<freeCommentFields.size(); i++){
            freeCommentReports.put(freeCommentFields.get(i), previewPane.getFreeCommentTextAreas().get(freeCommentFields.get(i).trim()).getText());
        }
        parsedDocument.replaceFreeComments(freeCommentReports);
       
        

        Object isHeaderAdded = clinicalTemplate.getParamMap().get(
                "IS_HEADER_ADDED");
        boolean isHeader = false;
        // Boolean.valueOf gives true only for the text true in any letter case; a missing value or
        // other text, such as 1, leaves the flag false.
        if (isHeaderAdded != null) {
            isHeader = Boolean.valueOf(isHeaderAdded.toString());
        }

        Object isFooterAdded = clinicalTemplate.getParamMap().get(
                "IS_FOOTER_ADDED");
        boolean isFooter = false;
        if (isFooterAdded != null) {
            isFooter = Boolean.valueOf(isFooterAdded.toString());
        }

        GPRFileChooserDialog fr = new GPRFileChooserDialog(this, templateName,"pdf");
        fr.setApproveButtonText(Messages
                .getMessage(150402));
        fr.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int fileApproved = fr.showCustomSaveDialog(this);
        if (fileApproved == JFileChooser.APPROVE_OPTION) {
            outputFile = fr.getSelectedFile();
        } else {
            // Cancelling the chooser returns no task and leaves the dialog open, after the
            // replacements above have already been applied.
            return null;
        }
        HashMap actionMapper = new HashMap();
        actionMapper.put("IS_HEADER_ADDED", isHeader);
        actionMapper.put("IS_FOOTER_ADDED", isFooter);
        actionMapper.put("html", parsedDocument.getHtml());
        // The HTML path joins the temp directory, the file separator, the template name and .html;
        // for example, /tmp and Panel1 give /tmp/Panel1.html.
        actionMapper.put("HTML_FILE", PipelineUtil.getProperty("APPLICATION_TEMP_DIR")
                + File.separator + clinicalTemplate.getName()+".html");
        actionMapper.put("PDF_FILE", outputFile.getPath());
        actionMapper.put("OPEN_CONFIRMATION", Boolean.TRUE);
        actionMapper.put("clinical_template_name", clinicalTemplate);
        actionMapper.put("PARENT", triageFrame);
        CommandTask genearteClinicalReportTask = MostUsedBeans
                .getCommandManager().getCommandTask("previewClinicalReport", actionMapper);
        // The dialog is disposed before returning; the application framework then runs the
        // returned task.
        this.dispose();
        return genearteClinicalReportTask;
    }

    public boolean loadData(Context context) {
        boolean output = true;
        clinicalTemplate = (CustomNGSTemplate) context
                .get("clinical_template_name");
        parsedDocument = (DOMParse) context.get("PARSED_DOCUMENT");
        triageFrame = (GPRFrame)context.get("PARENT");
        templateName = (String)context.get("template_name");
        // Called last because it needs the template and parsed document just read; this method
        // always returns true.
        initializeTemplateEditor();
        return output;
    }

    public DocTextEditor getPreviewPane() {
        return previewPane;
    }

    public void setPreviewPane(DocTextEditor previewPane) {
        this.previewPane = previewPane;
    }

    public void populateFreeComments() {
        this.freeCommentFields = new ArrayList();
        Object values = clinicalTemplate.getParamMap().get("FREE_COMMENTS");
        if (values != null) {

            // Square brackets are stripped and the rest is split on commas; for example, [a, b]
            // becomes "a, b" before splitting, which is why lookups trim. A missing parameter
            // leaves an empty list.
            String vals = ((String) values).replace("[", "");
            vals = vals.replace("]", "");
            this.freeCommentFields = PipelineUtil.convertStringToList(vals,",");
        }
    }

    /**
     * Uses the same parsing as populateFreeComments, but reads the MarkedAttribute parameter.
     */
    public void populateMarkedAttributes() {
        this.userFields = new ArrayList();
        Object values = clinicalTemplate.getParamMap().get(
                "MarkedAttribute");
        if (values != null) {

            String vals = ((String) values).replace("[", "");
            vals = vals.replace("]", "");
            this.userFields = PipelineUtil.convertStringToList(vals,",");
        }

    }

    /**
     * Gives the new template the original's id and parameter map and sets PATH to a preview file
     * written from the parsed HTML; each call overwrites that same file.
     */
    private CustomNGSTemplate createNewTemplate() {
        CustomNGSTemplate template = new CustomNGSTemplate();
        template.setParamMap(clinicalTemplate.getParamMap());
        template.setId(clinicalTemplate.getId());
        File previewFile = new File(
                PipelineUtil.getProperty("APPLICATION_TEMP_DIR"),
                Messages.getMessage("PREVIEW")
                        + ".html");

        try {
            final BufferedWriter bw = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(previewFile), StandardCharsets.UTF_8));
            // Lines are concatenated with no separator added.
            for (String line : parsedDocument.getHtml()) {
                bw.write(line);
            }
            bw.close();
        } catch (IOException ex) {
            // A write error is only printed, and the template is still returned pointing at the
            // file.
            ex.printStackTrace();
        }
        template.getParamMap().setProperty("PATH", previewFile.getPath());
        return template;
    }

}
