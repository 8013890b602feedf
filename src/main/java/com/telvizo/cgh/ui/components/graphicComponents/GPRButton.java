/*
 * A Swing button with or without text; the test driver finds buttons by this type and their text.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import javax.swing.JButton;

public class GPRButton extends JButton {

	private static final long serialVersionUID = 1L;

	public GPRButton() {
	}

	public GPRButton(String text) {
		super(text);
	}
}
