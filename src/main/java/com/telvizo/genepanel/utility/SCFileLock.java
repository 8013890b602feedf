package com.telvizo.genepanel.utility;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

public class SCFileLock {

	/** True when the file exists and cannot be opened for writing or is locked by another holder. */
	public static boolean isFileLocked(File file) {
		if (!file.exists()) {
			return false;
		}
		try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE)) {
			FileLock lock = channel.tryLock();
			if (lock == null) {
				return true;
			}
			lock.release();
			return false;
		} catch (OverlappingFileLockException | IOException e) {
			return true;
		}
	}
}
