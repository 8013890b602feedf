/*
 * A JPanel subclass whose constructors hand their arguments straight to JPanel.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class GPRPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public GPRPanel() {
	}

	public GPRPanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * JPanel takes the layout first and the buffering flag second, the reverse of this
	 * constructor's order.
	 */
	public GPRPanel(boolean isDoubleBuffered, LayoutManager layout) {
		super(layout, isDoubleBuffered);
	}
}
