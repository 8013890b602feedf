package com.telvizo.genepanel.ui.utils;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class AgilentSwingUtil {

	/** True for a right-button mouse event; false for none. */
	public static boolean isMouseRightClickButton(MouseEvent event) {
		return event != null && SwingUtilities.isRightMouseButton(event);
	}
}
