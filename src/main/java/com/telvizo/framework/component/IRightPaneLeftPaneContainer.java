package com.telvizo.framework.component;

/**
 * A view made of a left and a right pane that tracks unsaved changes.
 */
public interface IRightPaneLeftPaneContainer {

	/**
	 * True while the page has unsaved changes; the test driver presses Cancel only then.
	 */
	boolean isbPageDirty();

	void setbPageDirty(boolean bPageDirty);
}
