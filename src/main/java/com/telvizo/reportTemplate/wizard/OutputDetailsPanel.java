/*
 * Final wizard page that lets the user choose where to save the report PDF and then produces it. A
 * save-mode file chooser restricted to .pdf is embedded without its own buttons; pressing Finish
 * fires a page-closing event whose listener runs the generateReport application action by clicking
 * a throwaway button bound to it. generateReport settles the output path, confirms overwriting an
 * existing file, and returns a previewClinicalReport command task built from the shared template
 * and parser, with a follow-up step that offers to open the PDF. Returning null after
 * setAllowClosing(false) keeps the wizard on this page.
 */
package com.telvizo.reportTemplate.wizard;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.SCFileLock;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonListener;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

@SuppressWarnings("serial")
public class OutputDetailsPanel extends ReportTemplateWizardPage {
    private JPanel panel;
    private PageListener pageListener;
    static boolean flag = false;

    /**
     * Starts as the default name given to the constructor and is replaced by the chooser's
     * selection in generateReport.
     */
    private String outputPdffileName;
    private GPRFileChooserDialog fileChooser;

    private static final long serialVersionUID = 6170216811421771064L;

    public OutputDetailsPanel(String title, String outputPdffileName) {
        super(title);
        this.outputPdffileName = outputPdffileName;
    }

    public GPRFileChooserDialog getFileChooser() {
        return fileChooser;
    }

    public void setFileChooser(GPRFileChooserDialog fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override
    public boolean showBannerPane() {
        return false;
    }

    @Override
    public JComponent createWizardContent() {
        // createUI stores the inner grid panel in panel, then this assignment replaces it with the
        // returned wrapper, so panel ends up holding the BorderLayout container.
        if (panel == null) {
            panel = createUI();
        }
        return panel;
    }

    private JPanel createUI() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        panel = new JPanel(new GridBagLayout());

        panel.add(getFileChooserPanel(), new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        mainPanel.add(panel, BorderLayout.CENTER);
        setupListener();
        return mainPanel;
    }

    private GPRPanel getFileChooserPanel() {
        GPRPanel fileFilterPanel = new GPRPanel();

        fileFilterPanel.setBackground(Color.WHITE);
        fileFilterPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        fileFilterPanel.setLayout(new GridBagLayout());

        // Save dialog with only the .pdf filter; the accept-all filter is removed and the
        // chooser's own buttons are hidden, so the wizard's Finish button drives the save.
        fileChooser = new GPRFileChooserDialog(this, outputPdffileName, ".pdf");
        fileChooser.setDialogType(GPRFileChooserDialog.SAVE_DIALOG);
        this.setFileChooser(fileChooser);
        this.getFileChooser().setAcceptAllFileFilterUsed(false);

        getFileChooser().setControlButtonsAreShown(false);
        getFileChooser().setMultiSelectionEnabled(false);

        getFileChooser().setPreferredSize(new Dimension(600, 300));
        getFileChooser().setMinimumSize(new Dimension(600, 300));

        fileFilterPanel.add(this.getFileChooser(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return fileFilterPanel;
    }

    public void setupListener() {
        if (pageListener == null) {
            pageListener = new PageListener() {
                @Override
                public void pageEventFired(PageEvent event) {
                    if (event.getID() == PageEvent.PAGE_CLOSING) {
                        // Only a close through the FINISH button generates the report; the action
                        // is looked up in the application context's action map for this panel,
                        // which is why generateReport carries @Action.
                        if (event.getSource() instanceof JButton
                                && (((JButton) event.getSource()).getName()).equals("FINISH")) {
                            GPRButton finishButton = new GPRButton();
                            finishButton.setAction(Application.getInstance().getContext()
                                    .getActionMap(OutputDetailsPanel.this).get("generateReport"));
                            finishButton.doClick();
                        }
                    }
                }
            };
            this.listenerList.add(PageListener.class, pageListener);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setupWizardButtons() {
        // Back and Finish active, Next and Cancel hidden, and Finish relabeled with a localized
        // message.
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");

        fireButtonEvent(ButtonEvent.HIDE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.CHANGE_BUTTON_TEXT, "FINISH", Messages.getMessage(151890));
        fireButtonEvent(ButtonEvent.HIDE_BUTTON, "CANCEL");

        ButtonListener[] listeners = getListeners(ButtonListener.class);
        for (ButtonListener bListener : listeners)
            if (bListener instanceof ButtonPanel) {
                ((ButtonPanel) bListener).setLayout(new FlowLayout(FlowLayout.TRAILING));
                break;
            }
    }

    @Action
    public Task generateReport() {
        String appDataPath = PipelineUtil.getProperty("APPLICATION_TEMP_DIR");

        // With no visible approve button, invoking the approve action commits a file name typed in
        // the chooser's text field as the selected file before it is read below.
        if (this.getFileChooser().getUI() instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI) this.getFileChooser().getUI()).getApproveSelectionAction().actionPerformed(null);
        }

        Object isHeaderAddedText = clinicalTemplate.getParamMap().get("IS_HEADER_ADDED");
        boolean isHeaderAdded = false;
        // Boolean.valueOf is true only for the text "true" in any case; a missing entry or any
        // other text means false.
        if (isHeaderAddedText != null) {
            isHeaderAdded = Boolean.valueOf(isHeaderAddedText.toString());
        }

        Object isFooterAddedText = clinicalTemplate.getParamMap().get("IS_FOOTER_ADDED");
        boolean isFooterAdded = false;
        if (isFooterAddedText != null) {
            isFooterAdded = Boolean.valueOf(isFooterAddedText.toString());
        }

        if (getFileChooser().getSelectedFile().getAbsolutePath() != null) {
            outputPdffileName = getFileChooser().getSelectedFile().getAbsolutePath();
        }

        // Case-sensitive: "out" becomes out.pdf, while "out.PDF" becomes out.PDF.pdf.
        if (!outputPdffileName.endsWith(".pdf")) {
            outputPdffileName = outputPdffileName + ".pdf";
        }

        // Intermediate HTML goes to the application temp directory under the template's name, e.g.
        // <temp>/Summary.html, so runs for the same template share that path.
        String html_file = appDataPath + File.separator + clinicalTemplate.getName() + ".html";

        String msg = Messages.getMessage(150559);

        File pdfFile = new File(outputPdffileName);
        // Declining the overwrite, or a PDF that SCFileLock reports as locked, keeps the page open
        // by returning null; otherwise the old file is deleted before generation.
        if (pdfFile.exists()) {
            int answer = JOptionPane.showConfirmDialog(null, msg, Messages.getMessage(150487), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            if (answer == JOptionPane.YES_OPTION) {
                boolean isLocked = SCFileLock.isFileLocked(pdfFile);
                if (isLocked) {
                    JOptionPane.showMessageDialog(this, Messages.getMessage(150459));
                    setAllowClosing(false);
                    return null;
                }
                else {
                    pdfFile.delete();
                }
            }
            else {
                setAllowClosing(false);
                return null;
            }
        }

        // Fields for HTML preview
        HashMap<String, Object> fieldMap = new HashMap<String, Object>();
        fieldMap.put("IS_HEADER_ADDED", isHeaderAdded);
        fieldMap.put("IS_FOOTER_ADDED", isFooterAdded);
        fieldMap.put("html", parser.getHtml());
        fieldMap.put("HTML_FILE", html_file);
        fieldMap.put("PDF_FILE", outputPdffileName);
        // This key carries the template entity itself, not its name.
        fieldMap.put("clinical_template_name", clinicalTemplate);
        fieldMap.put("PARENT", triageFrame);

        // The returned task is run by the application framework; the post action runs after the
        // command and asks whether to open the finished PDF through BrowserLauncher.
        CommandTask task = MostUsedBeans.getCommandManager().getCommandTask("previewClinicalReport", fieldMap);
        task.setPostCommandAction(new PostCommandAction() {
            @Override
            public boolean execute() {
                try {
                    if (JOptionPane
                            .showConfirmDialog(
                                    null,
                                    Messages.getMessage(150403) + " " + Messages.getMessage(150494),
                                    Messages.getMessage(150487), JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        BrowserLauncher.openURL(outputPdffileName);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        return task;
    }
}
