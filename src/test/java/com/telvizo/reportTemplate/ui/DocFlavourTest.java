/*
 * GUI tests of the Doc flavour, run against one program instance started before all tests. The
 * Swing styled editor and its formatting tool bar are fetched once as beans. After every test,
 * unsaved edits are dropped, so the next selectTemplate is not blocked by a save prompt. Helpers
 * click tool bar menus by position, select text, insert named fields through an input dialog, and
 * save a Default Template copy under a new name. They also walk the report wizard up to its output
 * page. Tests check formatting attributes, .doc import, hyperlinks, saved pictures, saved field
 * parameters and wizard reports read back with pdftotext.
 */
package com.telvizo.reportTemplate.ui;

import static com.telvizo.reportTemplate.ProgramDriver.answer;
import static com.telvizo.reportTemplate.ProgramDriver.bean;
import static com.telvizo.reportTemplate.ProgramDriver.clickPanelButton;
import static com.telvizo.reportTemplate.ProgramDriver.dialog;
import static com.telvizo.reportTemplate.ProgramDriver.dropUnsavedChanges;
import static com.telvizo.reportTemplate.ProgramDriver.find;
import static com.telvizo.reportTemplate.ProgramDriver.findAll;
import static com.telvizo.reportTemplate.ProgramDriver.importWord;
import static com.telvizo.reportTemplate.ProgramDriver.later;
import static com.telvizo.reportTemplate.ProgramDriver.onEdt;
import static com.telvizo.reportTemplate.ProgramDriver.saveAs;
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
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.StyleConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 10: the Doc flavour (run with EDITOR_FLAVOUR=doc): formatting tool bar, .doc import, fields
 * saved by SaveClinicalTemplateWorker, and reports through the Wizard.
 */
public class DocFlavourTest {

	/**
	 * Shared by all tests and helpers; set once in startProgram.
	 */
	private static TemplateDocTextEditor editor;
	private static TemplateEditorActionPanel toolBar;

	@BeforeClass
	public static void startProgram() throws Exception {
		ProgramDriver.start();
		editor = bean("templateEditor", TemplateDocTextEditor.class);
		toolBar = bean("templateEditorActionPanel", TemplateEditorActionPanel.class);
	}

	@After
	public void dropChanges() throws Exception {
		dropUnsavedChanges();
	}

	/** Clicks a menu of the formatting tool bar (0 left, 1 center, 2 right, 3 justify, 4 bold, 5 italic, 6 underline, 8 hyperlink). */
	static void clickToolBarMenu(int index) throws Exception {
		// The index counts JMenus in component order, so changing the tool bar's order changes
		// which action runs; the click is sent through later because some menus, such as the
		// hyperlink one, open a modal dialog.
		JMenu menu = onEdt(() -> findAll(toolBar, JMenu.class).get(index));
		later(() -> menu.dispatchEvent(new MouseEvent(menu, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 3, 3, 1, false)));
	}

	/** Selects the first occurrence of the text in the editor; returns where it starts. */
	static int selectText(String text) throws Exception {
		return onEdt(() -> {
			// The text must be present; if it is not, start is -1 and the selection uses that
			// value.
			int start = editor.getDocument().getText(0, editor.getDocument().getLength()).indexOf(text);
			editor.select(start, start + text.length());
			return start;
		});
	}

	/** Presses the INSERT button and types the field's name into the question it asks. */
	static void insertField(String button, String name) throws Exception {
		onEdt(() -> {
			String text = editor.getDocument().getText(0, editor.getDocument().getLength());
			// The caret is placed just after "Ordered By:", so every inserted field lands there;
			// the template must contain that label.
			editor.setCaretPosition(text.indexOf("Ordered By:") + "Ordered By:".length());
			return null;
		});
		GPRButton insert = onEdt(() -> find(bean("customInsertButtonPanel", CustomInsertButtonPanel.class), GPRButton.class, button));
		later(() -> insert.doClick());
		// Polls all showing windows for an option pane, writes the name into its first text field
		// and returns true to end the wait.
		waitUntil(() -> onEdt(() -> {
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class, null) : null;
				if (pane != null) {
					find(window, JTextField.class, null).setText(name);
					return true;
				}
			}
			return false;
		}));
		answer("OK");
	}

	@Test
	public void formattingActionsChangeTheSelectedText() throws Exception {
		selectTemplate("Default Template");
		int start = selectText("Variants");
		clickToolBarMenu(4);
		assertTrue(onEdt(() -> StyleConstants.isBold(editor.getStyledDocument().getCharacterElement(start).getAttributes())));
		// Bold toggles, so a second click on the same selection removes it.
		clickToolBarMenu(4);
		assertFalse(onEdt(() -> StyleConstants.isBold(editor.getStyledDocument().getCharacterElement(start).getAttributes())));
		clickToolBarMenu(2);
		clickToolBarMenu(5);
		onEdt(() -> {
			// The second combo box receives 24, which the caret check below reads back as the font
			// size.
			findAll(toolBar, JComboBox.class).get(1).setSelectedItem(24);
			return null;
		});
		onEdt(() -> {
			// Moving the caret one character into the formatted text makes the editor report that
			// text's attributes rather than those of the text before it.
			editor.setCaretPosition(editor.getSelectionStart() + 1);
			return null;
		});
		assertTrue(onEdt(() -> editor.isItalic() && editor.getFontSize() == 24 && editor.getAlignment() == StyleConstants.ALIGN_RIGHT));
		// Formatting alone must mark the page dirty.
		assertTrue(onEdt(() -> bean("clinicalTemplatePanel", com.telvizo.framework.component.IRightPaneLeftPaneContainer.class).isbPageDirty()));
	}

	@Test
	public void importOfDocShowsTheDocumentInTheTextEditor() throws Exception {
		importWord("Doc import", new File("src/test/resources/word/LabReport.doc"));
		answer("OK");
		waitForTasks();
		waitUntil(() -> onEdt(() -> editor.getText().contains("Hereditary Cancer Panel Report")));
		// Images taken from the first .doc must be referenced as IMAGE/<number>.png.
		assertTrue(onEdt(() -> editor.getText().matches("(?s).*<img src=\"IMAGE/\\d+\\.png\".*")));
		// Dropped so the second import is not interrupted by a save prompt.
		dropUnsavedChanges();

		importWord("Befund", new File("src/test/resources/word/Befund.doc"));
		answer("OK");
		waitForTasks();
		waitUntil(() -> onEdt(() -> editor.getText().contains("Probenvolumen")));
		String text = onEdt(() -> editor.getDocument().getText(0, editor.getDocument().getLength()));
		// Checks that non-ASCII characters survive the import.
		assertTrue(text, text.contains("Befund für Genanalyse – Zürich") && text.contains("5 µl"));
		assertTrue(onEdt(() -> editor.getText().contains("<img src=\"IMAGE/0.jpg\"")));
		// The referenced image must actually be written into the temp IMAGE folder.
		assertTrue(new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "IMAGE/0.jpg").length() > 0);
	}

	@Test
	public void hyperlinkOnTheFirstWordOfAParagraphStaysInThatParagraph() throws Exception {
		selectTemplate("Default Template");
		selectText("Comments");
		clickToolBarMenu(8);
		JDialog link = dialog("Insert Hyperlink");
		onEdt(() -> {
			JTextField address = findAll(link, JTextField.class).get(1);
			address.setText("https://www.example.org/x");
			// setText fires no key event, so a key release is sent as typing would produce.
			address.dispatchEvent(new KeyEvent(address, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_X, 'x'));
			return null;
		});
		later(() -> find(link, GPRButton.class, "OK").doClick());
		// Waits for the dialog to close before saving, so the link is in the document.
		waitUntil(() -> !link.isShowing());
		assertEquals("The template has been saved.", saveAs("Doc link"));

		String html = FileUtils.readFileToString(new File(ClinicalReportTemplateUtil.getTemplateDocPath(
				ClinicalReportTemplateUtil.getTemplateByName("Doc link"))), StandardCharsets.UTF_8);
		// Formatting tags may sit inside the anchor, but the anchor must stay inside the h3 that
		// holds "Comments".
		assertTrue(html, html.matches("(?s).*<h3>\\s*<a href=\"https://www.example.org/x\">(<[^>]+>)*Comments(</[^>]+>)*</a>\\s*</h3>.*"));
	}

	@Test
	public void saveAsKeepsAPictureLinkedFromTheTempImagesFolder() throws Exception {
		File picture = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "IMAGE/linked.png");
		FileUtils.copyFile(new File("src/main/resources/config/VariantDescription.png"), picture);
		selectTemplate("Default Template");
		onEdt(() -> {
			editor.setText(editor.getText().replace("</body>", "<img src=\"file://" + picture.getPath() + "\"></body>"));
			return null;
		});
		insertField("Marked Attribute", "Referring physician");
		assertEquals("The template has been saved.", saveAs("Doc linked picture"));

		File saved = new File(ClinicalReportTemplateUtil.getTemplateDocPath(ClinicalReportTemplateUtil.getTemplateByName("Doc linked picture")));
		assertTrue(FileUtils.readFileToString(saved, StandardCharsets.UTF_8).contains("<img src=\"IMAGE/linked.png\""));
		assertTrue(new File(saved.getParentFile(), "IMAGE/linked.png").length() > 0);
	}

	/** Default Template with a marked attribute and, if asked, a free comment, saved under the name. */
	static void makeTemplate(String name, boolean withComment) throws Exception {
		selectTemplate("Default Template");
		insertField("Marked Attribute", "Referring physician");
		if (withComment) {
			insertField("Free Comment", "Summary");
		}
		assertEquals("The template has been saved.", saveAs(name));
	}

	@Test
	public void fieldsAreSavedAsParametersAndShownAgainWhenReopened() throws Exception {
		makeTemplate("Doc fields", true);

		CustomNGSTemplate saved = ClinicalReportTemplateUtil.getTemplateByName("Doc fields");
		// "Referring physician" is stored as "Referring_physician", with the space replaced by an
		// underscore, inside brackets.
		assertEquals("[Referring_physician]", saved.getParamMap().get("MarkedAttribute"));
		assertEquals("[Summary]", saved.getParamMap().get("FREE_COMMENTS"));
		assertEquals("true", saved.getParamMap().get("VARIANT_TABLE"));
		String html = FileUtils.readFileToString(new File(ClinicalReportTemplateUtil.getTemplateDocPath(saved)), StandardCharsets.UTF_8);
		assertTrue(html.contains("<input type=\"markedattribute\" name=\"Referring_physician\">")
				&& html.contains("<input type=\"free_comments\" name=\"Summary\">"));

		selectTemplate("Default Template");
		// Default Template must not show the field, so finding it after reopening proves it came
		// from the saved template.
		assertFalse(onEdt(() -> editor.getCustomAttributeTextAreas().containsKey("Referring_physician")));
		selectTemplate("Doc fields");
		waitUntil(() -> onEdt(() -> editor.getCustomAttributeTextAreas().containsKey("Referring_physician")
				&& editor.getFreeCommentTextAreas().containsKey("Summary")));
	}

	/** Report menu, a results file, then the wizard up to its Output Details page with the PDF's path typed in. */
	static JDialog wizardToOutput(String template, String comment, File pdf) throws Exception {
		JMenuItem item = onEdt(() -> MainApp.mainFrame.getJMenuBar().getMenu(0).getItem(0));
		later(() -> item.doClick());
		JDialog open = dialog("Open");
		onEdt(() -> {
			JFileChooser chooser = find(open, JFileChooser.class, null);
			chooser.setSelectedFiles(new File[] { new File("src/test/resources/results/patient42_variants.tsv").getAbsoluteFile() });
			chooser.approveSelection();
			return null;
		});
		JDialog wizard = dialog("Generate Clinical Report");
		// Waits until the wizard's first page has built its template combo box.
		waitUntil(() -> onEdt(() -> find(wizard, JComboBox.class, null) != null));
		onEdt(() -> {
			JComboBox<?> templates = find(wizard, JComboBox.class, null);
			// Every item is checked with no break, so the last match wins; with no match the
			// selection stays unchanged.
			for (int i = 0; i < templates.getItemCount(); i++) {
				if (templates.getItemAt(i).toString().equals(template)) {
					templates.setSelectedIndex(i);
				}
			}
			return null;
		});
		onEdt(() -> {
			// These clicks run directly on the Swing thread because moving to the next page opens
			// no modal window.
			find(wizard, JTextField.class, null).setText("Patient 42");
			find(wizard, javax.swing.JButton.class, "Next >").doClick();
			return null;
		});
		// A null comment means the template has no comments page, so that step is skipped.
		if (comment != null) {
			waitUntil(() -> onEdt(() -> find(wizard, javax.swing.JTextArea.class, null) != null));
			onEdt(() -> {
				find(wizard, javax.swing.JTextArea.class, null).setText(comment);
				find(wizard, javax.swing.JButton.class, "Next >").doClick();
				return null;
			});
		}
		waitUntil(() -> onEdt(() -> find(wizard, JFileChooser.class, null) != null));
		onEdt(() -> {
			// The path is typed into the chooser's own text field, as a user would enter it.
			find(find(wizard, JFileChooser.class, null), JTextField.class, null).setText(pdf.getPath());
			return null;
		});
		// Sent through later because generating opens a modal question.
		later(() -> find(wizard, javax.swing.JButton.class, "Generate Report").doClick());
		return wizard;
	}

	/** The wizard's report as text. */
	static String wizardReport(String template, String comment, String pdfName) throws Exception {
		File pdf = new File("target/test-run/" + pdfName).getAbsoluteFile();
		pdf.delete();
		wizardToOutput(template, comment, pdf);
		// Answering No keeps the program from opening the PDF.
		assertEquals("The report has been generated. Do you want to open it now?", answer("No"));
		Process pdftotext = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").start();
		return IOUtils.toString(pdftotext.getInputStream(), StandardCharsets.UTF_8);
	}

	@Test
	public void wizardReportHoldsTheTypedValuesTheCommentAndTheVariants() throws Exception {
		makeTemplate("Wizard with comments", true);
		String text = wizardReport("Wizard with comments", "Pathogenic <BRCA1> variant", "WizardComments.pdf");
		assertTrue(text, text.contains("Patient 42") && text.contains("Pathogenic <BRCA1> variant"));
		assertTrue(text.contains("BRCA1") && text.contains("Heterozygous"));
	}

	@Test
	public void wizardSkipsTheCommentsPageOfATemplateWithoutComments() throws Exception {
		makeTemplate("Wizard without comments", false);
		String text = wizardReport("Wizard without comments", null, "WizardPlain.pdf");
		assertTrue(text, text.contains("Patient 42") && text.contains("BRCA2"));
	}

	@Test
	public void wizardKeepsAnExistingPdfUnlessOverwriteIsConfirmed() throws Exception {
		makeTemplate("Wizard overwrite", false);
		File pdf = new File("target/test-run/Existing.pdf").getAbsoluteFile();
		FileUtils.writeStringToFile(pdf, "an earlier report", StandardCharsets.UTF_8);
		JDialog wizard = wizardToOutput("Wizard overwrite", null, pdf);
		// Declining the overwrite must leave the wizard open and the file unchanged; the wizard is
		// then disposed by hand so later tests start without it.
		assertEquals("The file already exists. Do you want to overwrite it?", answer("No"));
		assertTrue(onEdt(() -> wizard.isShowing()));
		assertEquals("an earlier report", FileUtils.readFileToString(pdf, StandardCharsets.UTF_8));
		onEdt(() -> {
			wizard.dispose();
			return null;
		});
	}
}
