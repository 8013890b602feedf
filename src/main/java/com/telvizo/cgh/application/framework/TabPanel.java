package com.telvizo.cgh.application.framework;

import javax.swing.JPanel;

import org.apache.commons.chain.Context;

/**
 * A part of a view that builds itself in init() and is refreshed by commands.
 */
public abstract class TabPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The tab's title and tool tip; this program shows no tab icons. */
	public TabPanel(String title, String toolTip, String icon) {
		setName(title);
		setToolTipText(toolTip);
	}

	public abstract void init();

	public abstract void refresh();

	public abstract void callSaveOnDirty();

	/** Redraws the panel after a command changed what it shows. */
	public void refresh(Context context) {
		revalidate();
		repaint();
	}
}
