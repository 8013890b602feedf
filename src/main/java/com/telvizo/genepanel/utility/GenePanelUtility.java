package com.telvizo.genepanel.utility;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

public class GenePanelUtility {

	private static final int MAX_NAME_LENGTH = 50;
	private static final String SPECIAL_CHARS = "[^A-Za-z0-9 _\\-]";

	/** True when the name holds characters other than letters, digits, spaces, '_' and '-'. */
	public static boolean checkSpecialCharsInName(String name) {
		return !getSpeacialCharsInName(name).isEmpty();
	}

	/** The distinct special characters of the name, separated by spaces. */
	public static String getSpeacialCharsInName(String name) {
		Set<String> found = new LinkedHashSet<String>();
		for (int i = 0; i < name.length(); i++) {
			String ch = String.valueOf(name.charAt(i));
			if (ch.matches(SPECIAL_CHARS)) {
				found.add(ch);
			}
		}
		return String.join(" ", found);
	}

	public static boolean checkForIncorrectLengthOfName(String name) {
		return name.length() > MAX_NAME_LENGTH;
	}

	public static void openWebpage(URL url) throws IOException {
		BrowserLauncher.openURL(url.toString());
	}
}
