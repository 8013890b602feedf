/*
 * Stand-in for JIDE's commercial com.jidesoft.pane.CollapsiblePane (not served by any registry).
 * A titled panel whose content can be hidden; only the members this program calls.
 */
package com.jidesoft.pane;

import java.awt.Component;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class CollapsiblePane extends JPanel {

	private static final long serialVersionUID = 1L;

	private boolean collapsible = true;
	private boolean collapsed = false;

	public CollapsiblePane() {
		this("");
	}

	public CollapsiblePane(String title) {
		setTitle(title);
	}

	public void setTitle(String title) {
		setBorder(BorderFactory.createTitledBorder(title));
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}

	public void setContentAreaFilled(boolean filled) {
		setOpaque(filled);
	}

	/** Hides or shows the content; the title stays. */
	public void setCollapsed(boolean collapsed) throws PropertyVetoException {
		this.collapsed = collapsed;
		for (Component component : getComponents()) {
			component.setVisible(!collapsed);
		}
		revalidate();
	}

	public boolean isCollapsible() {
		return collapsible;
	}

	public boolean isCollapsed() {
		return collapsed;
	}
}
