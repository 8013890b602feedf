/*
 * Saves two templates directly, each as an HTML file plus a DAO row, one owned by "tester" and one
 * by "GLOBAL". The test then refreshes the template tree and checks that the root's children list
 * every GLOBAL template ahead of the tester's. Finally it selects the tester's node and waits
 * until the editor shows that template's HTML.
 */
package com.telvizo.reportTemplate.ui.treeNodeSplitPane;

import static com.telvizo.reportTemplate.ProgramDriver.bean;
import static com.telvizo.reportTemplate.ProgramDriver.onEdt;
import static com.telvizo.reportTemplate.ProgramDriver.onFx;
import static com.telvizo.reportTemplate.ProgramDriver.waitForTasks;
import static com.telvizo.reportTemplate.ProgramDriver.waitUntil;
import static org.junit.Assert.assertTrue;

import com.telvizo.reportTemplate.ProgramDriver;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.entities.jdbcDao.JDBCClinicalTemplateDao;
import com.telvizo.reportTemplate.ui.TemplateHTMLEditor;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class BrowseTemplatesTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		ProgramDriver.start();
	}

	/**
	 * The HTML is written to the path given by getAndCreateClinicalTemplateFilePath before the row
	 * is saved. IS_FOOTER_ADDED is set to "false" so that no footer is expected.
	 */
	static CustomNGSTemplate saveTemplate(String name, String owner, String html) throws Exception {
		CustomNGSTemplate template = new CustomNGSTemplate();
		template.setName(name);
		template.setOwnerID(owner);
		template.getParamMap().put("IS_FOOTER_ADDED", "false");
		FileUtils.writeStringToFile(new File(ClinicalReportTemplateUtil.getAndCreateClinicalTemplateFilePath(template)),
				html, StandardCharsets.UTF_8);
		bean("ClinicalTemplateDao", JDBCClinicalTemplateDao.class).saveEntity(template);
		return template;
	}

	@Test
	public void templatesAreListedGlobalFirstAndTheSelectedOneOpensInTheEditor() throws Exception {
		saveTemplate("Browse own", "tester", "<html><body><p>Own browse text</p></body></html>");
		saveTemplate("Browse lab", "GLOBAL", "<html><body><p>Lab browse text</p></body></html>");
		GPRClinicalTemplateTreeView treeView = bean("clinicalTemplateTreeView", GPRClinicalTemplateTreeView.class);
		onEdt(() -> {
			treeView.refresh();
			return null;
		});
		// The nodes are read only after the refresh's pending tasks have finished.
		waitForTasks();

		DefaultMutableTreeNode own = onEdt(() -> {
			List<String> owners = new ArrayList<String>();
			DefaultMutableTreeNode ownNode = null;
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeView.tree.getModel().getRoot();
			for (int i = 0; i < root.getChildCount(); i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
				CustomNGSTemplate template = (CustomNGSTemplate) node.getUserObject();
				owners.add(template.getOwnerID());
				if (template.getName().equals("Browse own")) {
					ownNode = node;
				}
			}
			// With owners [GLOBAL, GLOBAL, tester] this checks 1 < 2. If no tester entry is
			// present, indexOf gives -1 and the check fails. The owner list is the failure
			// message.
			assertTrue(owners.toString(), owners.lastIndexOf("GLOBAL") < owners.indexOf("tester"));
			// Together with the ordering check, this means at least two GLOBAL templates come
			// first.
			assertTrue(owners.lastIndexOf("GLOBAL") >= 1);
			// Stays null if "Browse own" is missing, and the selection below then fails.
			return ownNode;
		});

		onEdt(() -> {
			treeView.tree.setSelectionPath(new TreePath(own.getPath()));
			return null;
		});
		TemplateHTMLEditor editor = bean("templateEditor", TemplateHTMLEditor.class);
		// The editor text is read through onFx on each poll until the selected template's text
		// appears.
		waitUntil(() -> onFx(() -> editor.getText()).contains("Own browse text"));
	}
}
