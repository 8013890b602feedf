package com.telvizo.genepanel.ui.dividerPane;

import javax.swing.JPanel;

import org.apache.commons.chain.Context;

/**
 * The right pane of a divider view: it shows the entity selected on the left.
 */
public abstract class AbstractRightComponent extends JPanel {

	private static final long serialVersionUID = 1L;

	public abstract void loadData();

	public abstract void init();

	public abstract void refresh();

	public abstract void refresh(Context context);

	public abstract void callSaveOnDirty();
}
