package com.telvizo.framework.main;

import com.telvizo.framework.component.IRightPaneLeftPaneContainer;
import com.telvizo.genepanel.ui.dialog.GPRFrame;
import com.telvizo.genepanel.ui.dividerPane.DividerViewPanel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.EventObject;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The program's start: loads the settings file, creates the Spring context and opens the main window
 * holding the clinical template panel.
 */
public class MainApp extends SingleFrameApplication {

	public static final String SETTINGS_FILE = "/settings.properties";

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

		createSpringAppContext();
		final DividerViewPanel templatePanel = (DividerViewPanel) springAppContext.getBean("clinicalTemplatePanel");
		templatePanel.init();
		addExitListener(new ExitListener() {
			@Override
			public boolean canExit(EventObject event) {
				if (((IRightPaneLeftPaneContainer) templatePanel).isbPageDirty()) {
					templatePanel.callSaveOnDirty();
					return false;
				}
				return true;
			}

			@Override
			public void willExit(EventObject event) {
				springAppContext.close();
			}
		});
		show(templatePanel);
		frame.setSize(1200, 850);
		frame.setLocationRelativeTo(null);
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
			for (String key : settings.stringPropertyNames()) {
				settings.setProperty(key, System.getProperty(key, settings.getProperty(key)));
			}
			new File(settings.getProperty("APPLICATION_TEMP_DIR")).mkdirs();
			installDefaultTemplates(new File(settings.getProperty("COMMON_STORAGE_DIR"), "ReportTemplates"));
			localUserSetting = settings;
		}
		return localUserSetting;
	}

	/** Copies the shipped default templates' files into the storage, where they are missing. */
	private static void installDefaultTemplates(File templatesFolder) {
		try {
			for (File template : new File(MainApp.class.getResource("/ReportTemplates").toURI()).listFiles()) {
				File installed = new File(templatesFolder, template.getName());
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
	public static synchronized ApplicationContext createSpringAppContext() {
		springAppContext = new ClassPathXmlApplicationContext(new String[] { "data.xml", "application.xml",
				"editor-" + getLocalUserSetting().getProperty("EDITOR_FLAVOUR") + ".xml" }, false);
		springAppContext.refresh();
		return springAppContext;
	}
}
