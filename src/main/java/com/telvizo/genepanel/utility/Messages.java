package com.telvizo.genepanel.utility;

import java.text.MessageFormat;

/**
 * The gene-panel view of the program's texts: the same bundle as
 * {@link com.telvizo.framework.messages.Messages}, plus MessageFormat patterns.
 */
public class Messages {

	public static String getMessage(int key) {
		return com.telvizo.framework.messages.Messages.getMessage(key);
	}

	public static String getMessage(String key) {
		return com.telvizo.framework.messages.Messages.getMessage(key);
	}

	public static String applyPattern(int key, Object[] arguments) {
		return MessageFormat.format(getMessage(key), arguments);
	}
}
