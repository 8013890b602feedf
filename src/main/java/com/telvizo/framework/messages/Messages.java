package com.telvizo.framework.messages;

import java.util.ResourceBundle;

/**
 * The program's texts, from the bundle messages.properties; numbered keys are looked up by their digits.
 */
public class Messages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

	public static String getMessage(int key) {
		return getMessage(String.valueOf(key));
	}

	public static String getMessage(String key) {
		return BUNDLE.getString(key);
	}
}
