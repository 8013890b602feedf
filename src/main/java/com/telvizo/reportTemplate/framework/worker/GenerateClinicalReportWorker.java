/*
 * Builds a PDF report by running an external HTML-to-PDF converter as a separate process, with all
 * inputs taken from the chain Context. The HTML source is either a list of lines written to
 * HTML_FILE or a list of existing HTML_OUTPUT_FILES. The command line is assembled in order:
 * converter path, options, optional header and footer pages, input HTML files, and the PDF path
 * last. Preview mode stops early if the PDF is locked, reads header and footer pages from the temp
 * directory, and does not open the result on its own. Afterwards the progress dialog is hidden and
 * the PDF may be opened.
 */
package com.telvizo.reportTemplate.framework.worker;

import com.telvizo.auth.utility.AuthUtility;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.ProcessCreator;
import com.telvizo.genepanel.utility.SCFileLock;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.html.HTML;

import org.apache.commons.chain.Context;

public class GenerateClinicalReportWorker extends Work {

    /*
     * (non-Javadoc)
     *
     * @see com.telvizo.framework.command.Work#doJob(org.apache.commons.chain.Context)
     */
    public boolean doJob(Context context) {
        String notReleaseImagePath = "/config/reportImages/NotAReleaseVersion.png";
        // Both flags must be present in the context; unboxing a missing one throws
        // NullPointerException.
        boolean isHeaderAdded = (Boolean) context.get("IS_HEADER_ADDED");
        boolean isFooterAdded = (Boolean) context.get("IS_FOOTER_ADDED");
        ArrayList<String> htmlContent = null;
        if (context.get("html") != null) {
            htmlContent = (ArrayList<String>) context.get("html");
        }
        String htmlFilePath = (String) context.get("HTML_FILE");
        String pdfFilePath = (String) context.get("PDF_FILE");
        Object previewClinicalReport = context.get("previewClinicalReport");
        Object headerHTML = context.get("Header");
        Object footerHTML = context.get("Footer");
        ArrayList<String> htmlOutputFiles = null;
        if (context.get("HTML_OUTPUT_FILES") != null) {
            htmlOutputFiles = (ArrayList<String>) context.get("HTML_OUTPUT_FILES");
        }
        // The context entry keyed by the Swing HTML COMMENT attribute carries the progress-bar
        // text.
        if (context.get(HTML.Attribute.COMMENT) != null) {
            setProgressBarMsg("" + context.get(HTML.Attribute.COMMENT));
        }
        // if report is in preview mode then check pdf is open or not.If pdf is open then return
        if (previewClinicalReport != null && Boolean.valueOf(previewClinicalReport.toString())) {
            // In preview mode a locked output PDF cannot be overwritten, so the user is told and
            // the job stops before any file is written.
            if (SCFileLock.isFileLocked(new File(pdfFilePath))) {
                JOptionPane.showMessageDialog(null, Messages.getMessage(150459));
                return false;
            }
        }
        try {
            List<String> htmlFiles = new ArrayList<>();
            // In-memory lines take priority over existing files. If neither is given, the command
            // is built with no input file.
            if (htmlContent != null) {
                File htmlFile = new File(htmlFilePath);
                htmlFiles.add(htmlFile.getAbsolutePath());
                // Lines are written in UTF-8 with no separators added, so each line must carry its
                // own line breaks if it needs them.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlFile), "UTF-8"));
                String isNotReleased = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
                String rep = "";
                String bodyBackground = "";
                // For a non-release build, every "<body" is rewritten to add a background image.
                // For example, "<body class='x'>" becomes "<body
                // background='.../NotAReleaseVersion.png' class='x'>".
                if (isNotReleased != null && Boolean.valueOf(isNotReleased)) {
                    // Resolves the image through the classpath so the converter gets a file path;
                    // this only happens in the non-release branch.
                    notReleaseImagePath = GenerateClinicalReportWorker .class.getResource(notReleaseImagePath).getPath();
                    rep = "<" + HTML.Tag.BODY.toString();
                    bodyBackground = rep + " " + HTML.Attribute.BACKGROUND + "=";
                }
                for (String htmlLine : htmlContent) {
                    if (isNotReleased != null && Boolean.valueOf(isNotReleased)) {
                        htmlLine = htmlLine.replace(rep, bodyBackground+"'"+notReleaseImagePath+"'");
                    }
                    writer.write(htmlLine);
                }
                writer.close();
            } else if (htmlOutputFiles != null) {
                htmlFiles.addAll(htmlOutputFiles);
            }
            String pdfConverterPath = new File(PipelineUtil.getProperty("WKHTMLTOPDF_PATH")).getPath();
            if (AuthUtility.isMacOS) {
                pdfConverterPath = "../tools/wkhtmltopdf.exe";
            }
            ArrayList<String> cmdArray = new ArrayList<String>(Arrays.asList(pdfConverterPath));
            // Lets the converter read local files, such as the header, footer and background image
            // pages.
            cmdArray.add("--enable-local-file-access");
            String tmpClientCacheHome = PipelineUtil.getProperty("APPLICATION_TEMP_DIR");
            // The header page is chosen in this order: an explicit Header path in the context,
            // then in preview mode the temp file "_<name>.html", otherwise "<id>_<name>.html"
            // inside the template's own folder under the template storage.
            // HTMLEditorSaveTemplateWorker copies header files to that same name.
            if (isHeaderAdded) {
                String headerPathHTML = null;
                if (headerHTML != null) {
                    headerPathHTML = new File(headerHTML.toString()).getPath();
                } else
                // if report is in preview mode then read template from temp folder
                if (previewClinicalReport != null && Boolean.valueOf(previewClinicalReport.toString())) {
                    // A leading separator in the child name still resolves inside the temp
                    // directory, because java.io.File joins the parent and child.
                    headerPathHTML = (new File(tmpClientCacheHome, File.separator + "_" + Messages.getMessage(151846) + ".html"))
                            .getAbsolutePath();
                } else {
                    // Outside preview, the context must hold the chosen CustomNGSTemplate, and its
                    // parameter map must name the server template path.
                    CustomNGSTemplate selectedTemplate = (CustomNGSTemplate) context.get("clinical_template_name");
                    File clinicalReportTemaplteFolder = ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(selectedTemplate
                            .getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH));
                    headerPathHTML = clinicalReportTemaplteFolder + File.separator + selectedTemplate.getId() + File.separator
                            + selectedTemplate.getId() + "_" + Messages.getMessage(151846) + ".html";
                }

                cmdArray.add("--header-spacing");
                cmdArray.add("10");
                cmdArray.add("--header-html");
                cmdArray.add(headerPathHTML);
            }
            // The option is added before the path is resolved; the path is appended right after,
            // so the pair stays together. The footer page is chosen the same way as the header
            // page.
            if (isFooterAdded) {
                cmdArray.add("--footer-html");
                String footerPathHTML = null;
                if (footerHTML != null) {
                    footerPathHTML = new File(footerHTML.toString()).getPath();
                } else
                // if report is in preview mode then read template from temp folder
                if (previewClinicalReport != null && Boolean.valueOf(previewClinicalReport.toString())) {
                    footerPathHTML = (new File(tmpClientCacheHome, File.separator + "_" + Messages.getMessage(151851) + ".html"))
                            .getAbsolutePath();
                } else {
                    CustomNGSTemplate selectedTemplate = (CustomNGSTemplate) context.get("clinical_template_name");
                    File clinicalReportTemplateFolder = ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(selectedTemplate
                            .getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH));
                    footerPathHTML = clinicalReportTemplateFolder + File.separator + selectedTemplate.getId() + File.separator + selectedTemplate.getId()
                            + "_" + Messages.getMessage(151851) + ".html";
                }
                cmdArray.add(footerPathHTML);
            }
            if (AuthUtility.isMacOS) {
                cmdArray.add("--load-error-handling");
                cmdArray.add("ignore");
            }

            // The converter treats trailing arguments as positional, so input files come after
            // every option and the output PDF comes last.
            for (String file : htmlFiles) {
                cmdArray.add(file);
            }

            cmdArray.add(new File(pdfFilePath).getAbsolutePath());
            System.out.println(cmdArray);
            // Runs the converter with the temp directory as its working directory, so a relative
            // converter path such as the macOS one is resolved from there.
            ProcessCreator.startProcess(cmdArray, new File(tmpClientCacheHome).getAbsolutePath(), true);
            // Sign-off callers put true here to stop the report from being opened.
            boolean isSignedOffCalled = false;
            if (context.get("isSignedOffCalled") != null) {
                isSignedOffCalled = (Boolean) context.get("isSignedOffCalled");
            }
            hideProgressDialog();
            // If sign-off was not called then open report
            if (!isSignedOffCalled) {
                // When OPEN_CONFIRMATION is true the user is asked, even in preview. Otherwise the
                // PDF opens directly, except in preview mode.
                if (context.get("OPEN_CONFIRMATION") != null
                        && Boolean.valueOf(context.get("OPEN_CONFIRMATION").toString())) {
                    int option = JOptionPane.showConfirmDialog(null, Messages.getMessage(150403) + " "
                            + Messages.getMessage(150494), Messages.getMessage(150487),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) {
                        BrowserLauncher.openURL(new File(pdfFilePath).getAbsolutePath());
                    }
                } else if (previewClinicalReport == null || !Boolean.valueOf(previewClinicalReport.toString())) {
                    BrowserLauncher.openURL(new File(pdfFilePath).getAbsolutePath());
                }
            }
        } catch (IOException exception) {
            // Only IOException is turned into a false result; other exceptions propagate to the
            // caller.
            exception.printStackTrace();
            return false;
        }
        return true;
    }

}
