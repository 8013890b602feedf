/*
 * Drives the template editor's INSERT panel, column choosers, header and footer dialogs and
 * hyperlink tool with real Swing events against a started program. The program is started once per
 * class. Each test opens "Default Template" with the caret placed, and after each test unsaved
 * changes are dropped, so every test starts from the same document. The tests check the editor's
 * HTML, its added flags and column lists, the panel's dirty state, and the header, footer and logo
 * files written to the APPLICATION_TEMP_DIR folder. Shared helpers are insert, chooseColumns,
 * chooseLogo and dirty.
 */
package com.telvizo.reportTemplate.ui;

import static com.telvizo.reportTemplate.ProgramDriver.answer;
import static com.telvizo.reportTemplate.ProgramDriver.bean;
import static com.telvizo.reportTemplate.ProgramDriver.clickPanelButton;
import static com.telvizo.reportTemplate.ProgramDriver.dialog;
import static com.telvizo.reportTemplate.ProgramDriver.dropUnsavedChanges;
import static com.telvizo.reportTemplate.ProgramDriver.find;
import static com.telvizo.reportTemplate.ProgramDriver.findAll;
import static com.telvizo.reportTemplate.ProgramDriver.later;
import static com.telvizo.reportTemplate.ProgramDriver.onEdt;
import static com.telvizo.reportTemplate.ProgramDriver.saveAs;
import static com.telvizo.reportTemplate.ProgramDriver.onFx;
import static com.telvizo.reportTemplate.ProgramDriver.selectTemplate;
import static com.telvizo.reportTemplate.ProgramDriver.waitForTasks;
import static com.telvizo.reportTemplate.ProgramDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.framework.component.IRightPaneLeftPaneContainer;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.ProgramDriver;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 3: the INSERT panel, the column choosers, header and footer, and the hyperlink, in the HTML editor.
 */
public class EditorInsertTest {

	private static CustomInsertButtonPanel insertPanel;
	private static TemplateHTMLEditor editor;

	@BeforeClass
	public static void startProgram() throws Exception {
		ProgramDriver.start();
		// The beans are fetched by name, so this has to come after ProgramDriver.start.
		insertPanel = bean("customInsertButtonPanel", CustomInsertButtonPanel.class);
		editor = bean("templateEditor", TemplateHTMLEditor.class);
	}

	@Before
	public void openDefaultTemplate() throws Exception {
		// The variant table test expects the question about replacing an existing table, so the
		// test relies on this template already holding a variant table.
		selectTemplate("Default Template");
		// Table inserts refuse to run without a caret (see the caret test), so every test begins
		// with the caret placed.
		EditorDriver.placeCaret(null);
	}

	@After
	public void dropChanges() throws Exception {
		// Discards each test's edits so they do not carry over into the next test.
		dropUnsavedChanges();
	}

	/** Presses the INSERT button as the mouse does: the press checks the caret, the click inserts. */
	static void insert(String text) throws Exception {
		// Finds the button by its text on the EDT and hands it back to the test thread.
		GPRButton button = onEdt(() -> find(insertPanel, GPRButton.class, text));
		onEdt(() -> {
			// doClick alone fires no MouseEvent, so the press that runs the caret check is sent by
			// hand: left button, one click, at point (5, 5) inside the button.
			button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		// This empty onFx call sits between the press and the click, so the click is queued only
		// after the call has returned.
		onFx(() -> null);
		// The click is handed to later because it can raise a message or a chooser, which the test
		// then answers or fills in.
		later(() -> button.doClick());
	}

	/** In an open column chooser: moves the columns to the chosen list, then presses Save. */
	static void chooseColumns(JDialog chooser, String... columns) throws Exception {
		onEdt(() -> {
			// The chooser's first JList holds the available columns. The second holds the chosen
			// ones (read in the caret test).
			JList<?> available = findAll(chooser, JList.class).get(0);
			List<String> wanted = Arrays.asList(columns);
			for (int i = 0; i < available.getModel().getSize(); i++) {
				// Names that are not in the available list are skipped without an error. Repeating
				// a name selects the same row only once.
				if (wanted.contains(available.getModel().getElementAt(i))) {
					available.addSelectionInterval(i, i);
				}
			}
			// Pressed inside the EDT block because adding up to 8 columns raises no message. More
			// than 8 would raise one, which the caret test answers separately.
			find(chooser, GPRButton.class, "Add >>").doClick();
			return null;
		});
		// Save goes through later because it can raise a message, for example when no column has
		// been chosen.
		later(() -> find(chooser, GPRButton.class, "Save").doClick());
	}

	/**
	 * Reads the container panel's dirty flag on the EDT. The tests expect it to be set after every
	 * insert.
	 */
	static boolean dirty() throws Exception {
		return onEdt(() -> bean("clinicalTemplatePanel", IRightPaneLeftPaneContainer.class).isbPageDirty());
	}

	@Test
	public void variantTableReplacesTheOldOneWithTheChosenColumns() throws Exception {
		insert("Variant Table");
		// answer returns the text of the message it answers, so the question is checked and
		// answered with "Yes" in one step.
		assertEquals("The template already contains this table. Do you want to replace it?", answer("Yes"));
		chooseColumns(dialog("Variant Table"), "Gene", "HGVS");
		// Requiring CHROM to be gone makes the test fail if the previous table is left beside the
		// new one.
		waitUntil(() -> EditorDriver.text().contains(">HGVS</th>") && !EditorDriver.text().contains(">CHROM</th>"));
		assertEquals(Arrays.asList("Gene", "HGVS"), editor.getVariantTableColumnsToWrite());
		assertTrue(editor.isVariantTableAdded() && dirty());
	}

	@Test
	public void cnvAndTranslocationTablesGetTheirOwnColumns() throws Exception {
		// No replace question is answered here, so the default template is expected to hold no CNV
		// table.
		insert("CNV Table");
		chooseColumns(dialog("CNV Table"), "CHROM", "Log Ratio");
		// The caret is placed again so that the second table has somewhere to go.
		EditorDriver.placeCaret(null);
		insert("Translocation Table");
		chooseColumns(dialog("Translocation Table"), "Partner Gene");
		// Each table is recognised in the HTML by its name attribute.
		waitUntil(() -> EditorDriver.text().contains("name=\"CNVTable\"") && EditorDriver.text().contains("name=\"TranslocationTable\""));
		assertTrue(EditorDriver.text().contains(">Log Ratio</th>") && EditorDriver.text().contains(">Partner Gene</th>"));
		assertTrue(editor.isCNVTableAdded() && editor.isTranslocationTableAdded());
	}

	@Test
	public void columnChooserTakesOneToEightColumnsAndATableNeedsTheCaret() throws Exception {
		// With no caret, the press shows the message and no chooser opens.
		EditorDriver.clearCaret();
		insert("Variant Table");
		assertEquals("Please click in the template where the item should be inserted.", answer("OK"));

		EditorDriver.placeCaret(null);
		insert("Variant Table");
		answer("Yes");
		JDialog chooser = dialog("Variant Table");
		// Pressing Save with an empty chosen list must be refused.
		later(() -> find(chooser, GPRButton.class, "Save").doClick());
		assertEquals("Please select at least one column.", answer("OK"));
		onEdt(() -> {
			JList<?> available = findAll(chooser, JList.class).get(0);
			// Selects every available column. The refusal below needs more than 8 to be available.
			available.setSelectionInterval(0, available.getModel().getSize() - 1);
			return null;
		});
		later(() -> find(chooser, GPRButton.class, "Add >>").doClick());
		assertEquals("No more than 8 columns can be selected.", answer("OK"));
		// After the refusal the chosen list holds exactly 8 columns, so the chooser fills up to
		// the limit rather than adding none.
		assertEquals(8, (int) onEdt(() -> findAll(chooser, JList.class).get(1).getModel().getSize()));
		// Close leaves the chooser without saving. Dropping changes after the test handles the
		// rest.
		later(() -> find(chooser, GPRButton.class, "Close").doClick());
	}

	@Test
	public void markedAttributeFreeCommentAndVariantDescriptionAreInsertedAtTheCaret() throws Exception {
		insert("Marked Attribute");
		// (?s) lets the dot match across lines. The field name is txt_ followed by digits, and the
		// input must carry the disabled attribute.
		waitUntil(() -> EditorDriver.text().matches("(?s).*<input type=\"text\" name=\"txt_\\d+\"[^>]*disabled.*"));
		assertTrue(dirty());
		insert("Free Comment");
		waitUntil(() -> EditorDriver.text().matches("(?s).*<textarea name=\"txtarea_\\d+\"[^>]*disabled.*"));
		insert("Variant Description");
		waitUntil(() -> EditorDriver.text().matches("(?s).*<p value=\"VARIANT_DESCRIPTION_TABLE\"><img name=\"VariantDescriptionTable\" src=\"[^\"]*VariantDescriptionProduction.png\".*"));
		assertTrue(editor.isVariantDescriptionTableAdded());
	}

	@Test
	public void hyperlinkNeedsASelectionAndAValidAddress() throws Exception {
		// With no selection, the FX dialog shows only the message. Calling answerFxDialog with
		// null returns that message's text.
		EditorDriver.pressToolBarButton("Hyperlink");
		assertEquals("Please select the text to turn into a hyperlink.", EditorDriver.answerFxDialog(null));

		// The text must be selected again before each press of the toolbar button.
		EditorDriver.selectText("Clinical Report");
		EditorDriver.pressToolBarButton("Hyperlink");
		EditorDriver.answerFxDialog("not a link");
		assertEquals("Please enter a valid web address, for example www.example.com.", EditorDriver.answerFxDialog(null));

		EditorDriver.selectText("Clinical Report");
		EditorDriver.pressToolBarButton("Hyperlink");
		EditorDriver.answerFxDialog("https://www.example.org/panel");
		waitUntil(() -> EditorDriver.text().contains("<a href=\"www.example.org/panel\""));
		assertTrue(EditorDriver.text().contains(">Clinical Report</a>") && dirty());
	}

	@Test
	public void headerAndFooterDialogsWriteTheirFilesAndShowTheirChoicesAgain() throws Exception {
		insert("Header");
		JDialog header = dialog("Header");
		onEdt(() -> {
			find(header, JCheckBox.class, "Date").doClick();
			// The first combo box sets the alignment that is read back as DATE_ALIGN below.
			findAll(header, JComboBox.class).get(0).setSelectedItem("right");
			find(header, JCheckBox.class, "Title").doClick();
			find(header, JTextArea.class, null).setText("Genomics Laboratory");
			find(header, GPRButton.class, "Save").doClick();
			find(header, GPRButton.class, "Close").doClick();
			return null;
		});
		// The header file is read only after pending tasks have finished.
		waitForTasks();
		String headerHtml = FileUtils.readFileToString(new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "_Header.html"), StandardCharsets.UTF_8);
		// The file's HTML is passed as the assertion message, so a mismatch shows the full
		// content.
		assertTrue(headerHtml, headerHtml.matches("(?s).*<td align=\"right\"[^>]*><span id=\"DATE\">DATE</span></td>.*"));
		// No alignment is chosen for the title, and it appears as left.
		assertTrue(headerHtml.matches("(?s).*<td align=\"left\"[^>]*><span>Genomics Laboratory</span></td>.*"));
		assertTrue(editor.isHeaderAdded() && dirty());
		assertEquals("right", editor.getHeaderAttributes().get("DATE_ALIGN"));

		// Opening Header again must show the earlier choices: Date ticked and the title text kept.
		insert("Header");
		JDialog reopened = dialog("Header");
		assertTrue(onEdt(() -> find(reopened, JCheckBox.class, "Date").isSelected()
				&& "Genomics Laboratory".equals(find(reopened, JTextArea.class, null).getText())));
		later(() -> find(reopened, GPRButton.class, "Close").doClick());

		insert("Footer");
		JDialog footer = dialog("Footer");
		onEdt(() -> {
			find(footer, JCheckBox.class, "Page Number").doClick();
			find(footer, GPRButton.class, "Save").doClick();
			find(footer, GPRButton.class, "Close").doClick();
			return null;
		});
		waitForTasks();
		String footerHtml = FileUtils.readFileToString(new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "_Footer.html"), StandardCharsets.UTF_8);
		// The footer's page-number markup reads "1 of 1".
		assertTrue(footerHtml, footerHtml.contains("<span id=\"page_current\">1</span> of <span id=\"page_count\">1</span>"));
		assertTrue(footerHtml.contains("Disclaimer: This software is For Research Use Only."));
	}

	/** Presses the dialog's Browse... button and picks the picture in the Logo file chooser. */
	static void chooseLogo(JDialog dialog, String picture) throws Exception {
		// Goes through later because Browse... opens the modal Logo chooser that the next line
		// waits for.
		later(() -> find(dialog, GPRButton.class, "Browse...").doClick());
		JDialog chooser = dialog("Logo");
		onEdt(() -> {
			// The path is made absolute so the chooser does not resolve it against its own current
			// folder.
			find(chooser, JFileChooser.class, null).setSelectedFile(new File("src/main/resources/config", picture).getAbsoluteFile());
			find(chooser, JFileChooser.class, null).approveSelection();
			return null;
		});
		// Waits for the chooser to close before the header dialog is used again.
		waitUntil(() -> !chooser.isShowing());
	}

	@Test
	public void anotherLogoCanBeSavedInTheHeader() throws Exception {
		insert("Header");
		JDialog header = dialog("Header");
		onEdt(() -> {
			find(header, JCheckBox.class, "Logo").doClick();
			return null;
		});
		chooseLogo(header, "VariantDescription.png");
		onEdt(() -> {
			find(header, GPRButton.class, "Save").doClick();
			return null;
		});
		// Choosing a second picture after saving must enable Save again.
		chooseLogo(header, "reportImages/NotAReleaseVersion.png");
		assertTrue(onEdt(() -> find(header, GPRButton.class, "Save").isEnabled()));
		onEdt(() -> {
			find(header, GPRButton.class, "Save").doClick();
			find(header, GPRButton.class, "Close").doClick();
			return null;
		});
		// Byte comparison: HeaderIMAGE.png must hold the second picture, so the second save
		// replaced the first.
		assertTrue(FileUtils.contentEquals(new File("src/main/resources/config/reportImages/NotAReleaseVersion.png"),
				new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "HeaderIMAGE.png")));
	}

	@Test
	public void savedTablesColumnsAndHeaderComeBackWhenTheTemplateIsOpenedAgain() throws Exception {
		insert("CNV Table");
		chooseColumns(dialog("CNV Table"), "Gene", "Copy Number");
		EditorDriver.placeCaret(null);
		insert("Translocation Table");
		chooseColumns(dialog("Translocation Table"), "Gene", "Type");
		insert("Header");
		JDialog header = dialog("Header");
		onEdt(() -> {
			// Page Number is ticked without choosing an alignment, which is read back as left
			// below.
			find(header, JCheckBox.class, "Page Number").doClick();
			find(header, GPRButton.class, "Save").doClick();
			find(header, GPRButton.class, "Close").doClick();
			return null;
		});
		waitUntil(() -> EditorDriver.text().contains(">Copy Number</th>") && EditorDriver.text().contains(">Type</th>"));

		saveAs("Round trip");

		CustomNGSTemplate saved = ClinicalReportTemplateUtil.getTemplateByName("Round trip");
		// Column lists are stored as a list's string form, so "Gene" and "Copy Number" are stored
		// as "[Gene, Copy Number]".
		assertEquals("[Gene, Copy Number]", saved.getParamMap().get("CNV_COLUMNS_TO_WRITE"));
		assertEquals("true", saved.getParamMap().get("TRANSLOCATION_TABLE"));
		assertEquals("true", saved.getParamMap().get("IS_HEADER_ADDED"));
		// The header file is kept in the saved template's folder under the name <id>_Header.html.
		assertTrue(new File(ClinicalReportTemplateUtil.getTemplateFolderPathFor(null, saved.getId()), saved.getId() + "_Header.html").exists());

		// Switching away and back proves that the restored state comes from the saved template.
		// The default template has neither a CNV table nor a header.
		selectTemplate("Default Template");
		assertFalse(editor.isCNVTableAdded() || editor.isHeaderAdded());
		selectTemplate("Round trip");
		waitUntil(() -> EditorDriver.text().contains(">Copy Number</th>"));
		assertEquals(Arrays.asList("Gene", "Copy Number"), editor.getCNVTableColumnsToWrite());
		assertEquals(Arrays.asList("Gene", "Type"), editor.getTranslocationTableColumnsToWrite());
		// isVariantTableAdded is true because the copy kept the default template's variant table.
		assertTrue(editor.isCNVTableAdded() && editor.isTranslocationTableAdded() && editor.isVariantTableAdded() && editor.isHeaderAdded());
		assertEquals("left", editor.getHeaderAttributes().get("PAGENUMBER_ALIGN"));
		// Opening the saved template writes _Header.html into the temp folder again.
		assertTrue(new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "_Header.html").exists());
	}
}
