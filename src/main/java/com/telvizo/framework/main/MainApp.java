/*
 * mainFrame and the Spring context are static state that startup sets and other classes read, so
 * nothing may fetch beans before startup has run. The settings are read once under the class lock.
 * The context's editor XML file is named by a setting, so the first settings read, with its
 * template install, happens while the context is being created. generateClinicalReport turns the
 * user's template and file choice into a command task that the framework runs.
 */
package com.telvizo.framework.main;

import com.telvizo.framework.component.IRightPaneLeftPaneContainer;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.GenerateSummaryHelper;
import com.telvizo.genepanel.entities.IClinicalReportHelper;
import com.telvizo.genepanel.entities.ResultsFileReportHelper;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.ui.dialog.GPRFrame;
import com.telvizo.genepanel.ui.dividerPane.AbstractLeftComponent;
import com.telvizo.genepanel.ui.dividerPane.DividerViewPanel;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.ui.TemplateHTMLEditor;
import com.telvizo.reportTemplate.wizard.Wizard;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The program's start: loads the settings file, creates the Spring context and opens the main window
 * holding the clinical template panel.
 */
public class MainApp extends SingleFrameApplication {

	/**
	 * A classpath resource path; the leading slash makes it relative to the classpath root.
	 */
	public static final String SETTINGS_FILE = "/settings.properties";

	/**
	 * Null until startup sets it; dialogs and the command task use it as the owner of their
	 * windows.
	 */
	public static JFrame mainFrame;
	private static ClassPathXmlApplicationContext springAppContext;
	private static Properties localUserSetting;

	public static void main(String[] args) {
		Application.launch(MainApp.class, args);
	}

	@Override
	protected void startup() {
		GPRFrame frame = new GPRFrame();
		frame.setName("TriageFrame");
		setMainFrame(frame);
		mainFrame = frame;

		// Must come before any getBean below; it also causes the first read of the settings.
		createSpringAppContext();
		final DividerViewPanel templatePanel = (DividerViewPanel) springAppContext.getBean("clinicalTemplatePanel");
		templatePanel.init();
		JMenu reportMenu = new JMenu();
		reportMenu.setName("reportMenu");
		reportMenu.add(new JMenuItem(getContext().getActionMap().get("generateClinicalReport")));
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(reportMenu);
		getContext().getResourceMap().injectComponents(menuBar);
		frame.setJMenuBar(menuBar);
		addExitListener(new ExitListener() {
			@Override
			public boolean canExit(EventObject event) {
				// Unsaved changes refuse the exit after callSaveOnDirty tells the user; the cast
				// requires the panel bean to implement IRightPaneLeftPaneContainer.
				if (((IRightPaneLeftPaneContainer) templatePanel).isbPageDirty()) {
					templatePanel.callSaveOnDirty();
					return false;
				}
				return true;
			}

			@Override
			public void willExit(EventObject event) {
				// Runs only after every canExit agreed, and closes the context's beans.
				springAppContext.close();
			}
		});
		show(templatePanel);
		// Size and centring are applied after show, so they are the values the frame keeps.
		frame.setSize(1200, 850);
		frame.setLocationRelativeTo(null);
	}

	/**
	 * The report start: asks for the analysis results files (see {@link ResultsFileReportHelper}) and makes a
	 * clinical report from them with the template selected in the tree.
	 */
	@Action
	public Task generateClinicalReport() {
		CustomNGSTemplate template = (CustomNGSTemplate) springAppContext.getBean("clinicalTemplateTreeView",
				AbstractLeftComponent.class).getSelectedEntity();
		GPRFileChooserDialog chooser = new GPRFileChooserDialog(MainApp.class.getName());
		chooser.setMultiSelectionEnabled(true);
		// No selected template or a cancelled chooser returns no task, so the action does nothing.
		if (template == null || chooser.showOpenDialog(mainFrame) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		List<IClinicalReportHelper> tables = new ArrayList<IClinicalReportHelper>();
		IClinicalReportHelper variantTable = null;
		try {
			// When several files are variant tables, the last one becomes variantTable; when none
			// is, it stays null, which GenerateSummaryHelper accepts. For example, a_cnv.tsv,
			// b.tsv and c.tsv give c.tsv.
			for (File resultsFile : chooser.getSelectedFiles()) {
				IClinicalReportHelper table = new ResultsFileReportHelper(resultsFile);
				tables.add(table);
				if (table.getTriageTableType().equals("VCFTableType")) {
					variantTable = table;
				}
			}
		} catch (IOException e) {
			// The first unreadable file ends the whole action, and no table is used.
			JOptionPane.showMessageDialog(mainFrame, e.getMessage(), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// An editor bean that is not a TemplateHTMLEditor, as chosen by the EDITOR_FLAVOUR
		// setting, sends the user to the wizard, which receives only the variant table.
		if (!(springAppContext.getBean("templateEditor") instanceof TemplateHTMLEditor)) {
			new Wizard(variantTable, template.getName(), (GPRFrame) mainFrame).setVisible(true);
			return null;
		}
		// The command's beans read these keys; the template name is stored under two of them.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("clinical_template_name", template.getName());
		context.put("table", tables);
		context.put("GENERATE_SUMMARY_HELPER", new GenerateSummaryHelper(variantTable));
		context.put("PARENT", mainFrame);
		context.put("template_name", template.getName());
		// generateClinicalReport must be a key of the command map, or the manager throws
		// IllegalArgumentException.
		return MostUsedBeans.getCommandManager().getCommandTask("generateClinicalReport", context);
	}

	/** The settings file's values; a system property of the same name overrides a value. */
	public static synchronized Properties getLocalUserSetting() {
		if (localUserSetting == null) {
			Properties settings = new Properties();
			try (InputStream in = MainApp.class.getResourceAsStream(SETTINGS_FILE)) {
				settings.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
			}
			// Only keys already in the file are checked: with FOO=a in the file and -DFOO=b, FOO
			// becomes b, while a system property with a new name is not added.
			for (String key : settings.stringPropertyNames()) {
				settings.setProperty(key, System.getProperty(key, settings.getProperty(key)));
			}
			// A relative value is resolved against the working directory once, so later readers
			// all get the same absolute path.
			settings.setProperty("COMMON_STORAGE_DIR", new File(settings.getProperty("COMMON_STORAGE_DIR")).getAbsolutePath());
			new File(settings.getProperty("APPLICATION_TEMP_DIR")).mkdirs();
			// localUserSetting is assigned only after the install, so a failed install leaves it
			// null and the next call reads everything again.
			installDefaultTemplates(new File(settings.getProperty("COMMON_STORAGE_DIR"), "ReportTemplates"));
			localUserSetting = settings;
		}
		return localUserSetting;
	}

	/** Copies the shipped default templates' files into the storage, where they are missing. */
	private static void installDefaultTemplates(File templatesFolder) {
		try {
			// Converting the resource URL to a File works only when the resources are plain
			// folders on disk; each entry is copied as one template folder.
			for (File template : new File(MainApp.class.getResource("/ReportTemplates").toURI()).listFiles()) {
				File installed = new File(templatesFolder, template.getName());
				// A template already in storage is never overwritten, even if it was changed
				// there; only missing ones are copied.
				if (!installed.exists()) {
					FileUtils.copyDirectory(template, installed);
				}
			}
		} catch (URISyntaxException | IOException e) {
			throw new IllegalStateException("Cannot install the default templates in " + templatesFolder, e);
		}
	}

	public static synchronized ApplicationContext getSpringAppContext() {
		return springAppContext;
	}

	/** Creates the beans of the data, the screens and the editor flavour chosen in the settings. */
	private static synchronized void createSpringAppContext() {
		// With refresh deferred, the beans are made only by the explicit refresh below; an
		// EDITOR_FLAVOUR of html, for example, loads editor-html.xml last.
		springAppContext = new ClassPathXmlApplicationContext(new String[] { "data.xml", "application.xml",
				"editor-" + getLocalUserSetting().getProperty("EDITOR_FLAVOUR") + ".xml" }, false);
		springAppContext.refresh();
	}
}
