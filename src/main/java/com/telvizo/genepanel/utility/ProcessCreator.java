package com.telvizo.genepanel.utility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ProcessCreator {

	/**
	 * Starts the command in the working folder. When asked to wait, prints its output and fails when it
	 * ends with an error code.
	 */
	public static Process startProcess(List<String> command, String workingDirectory, boolean wait) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(command).directory(new File(workingDirectory)).redirectErrorStream(true);
		Process process = builder.start();
		if (!wait) {
			return process;
		}
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		System.out.print(output);
		try {
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				throw new IOException(command.get(0) + " ended with code " + exitCode + ": " + output);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(command.get(0) + " was interrupted", e);
		}
		return process;
	}
}
