/*
 * Drives import, Save, Save As, Cancel, Delete and the name checks through the panel buttons of a
 * started program. The program is started once per class, and unsaved changes are dropped after
 * each test. Each test checks the outcome in three places: the message text returned by answer,
 * the saved row found by ClinicalReportTemplateUtil.getTemplateByName, and the files in the
 * template folder located by templateFile. Button enabled states and the panel's dirty flag are
 * read on the EDT.
 */
package com.telvizo.reportTemplate.ui.treeNodeSplitPane;

import static com.telvizo.reportTemplate.ProgramDriver.answer;
import static com.telvizo.reportTemplate.ProgramDriver.bean;
import static com.telvizo.reportTemplate.ProgramDriver.clickPanelButton;
import static com.telvizo.reportTemplate.ProgramDriver.dropUnsavedChanges;
import static com.telvizo.reportTemplate.ProgramDriver.panelButton;
import static com.telvizo.reportTemplate.ProgramDriver.selectTemplate;
import static com.telvizo.reportTemplate.ProgramDriver.dialog;
import static com.telvizo.reportTemplate.ProgramDriver.find;
import static com.telvizo.reportTemplate.ProgramDriver.fillImport;
import static com.telvizo.reportTemplate.ProgramDriver.later;
import static com.telvizo.reportTemplate.ProgramDriver.onEdt;
import static com.telvizo.reportTemplate.ProgramDriver.saveAs;
import static com.telvizo.reportTemplate.ProgramDriver.waitForTasks;
import static com.telvizo.reportTemplate.ProgramDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.framework.main.MainApp;
import com.telvizo.reportTemplate.ProgramDriver;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.ui.EditorDriver;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 2, 4, 5, 6 and 7: import, Save, Save As, Cancel and Delete, driven as the buttons do.
 */
public class TemplateLifecycleTest {

	/**
	 * Fetched by name once ProgramDriver.start has run, then shared by all tests.
	 */
	private static ClinicalTemplatePanel panel;
	private static GPRClinicalTemplateTreeView treeView;

	@BeforeClass
	public static void startProgram() throws Exception {
		ProgramDriver.start();
		panel = bean("clinicalTemplatePanel", ClinicalTemplatePanel.class);
		treeView = bean("clinicalTemplateTreeView", GPRClinicalTemplateTreeView.class);
	}

	@After
	public void dropChanges() throws Exception {
		dropUnsavedChanges();
	}

	static File templateFile(CustomNGSTemplate template) {
		// The template's HTML lives in the folder for its id, under the template name plus
		// ".html".
		return new File(ClinicalReportTemplateUtil.getTemplateFolderPathFor(null, template.getId()), template.getName() + ".html");
	}

	static void importWord(String name, String wordFile) throws Exception {
		ProgramDriver.importWord(name, new File("src/test/resources/word", wordFile));
	}

	@Test
	public void importOfDocxShowsTheDocumentAsANewUnsavedTemplate() throws Exception {
		importWord("Imported panel", "HereditaryPanel.docx");
		// The import only shows the document. Nothing is kept until Save.
		assertEquals("The template has been imported. Click Save to keep it.", answer("OK"));
		waitForTasks();

		waitUntil(() -> EditorDriver.text().contains("Hereditary Cancer Panel Report"));
		assertEquals("Imported panel", onEdt(() -> treeView.getSelectedEntity().toString()));
		// While an import is unsaved, Save and Cancel are on and Import is off.
		assertTrue(onEdt(() -> panelButton("Save").isEnabled() && panelButton("Cancel").isEnabled() && !panelButton("Import").isEnabled()));
	}

	@Test
	public void importOfDocKeepsItsTextAndPicturesAndADocxGivenAsDocIsRefused() throws Exception {
		importWord("Lab report", "LabReport.doc");
		answer("OK");
		waitForTasks();
		waitUntil(() -> EditorDriver.text().contains("Interpretation"));
		String image = EditorDriver.text().replaceAll("(?s).*<img[^>]*src=\"file:/+([^\"]*)\".*", "/$1");
		assertTrue(image, new File(image).length() > 0);
		// Cancel discards the import before the next one starts.
		clickPanelButton("Cancel");
		waitForTasks();

		importWord("Befund", "Befund.doc");
		answer("OK");
		waitForTasks();
		waitUntil(() -> EditorDriver.text().contains("Probenvolumen"));
		// The Word text must keep its non-ASCII characters (ü, –, µ).
		assertTrue(EditorDriver.text(), EditorDriver.text().contains("Befund für Genanalyse – Zürich") && EditorDriver.text().contains("5 µl"));
		// Same extraction, limited to the last img whose src ends in .jpg.
		String emfPicture = EditorDriver.text().replaceAll("(?s).*<img[^>]*src=\"file:/+([^\"]*\\.jpg)\".*", "/$1");
		assertTrue(emfPicture, new File(emfPicture).length() > 0);
		clickPanelButton("Cancel");
		waitForTasks();

		// A .docx copied under a .doc name, which the import must refuse.
		File misnamed = new File("target/test-run/Misnamed.doc");
		FileUtils.copyFile(new File("src/test/resources/word/HereditaryPanel.docx"), misnamed);
		clickPanelButton("Import");
		fillImport(dialog("Import Template"), "Misnamed", misnamed);
		assertTrue(answer("OK").contains("Word 2007 or later"));
		waitForTasks();
		// A refused import leaves the page clean and saves no row.
		assertFalse(onEdt(() -> panel.isbPageDirty()));
		assertTrue(ClinicalReportTemplateUtil.getTemplateByName("Misnamed") == null);
	}

	@Test
	public void saveOfAnImportStoresItsFilesAndRow() throws Exception {
		importWord("Saved panel", "HereditaryPanel.docx");
		answer("OK");
		waitForTasks();
		waitUntil(() -> EditorDriver.text().contains("Hereditary Cancer Panel Report"));

		clickPanelButton("Save");
		assertEquals("The template has been saved.", answer("OK"));
		waitForTasks();

		CustomNGSTemplate saved = ClinicalReportTemplateUtil.getTemplateByName("Saved panel");
		assertNotNull(saved);
		// The owner is the user the JVM runs as.
		assertEquals(System.getProperty("user.name"), saved.getOwnerID());
		waitUntil(() -> templateFile(saved).exists());
		assertTrue(FileUtils.readFileToString(templateFile(saved), StandardCharsets.UTF_8).contains("Hereditary Cancer Panel Report"));
		File folder = templateFile(saved).getParentFile();
		// The imported document's picture is stored as the only file in the IMAGE folder.
		assertEquals(1, new File(folder, "IMAGE").list().length);
		// Saving also writes <id>_Footer.html and sets IS_FOOTER_ADDED to "true".
		assertTrue(new File(folder, saved.getId() + "_Footer.html").exists());
		assertEquals("true", saved.getParamMap().get("IS_FOOTER_ADDED"));
		// Once saved, the template offers Save As and no longer has a Save button, and the page is
		// clean.
		assertTrue(onEdt(() -> panelButton("Save As") != null && panelButton("Save") == null && !panel.isbPageDirty()));
	}

	@Test
	public void saveAsStoresTheEditedDocumentUnderANewNameAndId() throws Exception {
		selectTemplate("Default Template");
		EditorDriver.type("Edited for the lab");
		// While a saved template is being edited, only Save As is offered. Import and Delete stay
		// off.
		assertTrue(onEdt(() -> panelButton("Save As").isEnabled() && !panelButton("Import").isEnabled() && !panelButton("Delete").isEnabled()));

		assertEquals("The template has been saved.", saveAs("Lab copy"));

		CustomNGSTemplate copy = ClinicalReportTemplateUtil.getTemplateByName("Lab copy");
		CustomNGSTemplate original = ClinicalReportTemplateUtil.getTemplateByName("Default Template");
		assertFalse(copy.getId().equals(original.getId()));
		waitUntil(() -> templateFile(copy).exists());
		assertTrue(FileUtils.readFileToString(templateFile(copy), StandardCharsets.UTF_8).contains("Edited for the lab"));
		// The original template's document must be left without the edit.
		assertFalse(FileUtils.readFileToString(new File(ClinicalReportTemplateUtil.getTemplateDocPath(original)),
				StandardCharsets.UTF_8).contains("Edited for the lab"));
	}

	@Test
	public void cancelDropsTheChangesAndShowsTheSavedTemplateAgain() throws Exception {
		selectTemplate("Default Template");
		EditorDriver.type("Not to be kept");
		waitUntil(() -> EditorDriver.text().contains("Not to be kept"));

		clickPanelButton("Cancel");
		waitForTasks();
		// Cancel reloads the saved document, so the typed text is gone and the original text is
		// back.
		waitUntil(() -> !EditorDriver.text().contains("Not to be kept") && EditorDriver.text().contains("Clinical Report"));
		assertTrue(onEdt(() -> !panel.isbPageDirty() && panelButton("Import").isEnabled() && !panelButton("Cancel").isEnabled()));
	}

	@Test
	public void whileDirtyViewingAnotherTemplateIsRefused() throws Exception {
		selectTemplate("Default Template");
		EditorDriver.type("Unsaved");
		// Goes through later because the button raises a refusal message that the test answers.
		later(() -> treeView.viewClinicalTemplateButton.doClick());
		assertEquals("The current template has unsaved changes. Save or cancel them first.", answer("OK"));
	}

	@Test
	public void deleteRemovesFolderAndRowButRefusesAGlobalTemplate() throws Exception {
		CustomNGSTemplate doomed = new CustomNGSTemplate();
		doomed.setName("Doomed");
		doomed.setOwnerID("tester");
		// The file is written before the row is saved, as saveTemplate in the browse test does.
		FileUtils.writeStringToFile(templateFile(doomed), "<html><body>Doomed</body></html>", StandardCharsets.UTF_8);
		MainApp.getSpringAppContext().getBean("ClinicalTemplateDao", com.telvizo.genepanel.entities.dao.IGPREntityDao.class).saveEntity(doomed);
		onEdt(() -> {
			treeView.refresh();
			return null;
		});
		waitForTasks();

		selectTemplate("Default Template");
		clickPanelButton("Delete");
		// Deleting a default template is refused, and its row remains.
		assertEquals("Default templates cannot be deleted.", answer("OK"));
		assertNotNull(ClinicalReportTemplateUtil.getTemplateByName("Default Template"));

		selectTemplate("Doomed");
		clickPanelButton("Delete");
		assertEquals("Do you want to delete the template \"Doomed\"?", answer("Yes"));
		waitForTasks();
		assertNull(ClinicalReportTemplateUtil.getTemplateByName("Doomed"));
		// Deleting removes the template's whole folder along with its row.
		assertFalse(templateFile(doomed).getParentFile().exists());
		// String.valueOf also covers the case where nothing is selected after the delete.
		assertFalse(onEdt(() -> "Doomed".equals(String.valueOf(treeView.getSelectedEntity()))));
	}

	@Test
	public void nameChecksStopTheImport() throws Exception {
		clickPanelButton("Import");
		JDialog importDialog = dialog("Import Template");
		// The four cases are: an empty name, the listed invalid characters "/ *", 51 characters
		// against the 50-character limit, and a lower-case duplicate, which shows that names are
		// compared without case.
		String[][] cases = { { "", "Please enter a template name." },
				{ "bad/name*", "The template name contains invalid characters: / *" },
				{ "x".repeat(51), "The template name must not be longer than 50 characters." },
				{ "default template", "A template with this name already exists: default template" } };
		for (String[] nameAndMessage : cases) {
			// The same dialog is filled again for each case, because every case is refused and the
			// dialog stays open.
			fillImport(importDialog, nameAndMessage[0], new File("src/test/resources/word/LabReport.doc"));
			assertEquals(nameAndMessage[1], answer("OK"));
		}
		later(() -> find(importDialog, GPRButton.class, "Cancel").doClick());
		waitUntil(() -> !importDialog.isShowing());
		assertNull(ClinicalReportTemplateUtil.getTemplateByName("bad/name*"));
	}
}
