package com.telvizo.cgh.ui.components;

/**
 * Anchor of the program's icons: they are loaded relative to this class (jideIcons/...).
 */
public class GPRIcon {
}
