package com.telvizo.reportTemplate.ui;

import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;

/**
 * Read-only HTML preview of a template, shown through a JavaFX WebView embedded in Swing.
 */
public class TemplateWebView extends GPRPanel {

	private Scene scene;
	private WebView webView;
	private WebEngine webEngine;
	private String variantDescriptionPNGLocation;
	

	/**
	 * @return the webView
	 */
	public WebView getWebView() {
		return webView;
	}

	/**
	 * @param webView
	 *            the webView to set
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	/**
	 * @return the webEngine
	 */
	public WebEngine getWebEngine() {
		return webEngine;
	}

	/**
	 * @param webEngine
	 *            the webEngine to set
	 */
	public void setWebEngine(WebEngine webEngine) {
		this.webEngine = webEngine;
	}


	/**
	 * Default constructor
	 */
	public TemplateWebView() {
		this.variantDescriptionPNGLocation = "/config/VariantDescriptionProduction.png";

		String IS_NOT_RELEASED_VERSION = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");

		// Only "true", ignoring case and surrounding spaces, selects the non-production image.
		if (IS_NOT_RELEASED_VERSION != null && IS_NOT_RELEASED_VERSION.trim().equalsIgnoreCase(Boolean.TRUE.toString()))
			this.variantDescriptionPNGLocation = "/config/VariantDescription.png";
		launchWebView();
	}

		/**
	 * Launch WebView.
	 */
	public void launchWebView() {

		// Creating the JFXPanel starts the JavaFX runtime, so it must happen before
		// Platform.runLater.
		final JFXPanel fxPanel = new JFXPanel();
		add(fxPanel);
		setVisible(true);
		// Keeps the JavaFX runtime alive after its last window closes, so later panels can still
		// use it.
		Platform.setImplicitExit(false);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				startWebView(fxPanel);
			}
		});
	}

	/**
	 * This method will create a new Scene and an associated WebView and WebEngine for each new JFXPanel.
	 * 
	 * @param fxPanel
	 */
	public void startWebView(final JFXPanel fxPanel)
	{
		// Runs on the FX thread, and webEngine stays null until it does. runLater tasks run in
		// submission order, so loads queued afterwards see the engine.
		this.webView = new WebView();
		this.webEngine = webView.getEngine();
		this.scene = new Scene(webView);
    	fxPanel.setScene(scene);
	}


	/**
	 * This method will set the template document based on a file from the server.
	 * @param customNGSTemplate template to load
	 */
	public void openDoc(CustomNGSTemplate customNGSTemplate) {
		// Copies the template's server IMAGE folder to APPLICATION_TEMP_DIR/IMAGE so the HTML can
		// reference images locally. A copy failure is only printed, and the document still loads.
		String appTempPath = PipelineUtil.getProperty("APPLICATION_TEMP_DIR");
		String strDocFilePath = ClinicalReportTemplateUtil.getTemplateDocPath(customNGSTemplate);
		// Getting File from server.

		final File serverTempalteFolderPath = new File(
				(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(customNGSTemplate.getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH)))
						+ File.separator + customNGSTemplate.getId() + File.separator + "IMAGE");

		// Copying Image From Network to Local Machine.
		if (serverTempalteFolderPath.exists()) {
			try {

				final File imageFolderLocalPath = new File(appTempPath + File.separator + "IMAGE");

				// Deletes the old local folder first, so images from a previously opened template
				// do not remain.
				if (imageFolderLocalPath.exists()) {
					FileUtils.forceDelete(imageFolderLocalPath);
				}

				imageFolderLocalPath.mkdir();
				FileUtils.copyDirectory(serverTempalteFolderPath, imageFolderLocalPath);
			} catch (IOException e) {
				e.printStackTrace();

			}
		}

		
		try {
			this.loadDocument(new File(strDocFilePath));
		} catch (IOException e) {
			e.printStackTrace(); 
		}
	}

	/**
	 * Appending Template Content from server to string builder.
	 * @param file
	 * @throws IOException
	 */
	public void loadDocument(final File file) throws IOException {

		final StringBuilder stringBuffer = new StringBuilder();
		BufferedReader reader = null;

		try {

			reader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8));
			String line;

			// readLine drops line terminators, so CRLF files are normalised to "\n". Reading
			// happens on the calling thread; only loadContent runs on the FX thread.
			while ((line = reader.readLine()) != null) {
				stringBuffer.append(line).append("\n");
			}

			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					try {

						String content = stringBuffer.toString();

						// Replacing contenteditable property from template file
						if (content.contains("contenteditable=\"true\"")) {

							content = content.replace("contenteditable=\"true\"", "contenteditable=\"false\"");

						}

						// Replace disabled property from template file
						content = content.replaceAll("(<[^>]*?)\\sdisabled(=\"[^\"]*\"|='[^']*')?(?=[\\s/>])", "$1");

						// Loading content in webengine
						webEngine.loadContent(content);

					} catch (Throwable t) {
						// Any failure is printed and not rethrown on the FX thread.
						t.printStackTrace();
					}

				}
			});
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}
	
	/**
	 * Returns a new empty map on every call, so changes made to it are not kept.
	 */
	public Map<String, JTextField> getCustomAttributeTextAreas() {
		Map<String, JTextField> map = new HashMap<String, JTextField>();
		return map;
	}

	public Map<String, JTextField> getFreeCommentTextAreas() {
		Map<String, JTextField> map = new HashMap<String, JTextField>();
		return map;
	}
	
	
}
