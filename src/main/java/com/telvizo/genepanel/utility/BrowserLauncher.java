package com.telvizo.genepanel.utility;

import java.io.IOException;
import java.util.Arrays;

public class BrowserLauncher {

	/** Opens a web address or a file with the desktop's viewer for it. */
	public static void openURL(String url) throws IOException {
		String os = System.getProperty("os.name").toLowerCase();
		String[] command;
		if (os.contains("win")) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		} else if (os.contains("mac")) {
			command = new String[] { "open", url };
		} else {
			command = new String[] { "xdg-open", url };
		}
		ProcessCreator.startProcess(Arrays.asList(command), System.getProperty("user.dir"), false);
	}
}
