/*
 * End-to-end tests that start the whole program through ProgramDriver and check the PDFs it
 * produces. Before any test runs, a "Tumour report" template is seeded as an HTML file plus a
 * database row, and the template tree is refreshed. Swing work runs through onEdt and JavaFX work
 * through onFx. Clicks that open a modal window go through later, and dialog waits for a window by
 * its title. Preview tests cover the temp Preview.pdf, a locked file and a failing converter.
 * Report tests go from the menu to a file chooser, the report dialog, a script into its web view,
 * Generate and the Save chooser, then read the PDF text with pdftotext.
 */
package com.telvizo.reportTemplate.framework.worker;

import static com.telvizo.reportTemplate.ProgramDriver.answer;
import static com.telvizo.reportTemplate.ProgramDriver.bean;
import static com.telvizo.reportTemplate.ProgramDriver.clickPanelButton;
import static com.telvizo.reportTemplate.ProgramDriver.dialog;
import static com.telvizo.reportTemplate.ProgramDriver.find;
import static com.telvizo.reportTemplate.ProgramDriver.later;
import static com.telvizo.reportTemplate.ProgramDriver.onEdt;
import static com.telvizo.reportTemplate.ProgramDriver.onFx;
import static com.telvizo.reportTemplate.ProgramDriver.selectTemplate;
import static com.telvizo.reportTemplate.ProgramDriver.waitForTasks;
import static com.telvizo.reportTemplate.ProgramDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dividerPane.AbstractLeftComponent;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.ProgramDriver;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.entities.jdbcDao.JDBCClinicalTemplateDao;
import com.telvizo.reportTemplate.ui.EditorDriver;
import com.telvizo.reportTemplate.ui.TemplateWebView;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 8 and 9: the preview of a template and a clinical report made from results files, as PDFs.
 */
public class ClinicalReportTest {

	/**
	 * Relative path, resolved against the working directory the tests are run from.
	 */
	private static final File RESULTS = new File("src/test/resources/results");

	@BeforeClass
	public static void startProgram() throws Exception {
		ProgramDriver.start();
		CustomNGSTemplate template = new CustomNGSTemplate();
		template.setName("Tumour report");
		template.setOwnerID("tester");
		template.getParamMap().put("IS_FOOTER_ADDED", "false");
		template.getParamMap().put("VARIANT_TABLE", "true");
		template.getParamMap().put("VARIANT_COLUMNS_TO_WRITE", "[Gene, HGVS]");
		template.getParamMap().put("CNV_TABLE", "true");
		template.getParamMap().put("CNV_COLUMNS_TO_WRITE", "[Gene, Copy Number]");
		template.getParamMap().put("VARIANT_DESCRIPTION_TABLE", "true");
		// The HTML is written to the path the utility derives from the template before the row is
		// saved; the txt_sample_name input and the txtarea_comments textarea are the fields that
		// the generate scripts below fill.
		FileUtils.writeStringToFile(new File(ClinicalReportTemplateUtil.getAndCreateClinicalTemplateFilePath(template)),
				"<html><body><h1>Tumour report</h1><p>Sample: <input type=\"text\" name=\"txt_sample_name\" disabled></p>"
						+ "<table name=\"VariantTable\" value=\"VariantTable\"><tr><th>Gene</th><th>HGVS</th></tr></table>"
						+ "<table name=\"CNVTable\" value=\"CNVTable\"><tr><th>Gene</th><th>Copy Number</th></tr></table>"
						+ "<p value=\"VARIANT_DESCRIPTION_TABLE\"><img name=\"VariantDescriptionTable\" src=\"VariantDescription.png\"></p>"
						+ "<p><textarea name=\"txtarea_comments\" disabled></textarea></p></body></html>",
				StandardCharsets.UTF_8);
		bean("ClinicalTemplateDao", JDBCClinicalTemplateDao.class).saveEntity(template);
		// The tree is refreshed on the Swing thread so the new template can be picked by
		// selectTemplate; the lambda returns null because onEdt expects a value.
		onEdt(() -> {
			bean("clinicalTemplateTreeView", AbstractLeftComponent.class).refresh();
			return null;
		});
		waitForTasks();
	}

	/**
	 * -layout keeps each table row on one text line, which the regexes below depend on; "-" sends
	 * the text to standard output, read as UTF-8 until the stream ends, and pdftotext must be on
	 * the PATH.
	 */
	static String pdfText(File pdf) throws Exception {
		Process pdftotext = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").start();
		return IOUtils.toString(pdftotext.getInputStream(), StandardCharsets.UTF_8);
	}

	/** Report menu, then the results files in its file chooser; returns the report dialog. */
	static JDialog generateReportFrom(String... resultsFiles) throws Exception {
		// Takes the first item of the first menu; the text assertion makes a reordered menu fail
		// here rather than open something else.
		JMenuItem item = onEdt(() -> MainApp.mainFrame.getJMenuBar().getMenu(0).getItem(0));
		assertEquals("Generate Clinical Report...", item.getText());
		// later is used because the click opens a modal chooser, which would block a call made
		// through onEdt.
		later(() -> item.doClick());
		JDialog open = dialog("Open");
		onEdt(() -> {
			JFileChooser chooser = find(open, JFileChooser.class, null);
			File[] files = new File[resultsFiles.length];
			for (int i = 0; i < files.length; i++) {
				// Names are resolved under the results folder and made absolute, so they do not
				// depend on the chooser's current directory.
				files[i] = new File(RESULTS, resultsFiles[i]).getAbsoluteFile();
			}
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
			return null;
		});
		return dialog("Clinical Report");
	}

	/** Types the values into the report dialog's fields, presses Generate and saves the PDF as the file. */
	static void generate(JDialog report, String script, File pdf) throws Exception {
		TemplateWebView preview = onEdt(() -> find(report, TemplateWebView.class, null));
		// Waits until the web view has a document with input elements; a script run earlier would
		// find no fields to fill.
		waitUntil(() -> onFx(() -> preview.getWebEngine().getDocument() != null
				&& preview.getWebEngine().getDocument().getElementsByTagName("input").getLength() > 0));
		onFx(() -> preview.getWebEngine().executeScript(script));
		GPRButton generate = onEdt(() -> find(report, GPRButton.class, "Generate Report"));
		onEdt(() -> {
			// A mouse-entered event is sent before the click, as a real pointer would produce.
			generate.dispatchEvent(new MouseEvent(generate, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 5, 5, 0, false));
			return null;
		});
		// An empty task run on the JavaFX thread returns only after the FX work queued ahead of it
		// has run.
		onFx(() -> null);
		// Clicked through later because Generate opens the modal Save chooser.
		later(() -> generate.doClick());
		JDialog save = dialog("Save");
		onEdt(() -> {
			JFileChooser chooser = find(save, JFileChooser.class, null);
			chooser.setSelectedFile(pdf.getAbsoluteFile());
			chooser.approveSelection();
			return null;
		});
	}

	@Test
	public void previewOfTheSelectedTemplateIsAPdfOfItsText() throws Exception {
		selectTemplate("Default Template");
		File pdf = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Preview.pdf");
		// Any earlier preview is deleted, so exists() below can only be true for a newly written
		// file.
		pdf.delete();
		// Waits for the template's text to reach the editor before previewing it.
		waitUntil(() -> EditorDriver.text().contains("Ordered By:"));
		clickPanelButton("Preview");
		waitUntil(() -> pdf.exists() && pdfText(pdf).contains("Ordered By:"));
		assertTrue(pdfText(pdf).contains("Clinical Report"));
		// Waits until target/test-run/opened.txt names Preview.pdf.
		waitUntil(() -> FileUtils.readFileToString(new File("target/test-run/opened.txt"), StandardCharsets.UTF_8).contains("Preview.pdf"));
	}

	@Test
	public void previewOfALockedPdfIsRefused() throws Exception {
		selectTemplate("Default Template");
		File pdf = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Preview.pdf");
		FileUtils.writeStringToFile(pdf, "open elsewhere", StandardCharsets.UTF_8);
		// An exclusive lock is held for the whole try block, while the preview is attempted; it is
		// released before the content is compared.
		try (RandomAccessFile file = new RandomAccessFile(pdf, "rw"); FileLock lock = file.getChannel().lock()) {
			clickPanelButton("Preview");
			// answer presses OK and returns the dialog's message, which must be the refusal.
			assertEquals("The PDF file is open in another application. Close it and try again.", answer("OK"));
			waitForTasks();
		}
		// Unchanged content shows that the locked file was not overwritten.
		assertEquals("open elsewhere", FileUtils.readFileToString(pdf, StandardCharsets.UTF_8));
	}

	@Test
	public void previewThatTheConverterFailsIsNotOpened() throws Exception {
		selectTemplate("Default Template");
		File opened = new File("target/test-run/opened.txt");
		// The file's content is recorded first, so only an opening made by this test changes the
		// comparison; a missing file counts as empty text.
		String openedBefore = opened.exists() ? FileUtils.readFileToString(opened, StandardCharsets.UTF_8) : "";
		String converter = PipelineUtil.getProperty("WKHTMLTOPDF_PATH");
		// /bin/false exits with a failure status; the real converter path is restored in finally,
		// so later tests keep it even if this one fails.
		MainApp.getLocalUserSetting().setProperty("WKHTMLTOPDF_PATH", "/bin/false");
		try {
			clickPanelButton("Preview");
			waitForTasks();
			// The extra second gives an opening that comes late time to reach opened.txt before
			// the comparison.
			Thread.sleep(1000);
		} finally {
			MainApp.getLocalUserSetting().setProperty("WKHTMLTOPDF_PATH", converter);
		}
		assertEquals(openedBefore, opened.exists() ? FileUtils.readFileToString(opened, StandardCharsets.UTF_8) : "");
	}

	@Test
	public void reportHoldsTheResultsTheTypedValuesAndTheVariantDescriptions() throws Exception {
		selectTemplate("Tumour report");
		JDialog report = generateReportFrom("patient42_variants.tsv", "patient42_cnv.tsv");
		File pdf = new File("target/test-run/Patient42.pdf");
		// A stale PDF from an earlier run is removed, so pdfText reads only this run's output.
		pdf.delete();
		// The comment contains angle brackets to check that they reach the PDF as text.
		generate(report, "document.getElementsByName('txt_sample_name')[0].value = 'Patient 42';"
				+ "document.getElementsByName('txtarea_comments')[0].value = 'Reviewed by <Dr Rao>';", pdf);
		assertEquals("The report has been generated. Do you want to open it now?", answer("No"));
		waitForTasks();

		String text = pdfText(pdf);
		assertTrue(text, text.contains("Sample: Patient 42") && text.contains("Reviewed by <Dr Rao>"));
		// (?s) lets .* cross line breaks; the pattern also requires the BRCA1 row to come before
		// the BRCA2 row.
		assertTrue(text.matches("(?s).*BRCA1\\s+c\\.5266dupC.*BRCA2\\s+c\\.7007G>A.*"));
		assertTrue(text.matches("(?s).*MYC\\s+6.*"));
		assertTrue(text.contains("Frameshift variant in BRCA1") && text.contains("Founder deletion in BRCA1 exon 2."));
	}

	@Test
	public void tablesWithoutResultsGetAnNARow() throws Exception {
		selectTemplate("Tumour report");
		JDialog report = generateReportFrom("empty_variants.tsv");
		File pdf = new File("target/test-run/Empty.pdf");
		pdf.delete();
		generate(report, "document.getElementsByName('txt_sample_name')[0].value = 'No findings';", pdf);
		answer("No");
		waitForTasks();

		String text = pdfText(pdf);
		// Each table header must be followed by NA in both of its columns when the results file
		// has no rows.
		assertTrue(text, text.matches("(?s).*Gene\\s+HGVS\\s+NA\\s+NA.*Gene\\s+Copy Number\\s+NA\\s+NA.*"));
		assertFalse(text.contains("BRCA1"));
	}
}
