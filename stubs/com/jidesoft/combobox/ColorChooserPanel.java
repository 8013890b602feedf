/*
 * Stand-in for JIDE's commercial com.jidesoft.combobox.ColorChooserPanel (not served by any registry).
 * A palette of colour swatches; a click selects the colour and fires an ItemEvent.
 */
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ColorChooserPanel extends JPanel implements ItemSelectable {

	private static final long serialVersionUID = 1L;

	private static final Color[] PALETTE = { Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE,
			Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.PINK,
			new Color(128, 0, 0), new Color(0, 128, 0), new Color(0, 0, 128), new Color(128, 128, 0),
			new Color(0, 128, 128), new Color(128, 0, 128), new Color(153, 204, 0) };

	private Color selectedColor;

	/** paletteType sets the swatch rows' width; allowMoreColors adds a button to the full colour chooser;
	 * allowDefaultColor (a default-colour button) is not offered. */
	public ColorChooserPanel(int paletteType, boolean allowMoreColors, boolean allowDefaultColor) {
		setLayout(new GridLayout(0, 5 * Math.max(1, paletteType), 2, 2));
		for (final Color color : PALETTE) {
			JButton swatch = new JButton();
			swatch.setBackground(color);
			swatch.setOpaque(true);
			swatch.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			swatch.setPreferredSize(new Dimension(18, 18));
			swatch.addActionListener(e -> setSelectedColor(color));
			add(swatch);
		}
		if (allowMoreColors) {
			JButton more = new JButton("...");
			more.addActionListener(e -> setSelectedColor(JColorChooser.showDialog(this, null, selectedColor)));
			add(more);
		}
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(Color color) {
		if (color == null || color.equals(selectedColor)) {
			return;
		}
		selectedColor = color;
		ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, color, ItemEvent.SELECTED);
		for (ItemListener listener : listenerList.getListeners(ItemListener.class)) {
			listener.itemStateChanged(event);
		}
	}

	@Override
	public Object[] getSelectedObjects() {
		return selectedColor == null ? null : new Object[] { selectedColor };
	}

	@Override
	public void addItemListener(ItemListener listener) {
		listenerList.add(ItemListener.class, listener);
	}

	@Override
	public void removeItemListener(ItemListener listener) {
		listenerList.remove(ItemListener.class, listener);
	}
}
