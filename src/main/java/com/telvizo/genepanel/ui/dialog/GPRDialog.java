package com.telvizo.genepanel.ui.dialog;

import com.telvizo.framework.main.MainApp;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A modal dialog of the program, owned by the main window or by the window of the given name.
 * Subclasses build themselves in init().
 */
public abstract class GPRDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public GPRDialog() {
		super(MainApp.mainFrame, true);
	}

	public GPRDialog(String frameName) {
		super(findFrame(frameName), true);
	}

	private static Frame findFrame(String frameName) {
		for (Frame frame : Frame.getFrames()) {
			if (frameName.equals(frame.getName())) {
				return frame;
			}
		}
		return MainApp.mainFrame;
	}

	public abstract void init();

	public void close() {
		dispose();
	}
}
