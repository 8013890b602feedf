/*
 * Shows a filled-in HTML template in a JavaFX-backed web view and turns the user's form input into
 * a PDF report command. loadData pulls the template, parsed document, parent frame and file name
 * from a chain context, then calls initializeTemplateEditor, which writes the parsed HTML to a
 * preview file and lays out the view above a button row. Hovering the button copies the input and
 * textarea values, keyed by element name, into two maps on the JavaFX thread. The button's action
 * writes those maps back into the parsed document, asks for a PDF path and hands everything to the
 * previewClinicalReport command. The preview pane must be set through setPreviewPane before
 * loadData runs.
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
import com.telvizo.reportTemplate.ui.TemplateWebView;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javafx.application.Platform;

import javax.swing.ActionMap;
import javax.swing.JFileChooser;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLTextAreaElement;

/**
 * Class file for HTMLInputEditorDialog.java.
 *
 *
 */
public class HTMLInputEditorDialog extends GPRDialog {

    /**
     * Template whose parameter map supplies the header, footer and path settings; null until
     * loadData, and initializeTemplateEditor does nothing while it is null.
     */
    private CustomNGSTemplate clinicalTemplate;
    private TemplateWebView   previewPane;
    private GPRScrollPane     panel;
    private GPRPanel          generateOutputPanel;
    /**
     * Parsed template HTML; its lines feed the preview file, and it receives the collected values
     * before the report command is built.
     */
    private DOMParse          parsedDocument;
    private File outputFile     = null;
    private GPRFrame triageFrame;
    private String templateName;
    /**
     * Input element name to current value, rebuilt on each hover over the report button; when two
     * inputs share a name, the later one's value is kept.
     */
    private HashMap<String, String> replaceTxtElement = new HashMap();
    /**
     * Same as the input map but for textarea elements; it is passed to replaceHTMLFreeComments.
     */
    private HashMap<String, String> replaceTxtArea = new HashMap();
    /**
     * Constructor to create HTMLInputEditorDialog instance.
     * 
     */
    public HTMLInputEditorDialog() {
        super("TriageFrame");
    }

    public void init() {
        setLayout(new GridBagLayout());
    }

    public void initializeTemplateEditor() {
        if (clinicalTemplate == null) {
            return;
        }
        // On a repeated call the old button row is removed so only one is shown; the preview pane
        // needs no removal because adding it again moves it.
        if (generateOutputPanel != null) {
            this.remove(generateOutputPanel);
        }
        CustomNGSTemplate tempTemplate = createNewTemplate();
        // Loads the freshly written preview file, whose location createNewTemplate stored under
        // PATH.
        getPreviewPane().openDoc(tempTemplate);     // Open Doc
        setLayout(new GridBagLayout());

        generateOutputPanel = getBottomPanel();
        // Row 0 holds the preview and takes all spare width and height; row 1 holds the button row
        // at its natural size on the right.
        this.add(
                getPreviewPane(),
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
        setMinimumSize(new Dimension(817,670));
        this.setLocationRelativeTo(null);
        this.validate();
        // pack sizes the dialog to its contents but not below the 817 by 670 minimum set just
        // above.
        this.pack();

    }

    private GPRPanel getBottomPanel() {
        GPRPanel generateOuputPanel = new GPRPanel(new FlowLayout(
                FlowLayout.RIGHT));
        GPRButton generateOutput = new GPRButton();
        // Collect the current form values from the web view before the action runs
        generateOutput.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // DOM reads go through Platform.runLater because the web engine's document may
                // only be touched on the JavaFX thread, so the maps are filled shortly after the
                // hover rather than during it.
                Platform.runLater(new Runnable() {
                    public void run() {
                        replaceTxtElement.clear();
                        replaceTxtArea.clear();
                        // normalize merges adjacent text nodes before the form elements are read.
                        getPreviewPane().getWebEngine().getDocument().normalize();
                        NodeList nList = getPreviewPane().getWebEngine().getDocument().getElementsByTagName("input");
                        for (int i = 0; i < nList.getLength(); i++) {
                                HTMLInputElement inputElement = (HTMLInputElement) nList.item(i);
                                // A missing value is stored as an empty string, so each stored
                                // value is non-null.
                                replaceTxtElement.put(inputElement.getName(),inputElement.getValue()!=null?inputElement.getValue():"");
                        }
                          NodeList nTextAreaList = getPreviewPane().getWebEngine().getDocument().getElementsByTagName("textarea");
                        for (int i = 0; i < nTextAreaList.getLength(); i++) {
                                HTMLTextAreaElement textAreaElement = (HTMLTextAreaElement) nTextAreaList.item(i);
                                replaceTxtArea.put(textAreaElement.getName(),textAreaElement.getValue()!=null?textAreaElement.getValue():"");
                        }
                    }
                });
            }

        });
        // The action is looked up by the name generateReport, which must match the @Action method
        // below; the text set afterwards replaces the action's label.
        Application application = Application.getInstance();
        ApplicationContext context = application.getContext();
        ActionMap map = context.getActionMap(this);
        generateOutput.setAction(map.get("generateReport"));
        generateOutput.setText(Messages.getMessage(151890));
        generateOuputPanel.add(generateOutput);
        return generateOuputPanel;
    }

    @Action
    public Task generateReport() {
        // Uses the maps as last filled by the hover handler; these replacements run before the
        // file chooser, so they are applied even when the user cancels.
        parsedDocument.replaceHTMLAttributes(replaceTxtElement);
        parsedDocument.replaceHTMLFreeComments(replaceTxtArea);

        Object isHeaderAdded = clinicalTemplate.getParamMap().get(
                "IS_HEADER_ADDED");
        boolean isHeader = false;
        // Boolean.valueOf yields true only for the text true in any letter case; a missing value
        // or any other text, such as yes, leaves the flag false.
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
            // Cancelling returns no task, so nothing runs and the dialog stays open.
            return null;
        }
        HashMap actionMapper = new HashMap();
        actionMapper.put("IS_HEADER_ADDED", isHeader);
        actionMapper.put("IS_FOOTER_ADDED", isFooter);
        actionMapper.put("html", parsedDocument.getHtml());
        // The temporary HTML path joins the temp directory, the file separator, the template name
        // and .html; for example, a directory /tmp and name Panel1 give /tmp/Panel1.html.
        actionMapper.put("HTML_FILE", PipelineUtil.getProperty("APPLICATION_TEMP_DIR")
                + File.separator + clinicalTemplate.getName()+".html");
        actionMapper.put("PDF_FILE", outputFile.getPath());
        actionMapper.put("OPEN_CONFIRMATION", Boolean.TRUE);
        actionMapper.put("clinical_template_name", clinicalTemplate);
        actionMapper.put("PARENT", triageFrame);
        CommandTask genearteClinicalReportTask = MostUsedBeans
                .getCommandManager().getCommandTask("previewClinicalReport", actionMapper);
        // The dialog is closed before the task is handed back; the application framework runs the
        // returned Task.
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
        // The fields must be read first because initializeTemplateEditor returns early while the
        // template is null; this method always reports true.
        initializeTemplateEditor();
        return output;
    }

    public TemplateWebView getPreviewPane() {
        return previewPane;
    }

    public void setPreviewPane(TemplateWebView previewPane) {
        this.previewPane = previewPane;
    }

    /**
     * Builds a template given the original's id and parameter map, with PATH pointing at a freshly
     * written preview file.
     */
    private CustomNGSTemplate createNewTemplate() {
        CustomNGSTemplate template = new CustomNGSTemplate();
        template.setParamMap(clinicalTemplate.getParamMap());
        template.setId(clinicalTemplate.getId());
        File previewFile = new File(
                PipelineUtil.getProperty("APPLICATION_TEMP_DIR"),
                Messages.getMessage("PREVIEW")
                        + ".html");

        // Lines are written back to back with no separator, and each call overwrites the same
        // preview file.
        try {
            final BufferedWriter bw = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(previewFile), StandardCharsets.UTF_8));
            for (String line : parsedDocument.getHtml()) {
                bw.write(line);
            }
            bw.close();
        } catch (IOException ex) {
            // A write failure is only printed; the template is still returned with PATH set to
            // that file.
            ex.printStackTrace();
        }
        template.getParamMap().setProperty("PATH", previewFile.getPath());
        return template;
    }

}
