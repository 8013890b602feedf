/*
 * Abstract JTextPane that declares the full editor contract for a report template. It covers
 * opening, saving and cancelling a template, text alignment and font styling, inserting report
 * blocks, and reading back what was inserted: marked attributes, columns, free comments, and
 * header and footer attributes. It also exposes the custom attribute and comment fields, undo
 * support and preview. It does not declare IHTMLDocEditor, and it has no CNV or translocation
 * insert.
 */
package com.telvizo.reportTemplate.ui;

import com.telvizo.reportTemplate.entities.CustomNGSTemplate;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.undo.UndoManager;

public abstract class DocTextEditor extends JTextPane {

	abstract public void openDoc(CustomNGSTemplate cNGSTemplate);

	abstract public void saveDoc(CustomNGSTemplate cNGSTemplate);

	abstract public void saveAsDoc(CustomNGSTemplate cNGSTemplate);

	abstract public void cancelChanges(CustomNGSTemplate cNGSTemplate);

	abstract public void leftAlign();

	abstract public void rightAlign();

	abstract public void centerAlign();

	abstract public void justify();

	abstract public void setFont(String fontName);

	abstract public void setFontSize(int size);

	abstract public String getFontName();

	abstract public int getFontSize();

	abstract public int getAlignment();

	abstract public boolean isBold();

	abstract public boolean isItalic();

	abstract public boolean isUnderline();

	abstract public void bold(boolean value);

	abstract public void italic(boolean value);

	abstract public void underline(boolean value);

	abstract public void insertVariantTable();

	abstract public void insertVariantDesc();

	abstract public void markAttribute();

	abstract public void setColor(Color color);

	abstract public void insertFreeComment();

	abstract public void insertHeader();

	abstract public void insertFooter();

	/**
	 * These getters report what the insert methods placed in the document, so a save can collect
	 * the marked attributes, columns and comments.
	 */
	abstract public List<String> getMarkedAttributes();

	abstract public boolean isVariantTableAdded();
	abstract public boolean isVariantDescriptionTableAdded();

	abstract public List<String> getColumnsToWrite();

	abstract public List<String> getFreeComments();

	abstract public boolean isHeaderAdded();

	abstract public boolean isFooterAdded();

	abstract public Map<String, String> getHeaderAttributes();

	abstract public Map<String, String> getFooterAttributes();

	/**
	 * Read by callers right after insertHeader or insertFooter to tell whether those inserts saved
	 * anything.
	 */
	abstract public boolean isSaveActionPerformed();

	abstract public void preview();

	/**
	 * Keyed maps of the editable fields placed in the document, so callers can read the values
	 * users typed.
	 */
	abstract public Map<String, JTextField> getCustomAttributeTextAreas();

	abstract public Map<String, JTextArea> getFreeCommentTextAreas();

	abstract public void createHyperlink();

	abstract public void removeKeyListeners();

	abstract public UndoManager getUndoManager();

}
