/*
 * A JLabel subclass that only passes its text to JLabel.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import javax.swing.JLabel;

public class GPRLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public GPRLabel(String text) {
		super(text);
	}
}
