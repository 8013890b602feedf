/*
 * Edits a report template's HTML in a Swing HTML pane, with undo and redo on Ctrl+Z and Ctrl+Y.
 * openDoc parses the template file with Jsoup and loads it, then restores the column list, header
 * and footer attributes and flags from the template's param map; saveDoc writes the pane's HTML
 * back through the template util. Insert actions build HTML strings for tables, inputs and an
 * image paragraph and put them at the caret. FieldViewFactory renders named marker inputs as
 * read-only Swing fields and records them by name in two maps that the getters expose. tableFound
 * holds the last table check, so the matching validation call must come before an insert for its
 * prompt to reflect the current text.
 */
package com.telvizo.reportTemplate.ui;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.ui.dialog.CNVTableColumnsDialog;
import com.telvizo.reportTemplate.ui.dialog.ClinicalReportHyperLinkDialog;
import com.telvizo.reportTemplate.ui.dialog.HeaderFooterDialog;
import com.telvizo.reportTemplate.ui.dialog.TranslocationTableColumnsDialog;
import com.telvizo.reportTemplate.ui.dialog.VariantTableColumnsDialog;
import com.telvizo.reportTemplate.ui.treeNodeSplitPane.ClinicalTemplatePanel;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The Doc flavour's template editor: a text pane editing the template's HTML. Marked attributes are
 * {@code <input type="MarkedAttribute" name=..>} shown as text fields, free comments
 * {@code <input type="FREE_COMMENTS" name=..>} shown as text areas; tables are made from the TAG_*
 * constants of {@link ReportTemplateKeys}.
 */
public class TemplateDocTextEditor extends DocTextEditor implements IHTMLDocEditor {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TemplateDocTextEditor.class.getName());

	/**
	 * Records every undoable edit of the document; openDoc empties it after loading, so undo never
	 * reaches back past the loaded template.
	 */
	private final UndoManager undoManager = new UndoManager();
	/**
	 * Read-only fields for marked-attribute inputs, keyed by input name and kept in insertion
	 * order; filled by the view factory as views are created and emptied on each openDoc; a
	 * repeated name replaces the earlier field.
	 */
	private final Map<String, JTextField> customAttributeTextAreas = new LinkedHashMap<String, JTextField>();
	/**
	 * Same as the field map, for free-comment inputs shown as text areas.
	 */
	private final Map<String, JTextArea> freeCommentTextAreas = new LinkedHashMap<String, JTextArea>();
	/**
	 * Classpath path of the description image, fixed once in the constructor and used both when
	 * loading and when inserting the description paragraph.
	 */
	private final String variantDescriptionImage;
	/**
	 * Set by openDoc and by a successful saveDoc; null until then, and passed to the header and
	 * footer dialogs and the attribute lookups.
	 */
	private CustomNGSTemplate currentTemplate;
	/**
	 * Variant table columns: loaded from the stored template on open, or replaced by the dialog's
	 * choice once insertVariantTable succeeds.
	 */
	private List<String> columnsToWrite = new ArrayList<String>();
	private Map<String, String> headerAttributes = new HashMap<String, String>();
	private Map<String, String> footerAttributes = new HashMap<String, String>();
	private boolean isHeaderAdded;
	private boolean isFooterAdded;
	/**
	 * Result of the most recent header or footer dialog; each dialog overwrites it, including a
	 * cancelled one.
	 */
	private boolean isSaveActionPerformed;
	/**
	 * Written only by checkTable and read only by insertTable.
	 */
	private boolean tableFound;

	public TemplateDocTextEditor() {
		// Only a value equal to "true", ignoring case and surrounding spaces, picks the test
		// image; a missing setting or any other value picks the production image.
		String isTestServer = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
		variantDescriptionImage = isTestServer != null && Boolean.valueOf(isTestServer.trim())
				? "/config/VariantDescription.png" : "/config/VariantDescriptionProduction.png";
		setEditorKit(new HTMLEditorKit() {
			private static final long serialVersionUID = 1L;

			@Override
			public ViewFactory getViewFactory() {
				return new FieldViewFactory();
			}
		});
		getDocument().putProperty(ReportTemplateKeys.IGNORE_CHARSET_DIRECTIVE, Boolean.TRUE);
		// Registered before any text is loaded, so the setText in openDoc is recorded too; openDoc
		// then discards those edits.
		getDocument().addUndoableEditListener(undoManager);
		getActionMap().put(ReportTemplateKeys.TEXT_UNDO, new AbstractAction(ReportTemplateKeys.TEXT_UNDO) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// With nothing left to undo, the manager throws; the exception is only logged at
				// debug level, so the keystroke does nothing.
				try {
					undoManager.undo();
				} catch (CannotUndoException ex) {
					logger.debug(ex);
				}
			}
		});
		getActionMap().put(ReportTemplateKeys.TEXT_REDO, new AbstractAction(ReportTemplateKeys.TEXT_REDO) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					undoManager.redo();
				} catch (CannotRedoException ex) {
					logger.debug(ex);
				}
			}
		});
		// getInputMap() is the focused-component map, so these keys act only while the pane has
		// focus.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), ReportTemplateKeys.TEXT_UNDO);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), ReportTemplateKeys.TEXT_REDO);
	}

	/** Shows marked attributes as text fields and free comments as text areas. */
	// the HTML parser lower-cases the type, as the selectors of the workers expect
	private class FieldViewFactory extends HTMLEditorKit.HTMLFactory {
		@Override
		public View create(Element element) {
			AttributeSet attributes = element.getAttributes();
			Object type = attributes.getAttribute(HTML.Attribute.TYPE);
			final String name = (String) attributes.getAttribute(HTML.Attribute.NAME);
			// A component view is made only for an input tag that has a name and whose type equals
			// one of the two markers, ignoring case; unnamed inputs and all other elements get the
			// standard HTML view.
			if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.INPUT && name != null) {
				if (ReportTemplateKeys.MarkedAttribute.equalsIgnoreCase(String.valueOf(type))) {
					return new javax.swing.text.ComponentView(element) {
						@Override
						protected Component createComponent() {
							// The field shows the input's name, 15 columns wide, and is registered
							// in the map only when Swing creates the component, so the map holds
							// just the fields whose views have been built.
							JTextField field = new JTextField(name, 15);
							field.setEditable(false);
							customAttributeTextAreas.put(name, field);
							return field;
						}
					};
				}
				if (ReportTemplateKeys.FREE_COMMENTS.equalsIgnoreCase(String.valueOf(type))) {
					return new javax.swing.text.ComponentView(element) {
						@Override
						protected Component createComponent() {
							JTextArea area = new JTextArea(name, 3, 40);
							area.setEditable(false);
							freeCommentTextAreas.put(name, area);
							return area;
						}
					};
				}
			}
			return super.create(element);
		}
	}

	@Override
	public void openDoc(CustomNGSTemplate cNGSTemplate) {
		currentTemplate = cNGSTemplate;
		// Cleared before setText because laying out the new HTML refills both maps through the
		// view factory; without this, fields from the previous template would remain.
		customAttributeTextAreas.clear();
		freeCommentTextAreas.clear();
		try {
			// Using the file's folder as the base lets relative image sources in the HTML resolve
			// next to the template file.
			File docFile = new File(ClinicalReportTemplateUtil.getTemplateDocPath(cNGSTemplate));
			((HTMLDocument) getDocument()).setBase(docFile.getParentFile().toURI().toURL());
			Document document = Jsoup.parse(docFile, ReportTemplateKeys.UTF_8);
			String html = ClinicalReportTemplateUtil.checkAndReplaceDescriptionImage(variantDescriptionImage, document);
			// A null result from the image check means the parsed document is loaded unchanged.
			setText(html != null ? html : document.html());
		} catch (IOException ex) {
			// A read failure is only logged; the rest of openDoc still runs against the text
			// already in the pane.
			logger.error(ex.getMessage());
		}
		// Done after setText so that loading the file cannot itself be undone.
		undoManager.discardAllEdits();
		setCaretPosition(0);

		// Reset first, so that a template not found by name ends with an empty list rather than
		// the previous template's columns.
		columnsToWrite = new ArrayList<String>();
		if (ClinicalReportTemplateUtil.getTemplateByName(cNGSTemplate.getName()) != null) {
			columnsToWrite = toList(ClinicalReportTemplateUtil.getColumnsToWrite(cNGSTemplate));
		}
		// The message text fetched here serves as both the header's param-map key and the
		// file-name part used by restoreHeaderFooter.
		headerAttributes = restoreHeaderFooter(cNGSTemplate, Messages.getMessage(151846));
		// A missing flag becomes the string "null" through String.valueOf, which Boolean.valueOf
		// reads as false; only a stored value spelling true, in any case, sets the flag.
		isHeaderAdded = Boolean.valueOf(String.valueOf(cNGSTemplate.getParamMap().get("IS_HEADER_ADDED")));
		footerAttributes = restoreHeaderFooter(cNGSTemplate, Messages.getMessage(151851));
		isFooterAdded = Boolean.valueOf(String.valueOf(cNGSTemplate.getParamMap().get("IS_FOOTER_ADDED")));
	}

	/** The stored header or footer attributes; its file and logo are copied to the temp folder for editing. */
	private Map<String, String> restoreHeaderFooter(CustomNGSTemplate template, String part) {
		// The old temp copy is deleted first, so a template without this part never shows the
		// previous template's file.
		File tempFile = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "_" + part + ReportTemplateKeys.HTML_FILE_EXTENSION);
		tempFile.delete();
		Object stored = template.getParamMap().get(part);
		if (stored == null) {
			return new HashMap<String, String>();
		}
		String attributes = stored.toString();
		File folder = new File(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(
				template.getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH)), template.getId());
		try {
			// For example, id "T7" and part "Header" look for "T7_Header" plus the HTML extension;
			// a failed copy is logged and the attributes are still returned.
			File partFile = new File(folder, template.getId() + "_" + part + ReportTemplateKeys.HTML_FILE_EXTENSION);
			if (partFile.exists()) {
				FileUtils.copyFile(partFile, tempFile);
			}
			File logo = new File(folder, part + ReportTemplateKeys.IMAGE + ReportTemplateKeys.PNG_FILE_EXTENSION);
			if (logo.exists()) {
				FileUtils.copyFileToDirectory(logo, tempFile.getParentFile());
			}
		} catch (IOException ex) {
			logger.error(ex.getMessage());
		}
		// The first and last characters are cut before splitting, so a stored "{a=1, b=2}" is
		// passed on as "a=1, b=2"; the stored value therefore needs at least two characters.
		return ClinicalReportTemplateUtil.splitToMap(attributes.substring(1, attributes.length() - 1));
	}

	private static List<String> toList(Object storedList) {
		if (storedList == null) {
			return new ArrayList<String>();
		}
		// Every square bracket is removed before splitting on commas, so "[A, B]" is split as "A,
		// B"; a null value gives an empty list.
		return ClinicalReportTemplateUtil.convertStringToList(storedList.toString().replace("[", "").replace("]", ""), ",");
	}

	@Override
	public void saveDoc(CustomNGSTemplate cNGSTemplate) {
		try {
			// The pane's text is reparsed with Jsoup and run through the alignment check before it
			// is written as UTF-8; currentTemplate changes only after the write succeeds.
			String html = ClinicalReportTemplateUtil.checkAndReplaceAlignment(Jsoup.parse(getText()));
			FileUtils.writeStringToFile(new File(ClinicalReportTemplateUtil.getAndCreateClinicalTemplateFilePath(cNGSTemplate)),
					html, StandardCharsets.UTF_8);
			currentTemplate = cNGSTemplate;
		} catch (IOException ex) {
			logger.error(ex.getMessage());
			// On failure the error dialog is shown and the previously current template is kept.
			JOptionPane.showMessageDialog(MainApp.mainFrame, Messages.getMessage(151872), Messages.getMessage(150198),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void saveAsDoc(CustomNGSTemplate cNGSTemplate) {
		// The target path comes from the template passed in, so Save As writes wherever that
		// template's path points.
		saveDoc(cNGSTemplate);
	}

	@Override
	public void cancelChanges(CustomNGSTemplate cNGSTemplate) {
		// Reloading from disk drops unsaved edits along with the undo history.
		openDoc(cNGSTemplate);
	}

	private void setAlignment(int alignment) {
		MutableAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setAlignment(attributes, alignment);
		// Passing false merges alignment into each paragraph the selection touches, keeping their
		// other attributes.
		setParagraphAttributes(attributes, false);
	}

	@Override
	public void leftAlign() {
		setAlignment(StyleConstants.ALIGN_LEFT);
	}

	@Override
	public void rightAlign() {
		setAlignment(StyleConstants.ALIGN_RIGHT);
	}

	@Override
	public void centerAlign() {
		setAlignment(StyleConstants.ALIGN_CENTER);
	}

	@Override
	public void justify() {
		setAlignment(StyleConstants.ALIGN_JUSTIFIED);
	}

	/** Applies the character attributes to the selection, or to what is typed next. */
	private void applyCharacterAttributes(MutableAttributeSet attributes) {
		int start = getSelectionStart();
		int length = getSelectionEnd() - start;
		// With an empty selection the document is left as it is; the input attributes below still
		// take the style, so text typed at the caret gets it.
		if (length > 0) {
			getStyledDocument().setCharacterAttributes(start, length, attributes, false);
		}
		getInputAttributes().addAttributes(attributes);
	}

	@Override
	public void setFont(String fontName) {
		MutableAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attributes, fontName);
		applyCharacterAttributes(attributes);
	}

	@Override
	public void setFontSize(int size) {
		MutableAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontSize(attributes, size);
		applyCharacterAttributes(attributes);
	}

	@Override
	public String getFontName() {
		return StyleConstants.getFontFamily(getCharacterAttributes());
	}

	@Override
	public int getFontSize() {
		return StyleConstants.getFontSize(getCharacterAttributes());
	}

	@Override
	public int getAlignment() {
		return StyleConstants.getAlignment(getParagraphAttributes());
	}

	/** The attributes at the start of the selection, or at the caret when nothing is selected. */
	private AttributeSet getSelectionAttributes() {
		return getSelectionStart() == getSelectionEnd() ? getCharacterAttributes()
				: getStyledDocument().getCharacterElement(getSelectionStart()).getAttributes();
	}

	@Override
	public boolean isBold() {
		return StyleConstants.isBold(getSelectionAttributes());
	}

	@Override
	public boolean isItalic() {
		return StyleConstants.isItalic(getSelectionAttributes());
	}

	@Override
	public boolean isUnderline() {
		return StyleConstants.isUnderline(getSelectionAttributes());
	}

	/** Turns bold off when the selection is bold (value), on otherwise; italic and underline alike. */
	@Override
	public void bold(boolean value) {
		MutableAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setBold(attributes, !value);
		applyCharacterAttributes(attributes);
	}

	@Override
	public void italic(boolean value) {
		MutableAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setItalic(attributes, !value);
		applyCharacterAttributes(attributes);
	}

	@Override
	public void underline(boolean value) {
		MutableAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setUnderline(attributes, !value);
		applyCharacterAttributes(attributes);
	}

	@Override
	public void setColor(Color color) {
		MutableAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setForeground(attributes, color);
		applyCharacterAttributes(attributes);
	}

	/** Inserts the inline HTML at the caret. */
	private void insertAtCaret(String html, HTML.Tag tag) {
		try {
			((HTMLEditorKit) getEditorKit()).insertHTML((HTMLDocument) getDocument(), getCaretPosition(), html, 0, 0, tag);
		} catch (BadLocationException | IOException ex) {
			logger.error(ex.getMessage());
		}
	}

	/** Inserts the block (table, paragraph) after the paragraph holding the caret. */
	private void insertBlockAtCaret(String html) {
		HTMLDocument document = (HTMLDocument) getDocument();
		try {
			// Inserting after the paragraph's end puts the block below the caret's paragraph even
			// when the caret sits mid-line.
			document.insertAfterEnd(document.getParagraphElement(getCaretPosition()), html);
		} catch (BadLocationException | IOException ex) {
			logger.error(ex.getMessage());
		}
	}

	/** True when the document holds an element of the tag with the value attribute. */
	private boolean hasElement(HTML.Tag tag, String value) {
		// Builds a Jsoup selector such as table[value=X] from the tag and attribute names; the
		// value goes in unquoted, and the whole pane text is reparsed on each call.
		return Jsoup.parse(getText()).select(tag + "[" + HTML.Attribute.VALUE + "=" + value + "]").size() > 0;
	}

	private void checkTable(String tableValue) {
		tableFound = hasElement(HTML.Tag.TABLE, tableValue);
	}

	/** Asks for the columns and inserts a table of them; false when nothing was inserted. */
	private boolean insertTable(String tableValue, List<String> columns) {
		// The columns dialog has already run by now, since callers build the list as the argument;
		// a Yes here goes on to add another table and leaves the existing one in place.
		if (tableFound && JOptionPane.showConfirmDialog(MainApp.mainFrame, Messages.getMessage(151873), null,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
			return false;
		}
		// A null or empty list, as after a cancelled columns dialog, inserts nothing and reports
		// false.
		if (columns == null || columns.isEmpty()) {
			return false;
		}
		// The table template's TEXT_VARIANT_TABLE marker is replaced by tableValue; then come a
		// row of column names and a row of blank cells, so columns [Gene, Exon] give two header
		// cells and two NBSP cells.
		StringBuilder table = new StringBuilder(ReportTemplateKeys.TAG_VARIENT_TABLE.replace(ReportTemplateKeys.TEXT_VARIANT_TABLE, tableValue))
				.append(ReportTemplateKeys.TAG_END).append(ReportTemplateKeys.TAG_TR_START);
		for (String column : columns) {
			table.append(ReportTemplateKeys.TAG_TD_START).append(column).append(ReportTemplateKeys.TAG_TD_END);
		}
		table.append(ReportTemplateKeys.TAG_TR_END).append(ReportTemplateKeys.TAG_TR_START);
		for (int i = 0; i < columns.size(); i++) {
			table.append(ReportTemplateKeys.TAG_TD_START).append(ReportTemplateKeys.NBSP).append(ReportTemplateKeys.TAG_TD_END);
		}
		table.append(ReportTemplateKeys.TAG_TR_END).append(ReportTemplateKeys.TAG_TABLE_START);
		insertBlockAtCaret(table.toString());
		return true;
	}

	@Override
	public void variantTableValidation() {
		// These three checks only update tableFound, which the next insertTable reads.
		checkTable(ReportTemplateKeys.TEXT_VARIANT_TABLE);
	}

	@Override
	public void cnvTableValidation() {
		checkTable(ReportTemplateKeys.TEXT_CNV_TABLE);
	}

	@Override
	public void translocationTableValidation() {
		checkTable(ReportTemplateKeys.TEXT_TRANSLOCATION_TABLE);
	}

	@Override
	public void insertVariantTable() {
		List<String> columns = new VariantTableColumnsDialog().getColumnsToWrite();
		if (insertTable(ReportTemplateKeys.TEXT_VARIANT_TABLE, columns)) {
			// Only the variant table updates columnsToWrite, and only when the table was actually
			// inserted.
			columnsToWrite = columns;
		}
	}

	@Override
	public void insertCNVTable() {
		insertTable(ReportTemplateKeys.TEXT_CNV_TABLE, new CNVTableColumnsDialog().getColumnsToWrite());
	}

	@Override
	public void insertTranslocationTable() {
		insertTable(ReportTemplateKeys.TEXT_TRANSLOCATION_TABLE, new TranslocationTableColumnsDialog().getColumnsToWrite());
	}

	@Override
	public void insertVariantDesc() {
		// OK goes on to add a second description paragraph; the one already present stays.
		if (isVariantDescriptionTableAdded() && JOptionPane.showConfirmDialog(MainApp.mainFrame, Messages.getMessage(151904),
				Messages.getMessage(150487), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}
		// The value attribute is what isVariantDescriptionTableAdded looks for; the image source
		// is the resource URL written out as a string.
		insertBlockAtCaret("<p " + HTML.Attribute.VALUE + "=\"" + ReportTemplateKeys.VARIANT_DESCRIPTION_TABLE + "\"><img width=700 height=200 src=\""
				+ TemplateDocTextEditor.class.getResource(variantDescriptionImage) + "\"></p>");
	}

	/** Asks for the field's name and inserts an input of the type there. */
	private void insertField(String type, int titleKey) {
		String name = JOptionPane.showInputDialog(MainApp.mainFrame, Messages.getMessage(titleKey));
		// A cancelled dialog gives null and a blank name is ignored, so neither inserts anything.
		if (name == null || name.trim().isEmpty()) {
			return;
		}
		// Each run of non-word characters becomes one underscore, so "Patient name!" becomes
		// "Patient_name_".
		insertAtCaret("<input " + HTML.Attribute.TYPE + "=\"" + type + "\" " + HTML.Attribute.NAME + "=\""
				+ name.trim().replaceAll("\\W+", "_") + "\">", HTML.Tag.INPUT);
	}

	@Override
	public void markAttribute() {
		insertField(ReportTemplateKeys.MarkedAttribute, 151849);
	}

	@Override
	public void insertFreeComment() {
		insertField(ReportTemplateKeys.FREE_COMMENTS, 151850);
	}

	@Override
	public void insertHeader() {
		HeaderFooterDialog dialog = new HeaderFooterDialog(Messages.getMessage(151846), currentTemplate, headerAttributes);
		// The dialog's result is read right after it is created; the attributes and the added flag
		// change only on save, while this field records every outcome.
		isSaveActionPerformed = dialog.isSaveActionPerformed();
		if (isSaveActionPerformed) {
			headerAttributes = dialog.getHeaderFooterAttributes();
			isHeaderAdded = true;
		}
	}

	@Override
	public void insertFooter() {
		HeaderFooterDialog dialog = new HeaderFooterDialog(Messages.getMessage(151851), currentTemplate, footerAttributes);
		isSaveActionPerformed = dialog.isSaveActionPerformed();
		if (isSaveActionPerformed) {
			footerAttributes = dialog.getHeaderFooterAttributes();
			isFooterAdded = true;
		}
	}

	@Override
	public List<String> getMarkedAttributes() {
		// Read from the stored template through the util, not from the inputs currently in the
		// pane.
		return toList(ClinicalReportTemplateUtil.getMarkedAttributes(currentTemplate));
	}

	@Override
	public List<String> getFreeComments() {
		return toList(ClinicalReportTemplateUtil.getFreeComments(currentTemplate));
	}

	@Override
	public boolean isVariantTableAdded() {
		return hasElement(HTML.Tag.TABLE, ReportTemplateKeys.TEXT_VARIANT_TABLE);
	}

	@Override
	public boolean isVariantDescriptionTableAdded() {
		return hasElement(HTML.Tag.P, ReportTemplateKeys.VARIANT_DESCRIPTION_TABLE);
	}

	@Override
	public List<String> getColumnsToWrite() {
		// The live list is returned, so callers that change it change the editor's state too.
		return columnsToWrite;
	}

	@Override
	public boolean isHeaderAdded() {
		return isHeaderAdded;
	}

	@Override
	public boolean isFooterAdded() {
		return isFooterAdded;
	}

	@Override
	public Map<String, String> getHeaderAttributes() {
		return headerAttributes;
	}

	@Override
	public Map<String, String> getFooterAttributes() {
		return footerAttributes;
	}

	@Override
	public boolean isSaveActionPerformed() {
		return isSaveActionPerformed;
	}

	/** Runs the template panel's Preview. */
	@Override
	public void preview() {
		((ClinicalTemplatePanel) MainApp.getSpringAppContext().getBean(ReportTemplateKeys.clinicalTemplatePanel)).PREVIEW().execute();
	}

	@Override
	public Map<String, JTextField> getCustomAttributeTextAreas() {
		// The live map is returned; it is refilled as views are created and emptied by openDoc.
		return customAttributeTextAreas;
	}

	@Override
	public Map<String, JTextArea> getFreeCommentTextAreas() {
		return freeCommentTextAreas;
	}

	/** Turns the selected text into a link to the address asked for. */
	@Override
	public void createHyperlink() {
		String selected = getSelectedText() == null ? "" : getSelectedText();
		ClinicalReportHyperLinkDialog dialog = new ClinicalReportHyperLinkDialog(selected, "");
		if (dialog.isOkActionPerformed()) {
			// The start is captured before replaceSelection, which puts the new text at that same
			// start, so the link covers start to start plus the display text's length; for
			// example, "here" replaced by "click here" links 10 characters.
			int start = getSelectionStart();
			if (!dialog.getTextToDisplay().equals(selected)) {
				replaceSelection(dialog.getTextToDisplay());
			}
			MutableAttributeSet link = new SimpleAttributeSet();
			link.addAttribute(HTML.Attribute.HREF, dialog.getHyperlink());
			MutableAttributeSet anchor = new SimpleAttributeSet();
			// HTMLDocument stores an anchor as an A-tag attribute holding the href set, and that
			// is what this nesting builds.
			anchor.addAttribute(HTML.Tag.A, link);
			getStyledDocument().setCharacterAttributes(start, dialog.getTextToDisplay().length(), anchor, false);
		}
	}

	@Override
	public void removeKeyListeners() {
		// Removes every key listener registered on the pane; input-map bindings such as undo and
		// redo work separately and stay.
		for (KeyListener listener : getKeyListeners()) {
			removeKeyListener(listener);
		}
	}

	@Override
	public UndoManager getUndoManager() {
		return undoManager;
	}

	/** Gives every input a name of its own. */
	@Override
	public void replaceElementName() {
		Document document = Jsoup.parse(getText());
		Set<String> names = new HashSet<String>();
		for (org.jsoup.nodes.Element input : document.select(HTML.Tag.INPUT.toString())) {
			String name = input.attr(HTML.Attribute.NAME.toString());
			// Loops until the name is unused: names a, a, a become a, a_1, a_2; inputs without a
			// name read as "" and the second of them becomes "_1".
			while (!names.add(name)) {
				name = name + "_" + names.size();
				input.attr(HTML.Attribute.NAME.toString(), name);
			}
		}
		// Reloading the text rebuilds the views, so the view factory registers fields again under
		// the new names.
		setText(document.html());
	}
}
