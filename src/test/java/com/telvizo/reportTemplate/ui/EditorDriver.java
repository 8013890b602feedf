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
		return onFx(() -> (WebView) editor().getScene().getRoot().lookup(".web-view"));
	}

	/** Puts the caret at the end of the document, or into the element with the id. */
	public static void placeCaret(String elementId) throws Exception {
		WebView view = webView();
		onFx(() -> view.getEngine().executeScript("var node = " + (elementId == null ? "document.body" : "document.getElementById('" + elementId + "')")
				+ "; var range = document.createRange(); range.selectNodeContents(node); range.collapse(false);"
				+ " window.getSelection().removeAllRanges(); window.getSelection().addRange(range);"));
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
				Event.fireEvent(view, new KeyEvent(KeyEvent.KEY_PRESSED, typed, typed, KeyCode.UNDEFINED, false, false, false, false));
				Event.fireEvent(view, new KeyEvent(KeyEvent.KEY_TYPED, typed, "", KeyCode.UNDEFINED, false, false, false, false));
				Event.fireEvent(view, new KeyEvent(KeyEvent.KEY_RELEASED, typed, typed, KeyCode.UNDEFINED, false, false, false, false));
			}
			return htmlEditor;
		});
	}
}
