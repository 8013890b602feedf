package com.telvizo.genepanel.ui.dialog;

import javax.swing.JFrame;

/**
 * A main window of the program; its dialogs find it by its name.
 */
public class GPRFrame extends JFrame {

	/**
	 * An explicit serial version keeps the serialized form stable while members change.
	 */
	private static final long serialVersionUID = 1L;
}
