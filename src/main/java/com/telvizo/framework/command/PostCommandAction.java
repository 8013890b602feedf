package com.telvizo.framework.command;

/**
 * Runs on the event thread after a command's works succeeded and its UI parts were refreshed.
 */
public interface PostCommandAction {

	/**
	 * Called on the event thread, so it may touch Swing components directly.
	 */
	boolean execute();
}
