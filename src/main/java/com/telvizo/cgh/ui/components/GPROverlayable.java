package com.telvizo.cgh.ui.components;

import javax.swing.JComponent;

import com.jidesoft.swing.DefaultOverlayable;

/**
 * A component with an overlay component placed over it at a SwingConstants location.
 */
public class GPROverlayable extends DefaultOverlayable {

	private static final long serialVersionUID = 1L;

	public GPROverlayable(JComponent actualComponent, int overlayLocation, String overlayText) {
		super(actualComponent);
		if (!overlayText.isEmpty()) {
			addOverlayComponent(new javax.swing.JLabel(overlayText), overlayLocation);
		}
	}
}
