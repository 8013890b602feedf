package com.telvizo.reportTemplate.ui;

import static com.telvizo.reportTemplate.ProgramDriver.bean;
import static com.telvizo.reportTemplate.ProgramDriver.onFx;

import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.HTMLEditor;
import javafx.scene.web.WebView;

/**
 * Reads and types into the HTML template editor as a user would.
 */
public class EditorDriver {

	static TemplateHTMLEditor editor() {
		return bean("templateEditor", TemplateHTMLEditor.class);
	}

	public static String text() throws Exception {
		return onFx(() -> editor().getText());
	}

	public static WebView webView() throws Exception {
		// The lookup starts at the scene root and returns the first node with the web-view style
		// class. If that node is not a WebView, the cast throws.
		return onFx(() -> (WebView) editor().getScene().getRoot().lookup(".web-view"));
	}

	/** Puts the caret at the end of the document, or into the element with the id. */
	public static void placeCaret(String elementId) throws Exception {
		WebView view = webView();
		// A null id selects the body. collapse(false) moves the range to its end, so the caret
		// sits after the last content. An id matching no element leaves node null, and the page
		// script fails.
		onFx(() -> view.getEngine().executeScript("var node = " + (elementId == null ? "document.body" : "document.getElementById('" + elementId + "')")
				+ "; var range = document.createRange(); range.selectNodeContents(node); range.collapse(false);"
				+ " window.getSelection().removeAllRanges(); window.getSelection().addRange(range);"));
	}

	/** Selects the first occurrence of the text in the document. */
	public static void selectText(String text) throws Exception {
		WebView view = webView();
		// Clearing the selection first makes window.find search from the start of the document,
		// not from a previous match.
		onFx(() -> view.getEngine().executeScript("window.getSelection().removeAllRanges(); window.find('" + text + "');"));
	}

	/** Removes the caret from the document. */
	public static void clearCaret() throws Exception {
		WebView view = webView();
		onFx(() -> view.getEngine().executeScript("window.getSelection().removeAllRanges()"));
	}

	/** Waits for a JavaFX dialog, types the text into its field (if any), presses OK and returns its content text. */
	public static String answerFxDialog(String input) throws Exception {
		java.util.concurrent.atomic.AtomicReference<String> content = new java.util.concurrent.atomic.AtomicReference<String>();
		// The content text is read while the dialog is still open, because pressing OK closes it.
		com.telvizo.reportTemplate.ProgramDriver.waitUntil(() -> onFx(() -> {
			for (javafx.stage.Window window : javafx.stage.Window.getWindows()) {
				if (window.isShowing() && window.getScene().getRoot() instanceof javafx.scene.control.DialogPane) {
					javafx.scene.control.DialogPane pane = (javafx.scene.control.DialogPane) window.getScene().getRoot();
					content.set(pane.getContentText());
					javafx.scene.Node field = pane.lookup(".text-field");
					if (input != null && field != null) {
						((javafx.scene.control.TextField) field).setText(input);
					}
					// OK fires in a later FX turn, so this poll returns true before the dialog
					// closes.
					javafx.application.Platform.runLater(() -> ((javafx.scene.control.Button) pane.lookupButton(javafx.scene.control.ButtonType.OK)).fire());
					return true;
				}
			}
			return false;
		}));
		return content.get();
	}

	/** Presses a button of the editor's own tool bar. */
	public static void pressToolBarButton(String tooltip) throws Exception {
		onFx(() -> {
			for (javafx.scene.Node node : editor().getScene().getRoot().lookupAll(".button")) {
				// Every node with the button style class must be a Button, or this cast throws.
				javafx.scene.control.Button button = (javafx.scene.control.Button) node;
				if (button.getTooltip() != null && tooltip.equals(button.getTooltip().getText())) {
					// Every button with a matching tooltip fires, not just the first. Buttons
					// without a tooltip are skipped.
					javafx.application.Platform.runLater(button::fire);
				}
			}
			return null;
		});
	}

	/** Types the text at the end of the document. */
	public static void type(String text) throws Exception {
		placeCaret(null);
		WebView view = webView();
		HTMLEditor htmlEditor = onFx(() -> (HTMLEditor) editor().getScene().getRoot());
		onFx(() -> {
			view.requestFocus();
			for (char ch : text.toCharArray()) {
				String typed = String.valueOf(ch);
				// Each character goes out as a press, typed and release event, like a real
				// keystroke. The character itself travels in KEY_TYPED, whose text stays empty.
				Event.fireEvent(view, new KeyEvent(KeyEvent.KEY_PRESSED, typed, typed, KeyCode.UNDEFINED, false, false, false, false));
				Event.fireEvent(view, new KeyEvent(KeyEvent.KEY_TYPED, typed, "", KeyCode.UNDEFINED, false, false, false, false));
				Event.fireEvent(view, new KeyEvent(KeyEvent.KEY_RELEASED, typed, typed, KeyCode.UNDEFINED, false, false, false, false));
			}
			return htmlEditor;
		});
	}
}
