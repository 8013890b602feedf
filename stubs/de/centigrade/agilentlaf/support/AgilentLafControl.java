/*
 * Plain stand-in for the Agilent look-and-feel control (de.centigrade.agilentlaf), which is not
 * served by any registry. The look-and-feel's styles are not rebuilt: the style name is only
 * recorded on the component as a client property.
 */
package de.centigrade.agilentlaf.support;

import javax.swing.JComponent;

public class AgilentLafControl {

	private static final AgilentLafControl INSTANCE = new AgilentLafControl();

	public static AgilentLafControl get() {
		return INSTANCE;
	}

	public void setStyle(JComponent component, String style) {
		component.putClientProperty("agilentlaf.style", style);
	}
}
