/*
 * A Swing scroll pane built around the one component it scrolls.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import java.awt.Component;

import javax.swing.JScrollPane;

public class GPRScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public GPRScrollPane(Component view) {
		super(view);
	}
}
