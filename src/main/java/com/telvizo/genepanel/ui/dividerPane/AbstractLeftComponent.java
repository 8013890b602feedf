/*
 * The selection is held as a plain Object, so callers must cast it, as the report action casts it
 * to a template; null means nothing is selected.
 */
package com.telvizo.genepanel.ui.dividerPane;

import java.awt.Cursor;

import javax.swing.JPanel;

import org.apache.commons.chain.Context;

/**
 * The left pane of a divider view: it lists entities and knows the selected one.
 */
public abstract class AbstractLeftComponent extends JPanel {

	private static final long serialVersionUID = 1L;

	private Object selectedEntity;

	public Object getSelectedEntity() {
		return selectedEntity;
	}

	public void setSelectedEntity(Object selectedEntity) {
		this.selectedEntity = selectedEntity;
	}

	/**
	 * The wait cursor stays until setDefaultCursor is called, so the two calls go in pairs.
	 */
	public void setBusyCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setDefaultCursor() {
		setCursor(Cursor.getDefaultCursor());
	}

	public abstract void init();

	public abstract void refresh();

	public abstract void refresh(Context context);

	public abstract void callSaveOnDirty();
}
