package com.telvizo.framework.command;

import org.apache.commons.chain.Context;

/**
 * One step of a command, run off the event thread. Returns false to stop the command.
 */
public abstract class Work {

	/**
	 * Stays null until setTask is called; the progress calls below then do nothing.
	 */
	private CommandTask task;

	public abstract boolean doJob(Context context);

	/**
	 * Package-private, so only classes of this package can attach the task.
	 */
	void setTask(CommandTask task) {
		this.task = task;
	}

	protected void setProgressBarMsg(String message) {
		if (task != null) {
			task.showProgress(message);
		}
	}

	protected void hideProgressDialog() {
		if (task != null) {
			task.hideProgress();
		}
	}
}
