/*
 * Lets the user lay out a report header or footer and renders that layout as HTML. The constructor
 * gets a map of attributes, either the caller's map or one parsed from the template's stored
 * string for the source key. init builds the controls, restores their state from that map and
 * wires listeners that enable Save after any change. save rebuilds the map from the controls and
 * groups one table cell per chosen part under its alignment in partMap. It then lays those cells
 * out as a three-column table inside the body of a bundled HTML template and writes the result to
 * the application temp directory. Callers read the outcome back through isSaveActionPerformed and
 * getHeaderFooterAttributes.
 */
package com.telvizo.reportTemplate.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.messages.Messages;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.html.HTML;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Action;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class HeaderFooterDialog extends GPRDialog {

	private static final long serialVersionUID = -6368992181486689836L;

	/**
	 * Used as the window title and as the key into the template's param map. It is also the prefix
	 * of the logo image name and of the output HTML file, and is compared with message 151851 to
	 * choose the reduced layout.
	 */
	String source;
	/**
	 * Maps an alignment name to the cells placed in that column, in the order save added them.
	 * save clears it on every call and sortMap replaces it.
	 */
	Map<String, List<Element>> partMap;
	/**
	 * Holds DATE_ALIGN, PAGENUMBER_ALIGN, LOGO_ALIGN, LOGO_VALUE, TITLE_ALIGN and TITLE_VALUE.
	 * When the caller passes a non-empty map, this is the same object, so the clear in save also
	 * changes the caller's map.
	 */
	Map<String, String> headerFooterAttributes;
	CustomNGSTemplate template;

	private JComboBox<String> dateAlignCombo, titleAlignCombo, logoAlignCombo,
			pageAlignCombo;
	/**
	 * The array order fixes both the combo items and the column order of the generated table:
	 * index 0 is left, 1 is center and 2 is right.
	 */
	private static String[] alignments = { "left", "center", "right" };
	private JCheckBox dateCheckBox, titleCheckBox, logoCheckBox,
			pageCheckBox;

	private JTextField logoTextField;
	private JTextArea titleTextField;

	private GPRButton logoFileChooserButton = new GPRButton(
			Messages.getMessage(150098));
	private GPRFileChooserDialog logoFileChooser;
	private GPRButton close = new GPRButton(
			Messages.getMessage(150083));

	public GPRButton save = new GPRButton(
			Messages.getMessage(150113));
	
	/**
	 * Set on the first Save click and never reset, so it reports whether the user saved at least
	 * once while the dialog was open.
	 */
	private boolean saveActionPerformed = false;
	
	/**
	 * Resolved through the class loader, so the path is relative to the classpath, not to the
	 * working directory.
	 */
	public static String headerFooterTemplateLocation = "config/HeaderFooterTemplate.html";


	/**
	 * template must be non-null because getParamMap is called on it before anything else. If
	 * neither branch below applies, the attribute map stays empty and every control starts
	 * unselected.
	 */
	public HeaderFooterDialog(String source, CustomNGSTemplate template, Map<String,String> headerFooterAttributes) {  

		this.source = source;
		this.partMap=new HashMap<String, List<Element>>();
		Properties paramMap = template.getParamMap();
		this.headerFooterAttributes = new HashMap<String,String>();
		// init ends with setVisible(true), so the dialog only appears once every control has been
		// built and restored.
		setVisible(false);

		if(headerFooterAttributes!=null && headerFooterAttributes.size()!=0){
			this.headerFooterAttributes=headerFooterAttributes;
		}else{
			if(paramMap.containsKey(source)){
				// stored value is wrapped in one leading and one trailing character
				String attrString = (String)paramMap.get(source);
				// Two substrings drop the first and last character, so "xabcx" becomes "abc". A
				// stored value shorter than two characters makes the second substring throw.
				attrString = attrString.substring(1);
				attrString = attrString.substring(0, attrString.length()-1);
				this.headerFooterAttributes=ClinicalReportTemplateUtil.splitToMap(attrString);
			}
		}

		this.template=template;

		init();
	}

	public void init() {
		setTitle(source);

		// The reduced layout has no visible title row, which is why its window is 100 pixels
		// shorter.
		if(source.equals(Messages.getMessage(151851))){
			setSize(300, 270);
			setMinimumSize(new Dimension(300, 270));
		}else{
			setSize(300, 370);
			setMinimumSize(new Dimension(300, 370));
		}
		setResizable(false);
		setLayout(new GridBagLayout());

		dateAlignCombo = new JComboBox<String>(alignments);
		titleAlignCombo = new JComboBox<String>(alignments);
		logoAlignCombo = new JComboBox<String>(alignments);
		pageAlignCombo = new JComboBox<String>(alignments);


		dateCheckBox = new JCheckBox(Messages.getMessage(151895));
		logoCheckBox = new JCheckBox(Messages.getMessage(151896));
		titleCheckBox = new JCheckBox(Messages.getMessage(151897));
		pageCheckBox = new JCheckBox(Messages.getMessage(151898));

		titleTextField = new JTextArea(3, 20);

		// The text area gets its own document so that this filter sees every replace, including
		// typing and setText, which both go through replace for this document type.
		DefaultStyledDocument document = new DefaultStyledDocument();
		// limits the title to 250 characters and 5 lines
		document.setDocumentFilter(new DocumentFilter() {
			private int limit = 250;

			@Override
			public void replace(FilterBypass fb, int offset, int length,
					String text, AttributeSet attrs)
							throws BadLocationException {

				// Counts how many characters would go over the limit after the replaced range is
				// removed. For example, with 240 characters present, 3 selected and 15 typed,
				// 240+15-250-3 gives 2, so the last 2 typed characters are dropped.
				int excess = fb.getDocument().getLength() + text.length() - limit - length;

				if(excess>0){
					text=text.substring(0,text.length()-excess);
					JOptionPane.showMessageDialog(null, Messages.getMessage(151910), null, JOptionPane.ERROR_MESSAGE);
				}

				// Skips the call when trimming leaves nothing, so a paste that is entirely over
				// the limit leaves the document unchanged.
				if (text.length() > 0) {
					super.replace(fb, offset, length, text, attrs);
				}
				int count = titleTextField.getLineCount();

				// Element 5 of the root is the sixth line. end is the root's end offset minus that
				// start, and the root's end offset is one past the length. Removing end characters
				// from start-1 therefore deletes the newline that ends line five and everything
				// after it.
				if(count>5){
					JOptionPane.showMessageDialog(null, Messages.getMessage(151911), null, JOptionPane.ERROR_MESSAGE);
					int start = fb.getDocument().getDefaultRootElement().getElement(5).getStartOffset();
					int end = fb.getDocument().getDefaultRootElement().getEndOffset()- start;
					fb.remove(start-1, end);
				}
			}	
		});

		titleTextField.setDocument(document);
		logoFileChooser = new GPRFileChooserDialog();
		logoFileChooser.setAcceptAllFileFilterUsed(false);
		logoFileChooser.setDialogTitle(Messages.getMessage(151896));
		logoFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		logoFileChooserButton = new GPRButton(Messages.getMessage(150098));
		// The logo, title and alignment controls start disabled and are enabled later by
		// toggleSelections to match their checkboxes.
		logoFileChooserButton.setEnabled(false);
		titleTextField.setEditable(false);

		dateAlignCombo.setEnabled(false);
		pageAlignCombo.setEnabled(false);
		logoAlignCombo.setEnabled(false);
		titleAlignCombo.setEnabled(false);
		titleTextField.setBorder(BorderFactory.createEtchedBorder());
		titleTextField.setMinimumSize(new Dimension(200, 80));
		// The toggleSelections method marked @Action is looked up by name in the application
		// framework's action map. Binding it replaces each checkbox's text, which is why the text
		// is set again afterwards.
		javax.swing.ActionMap actionMap = org.jdesktop.application.Application
				.getInstance().getContext().getActionMap(HeaderFooterDialog.this);
		logoCheckBox.setAction(actionMap.get("toggleSelections")); // NOI18N
		logoCheckBox.setText(Messages.getMessage(151896));
		titleCheckBox.setAction(actionMap.get("toggleSelections")); // NOI18N
		dateCheckBox.setAction(actionMap.get("toggleSelections")); // NOI18N
		dateCheckBox.setText(Messages.getMessage(151895));
		pageCheckBox.setAction(actionMap.get("toggleSelections")); // NOI18N
		pageCheckBox.setText(Messages.getMessage(151898));

		// Grid rows are 0 date, 1 page number, 2 logo, 3 logo browse panel and 4 title. The title
		// text area goes in row 5 and the buttons in row 6, or the buttons move up to row 5 in the
		// reduced layout.
		add(dateCheckBox, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 5, 5, 5), 0, 0));
		add(pageCheckBox, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		add(logoCheckBox, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		add(titleCheckBox, new GridBagConstraints(0, 4, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		add(new JLabel(Messages.getMessage("ALIGNMENT") + ": "),
				new GridBagConstraints(1, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		add(new JLabel(Messages.getMessage("ALIGNMENT") + ": "),
				new GridBagConstraints(1, 1, 1, 1, 0, 0,
						GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		add(new JLabel(Messages.getMessage("ALIGNMENT") + ": "),
				new GridBagConstraints(1, 2, 1, 1, 0, 0,
						GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		if(!source.equals(Messages.getMessage(151851))){
			add(new JLabel(Messages.getMessage("ALIGNMENT") + ": "),
					new GridBagConstraints(1, 4, 1, 1, 0, 0,
							GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
							new Insets(5, 5, 5, 5), 0, 0));
		}
		add(dateAlignCombo,
				new GridBagConstraints(2, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		add(pageAlignCombo,
				new GridBagConstraints(2, 1, 1, 1, 0, 0,
						GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		add(logoAlignCombo,
				new GridBagConstraints(2, 2, 1, 1, 0, 0,
						GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		if(!source.equals(Messages.getMessage(151851))){
			add(titleAlignCombo,
					new GridBagConstraints(2, 4, 1, 1, 0, 0,
							GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
							new Insets(5, 5, 5, 5), 0, 0));
		}
		// getBrowsePanel creates logoTextField, so this call must come before the restore block
		// and the key listener below, which both use it.
		add(getBrowsePanel(), new GridBagConstraints(0, 3, 3, 1, 0, 0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						5, 5, 5, 5), 0, 0));
		if(!source.equals(Messages.getMessage(151851))){

			JScrollPane scrollPane = new JScrollPane(titleTextField);
			scrollPane.setMinimumSize(new Dimension(200, 80));
			add(scrollPane, new GridBagConstraints(0, 5, 3, 1, 0, 0,
					GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			add(getButtonPanel(), new GridBagConstraints(0, 6, 3, 1, 0, 0,
					GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
		}else{
			add(getButtonPanel(), new GridBagConstraints(0, 5, 3, 1, 0, 0,
					GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
		}

		// In the reduced layout the title is forced on with fixed text and centered, then hidden.
		// save skips the title for this source and appends the disclaimer table instead.
		if(source.equals(Messages.getMessage(151851))){

			titleCheckBox.setText(Messages.getMessage(151902));
			titleCheckBox.setSelected(true);
			titleCheckBox.setEnabled(false);
			titleTextField.setText(Messages.getMessage(151927));
			titleTextField.setEditable(false);
			titleAlignCombo.setSelectedItem(alignments[1]);
			titleCheckBox.setVisible(false);
			titleTextField.setVisible(false);
			titleAlignCombo.setVisible(false);

		}else{
			titleCheckBox.setText(Messages.getMessage(151897));
		}

		// Reads this.headerFooterAttributes, the field set by the constructor. On a non-editable
		// combo, setSelectedItem only changes the selection when the stored value is one of left,
		// center or right.
		if(headerFooterAttributes!=null && headerFooterAttributes.size()!=0){

			String key = "DATE_ALIGN";
			String value = "";

			if(headerFooterAttributes.containsKey(key)){
				value = headerFooterAttributes.get(key);
				dateCheckBox.setSelected(true);
				dateAlignCombo.setSelectedItem(value);
			}

			key = "PAGENUMBER_ALIGN";

			if(headerFooterAttributes.containsKey(key)){
				value = headerFooterAttributes.get(key);
				pageCheckBox.setSelected(true);
				pageAlignCombo.setSelectedItem(value);
			}

			key = "LOGO_ALIGN";

			if(headerFooterAttributes.containsKey(key)){
				value = headerFooterAttributes.get(key);
				logoCheckBox.setSelected(true);
				logoAlignCombo.setSelectedItem(value);
				key="LOGO_VALUE";
				if(headerFooterAttributes.containsKey(key)){
					value=headerFooterAttributes.get(key);
				}else{
					// Falls back to the fixed name that save copies a chosen logo to, so a logo
					// saved earlier shows under that name.
					value = source+"IMAGE.png";
				}
				logoTextField.setText(value);
			}

			key = "TITLE_ALIGN";

			if(headerFooterAttributes.containsKey(key)){
				value = headerFooterAttributes.get(key);
				titleCheckBox.setSelected(true);
				titleAlignCombo.setSelectedItem(value);
				key="TITLE_VALUE";
				if(headerFooterAttributes.containsKey(key)){
					value=headerFooterAttributes.get(key);
					titleTextField.setText(value);
				}
			}

			// Brings the enabled state of the controls in line with the checkboxes that were just
			// restored.
			toggleSelections();
		
		}

		close.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				HeaderFooterDialog.this.dispose();
			}
		});

		save.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// The flag is set before save runs, and Save is disabled afterwards until the next
				// edit enables it again.
				saveActionPerformed = true;
				save();
				save.setEnabled(false);
			}
		});

		// These listeners are attached only after the restore block, so restoring saved values
		// does not enable Save.
		ItemChangeListenerForSaveButton itemListner = new ItemChangeListenerForSaveButton();
		dateCheckBox.addItemListener(itemListner);
		dateAlignCombo.addItemListener(itemListner);
		pageCheckBox.addItemListener(itemListner);
		pageAlignCombo.addItemListener(itemListner);
		logoCheckBox.addItemListener(itemListner);
		logoAlignCombo.addItemListener(itemListner);
		titleCheckBox.addItemListener(itemListner);
		titleAlignCombo.addItemListener(itemListner);
		
		KeyChangeListenerForSaveButton keyListner = new KeyChangeListenerForSaveButton();
		titleTextField.addKeyListener(keyListner);
		logoTextField.addKeyListener(keyListner);

		setVisible(true);

	}

	public boolean isSaveActionPerformed() {
		return saveActionPerformed;
	}

	/**
	 * Save starts disabled, and only a change caught by a listener or a chosen logo file enables
	 * it.
	 */
	private GPRPanel getButtonPanel() {
		GPRPanel panel = new GPRPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.setOpaque(false);

		panel.add(save);
		panel.add(close);
		save.setEnabled(false);
		return panel;
	}

	/**
	 * Bound to all four checkboxes. The title controls follow their checkbox only when the source
	 * equals message 151846; for any other source they keep the state init gave them.
	 */
	@Action
	public void toggleSelections() {

		logoFileChooserButton.setEnabled(logoCheckBox.isSelected());
		logoAlignCombo.setEnabled(logoCheckBox.isSelected());
		if (source.equals(Messages.getMessage(151846))) {
			titleTextField.setEditable(titleCheckBox.isSelected());
			titleAlignCombo.setEnabled(titleCheckBox.isSelected());
		}
		dateAlignCombo.setEnabled(dateCheckBox.isSelected());
		pageAlignCombo.setEnabled(pageCheckBox.isSelected());

	}

	/**
	 * Builds the read-only logo path field and its browse button. The field is created here rather
	 * than in init, so init has to call this method before touching logoTextField.
	 */
	private GPRPanel getBrowsePanel() {

		GPRPanel panel = new GPRPanel(false, new GridBagLayout());
		panel.setBackground(new Color(226, 228, 234));
		panel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

		logoTextField = new JTextField();
		logoTextField.setEditable(false);
		logoTextField.setMinimumSize(new Dimension(200, 15));
		logoTextField.setBorder(BorderFactory.createEmptyBorder());

		panel.add(logoTextField, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 2, 5, 5), 0, 0));

		logoFileChooserButton.setPreferredSize(new Dimension(logoFileChooserButton
				.getPreferredSize().width, 30));
		panel.add(logoFileChooserButton, new GridBagConstraints(1, 0, 1, 1, 0,
				1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 5,
						3, 5), 0, 0));

		FileFilter logoFileFilter = new FileFilter() {

			@Override
			public String getDescription() {
				return Messages.getMessage(151894);
			}

			@Override
			public boolean accept(File f) {

				// The match is case-sensitive, so a name such as "A.PNG" is hidden. Directories
				// are accepted so the user can move through folders.
				if (f.getName().endsWith(".jpeg")
						|| f.getName().endsWith(".png")
						|| f.getName().endsWith(".jpg") || f.isDirectory())
					return true;
				else {
					return false;
				}
			}
		};

		logoFileChooser.setFileFilter(logoFileFilter);
		logoFileChooserButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// On approval the full path is shown and Save is enabled. Whether the file exists
				// is checked only later, in save.
				if (logoFileChooser.showCustomOpenDialog(HeaderFooterDialog.this) == JFileChooser.APPROVE_OPTION) {
					logoTextField.setText(logoFileChooser.getSelectedFile()
							.toString());
					logoTextField.updateUI();
					save.setEnabled(true);
				}
			}
		});

		return panel;
	}

	/**
	 * Clears both maps first, so any part that is now unchecked drops out of the stored attributes
	 * and the output. Only IOException and URISyntaxException are caught, and they are printed
	 * rather than passed to the caller.
	 */
	public void save(){
		headerFooterAttributes.clear();
		partMap.clear();
		StringBuffer outputHTML = new StringBuffer();
		List<Element> tdList = new ArrayList<Element>();
		try{

			URI uri = HeaderFooterDialog.class.getClassLoader().getResource(headerFooterTemplateLocation).toURI();
			File file = new File(uri.getPath());

			// The third argument is the base URI jsoup uses to resolve relative links in the
			// template.
			Document doc = Jsoup.parse(file,"UTF-8","http://example.com/");
			Elements bodyTagContent = doc.getElementsByTag(HTML.Tag.BODY.toString());
           
			outputHTML.append("<" +HTML.Tag.TABLE + " " + HTML.Attribute.WIDTH + "='100%' >");

			// The date cell holds a span with id DATE whose text is the placeholder DATE.
			if (dateCheckBox.isSelected()) {
				headerFooterAttributes.put("DATE_ALIGN",  dateAlignCombo.getSelectedItem().toString());
				Attributes attTDtg = new Attributes();
				attTDtg.put(HTML.Attribute.ALIGN.toString(), dateAlignCombo.getSelectedItem().toString());
				Element tdG = new Element(Tag.valueOf(HTML.Tag.TD.toString()), " ", attTDtg);
				Attributes attSpantg = new Attributes();
				attSpantg.put(HTML.Attribute.ID.toString(), "DATE");
          
				Element spanTag = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), " ", attSpantg);
				spanTag.html("DATE");
				tdG.html(spanTag.toString());

				tdList.add(tdG);

				// Adds the cell to the list for its alignment, or starts that list. If date and
				// logo are both left, for example, the left list becomes [date, logo], which takes
				// two table rows.
				if (partMap
						.containsKey(dateAlignCombo.getSelectedItem().toString())
						&& partMap.get(dateAlignCombo.getSelectedItem()) != null) {
					partMap.get(dateAlignCombo.getSelectedItem()).add(tdG);

				} else {
					partMap.put(dateAlignCombo.getSelectedItem().toString(),
							new ArrayList(Arrays.asList(tdG)));

				}
			}


			if(!source.equals(Messages.getMessage(151851))){
				// A blank title adds nothing, but a title that passes the check is stored and
				// rendered untrimmed.
				if (titleCheckBox.isSelected()
						&& !titleTextField.getText().trim().isEmpty()) {

					headerFooterAttributes.put("TITLE_ALIGN",  titleAlignCombo.getSelectedItem().toString());
					headerFooterAttributes.put("TITLE_VALUE",  titleTextField.getText());
					Attributes attTDtg = new Attributes();
					attTDtg.put(HTML.Attribute.ALIGN.toString(), titleAlignCombo.getSelectedItem().toString());
					Element tdG = new Element(Tag.valueOf(HTML.Tag.TD.toString()), " ", attTDtg);
					Attributes attSpantg = new Attributes();

					Element spanTag = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), " ", attSpantg);
					// jsoup's html(String) parses the text as HTML, so any markup typed into the
					// title becomes markup in the output.
					spanTag.html(titleTextField.getText());

					tdG.html(spanTag.toString());
					tdList.add(tdG);

					if (partMap
							.containsKey(titleAlignCombo.getSelectedItem().toString())
							&& partMap.get(titleAlignCombo.getSelectedItem()) != null) {
						partMap.get(titleAlignCombo.getSelectedItem()).add(tdG);

					} else {
						partMap.put(titleAlignCombo.getSelectedItem().toString(),
								new ArrayList(Arrays.asList(tdG)));

					}

				} 

			}

			// The chosen image is copied into the temp directory under source + "IMAGE.png",
			// replacing any older copy. If the path does not exist, for example because it is
			// already that restored name, the copy is skipped and the img tag still points to that
			// name.
			if (logoCheckBox.isSelected()
					&& !logoTextField.getText().trim().isEmpty()) {

				headerFooterAttributes.put("LOGO_ALIGN", logoAlignCombo.getSelectedItem().toString());
				headerFooterAttributes.put("LOGO_VALUE", logoTextField.getText());

				File logoFileSrc = new File(logoTextField.getText());

				if(logoFileSrc.exists()){

					FileUtils.copyFile(logoFileSrc,
							new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"),source+"IMAGE.png"));
				}

				Attributes attTDtg = new Attributes();
				attTDtg.put(HTML.Attribute.ALIGN.toString(), logoAlignCombo.getSelectedItem().toString());
				Element tdG = new Element(Tag.valueOf(HTML.Tag.TD.toString()), " ", attTDtg);
				Attributes attTagi = new Attributes();
				attTagi.put(HTML.Attribute.SRC.toString(),source+"IMAGE.png");
				attTagi.put(HTML.Attribute.ALIGN.toString(),"middle");
				attTagi.put(HTML.Attribute.WIDTH.toString(),"500");
				attTagi.put(HTML.Attribute.HEIGHT.toString(),"100");

				Element iTag = new Element(Tag.valueOf(HTML.Tag.IMG.toString()), " ", attTagi);
				tdG.html(iTag.toString());

				tdList.add(tdG);

				if (partMap.containsKey(logoAlignCombo.getSelectedItem().toString())
						&& partMap.get(logoAlignCombo.getSelectedItem()) != null) {
					partMap.get(logoAlignCombo.getSelectedItem()).add(tdG);

				} else {
					partMap.put(logoAlignCombo.getSelectedItem().toString(),
							new ArrayList(Arrays.asList(tdG)));

				}

			} 

			// The page cell reads "1 of 1" in two spans with ids page_current and page_count.
			// Parts are added in the order date, title, logo, page, and that order sets their row
			// within a column.
			if (pageCheckBox.isSelected()) {

				headerFooterAttributes.put("PAGENUMBER_ALIGN",  pageAlignCombo.getSelectedItem().toString());
				Attributes attTDtg = new Attributes();
				attTDtg.put(HTML.Attribute.ALIGN.toString(), pageAlignCombo.getSelectedItem().toString());
				Element tdG = new Element(Tag.valueOf(HTML.Tag.TD.toString()), " ", attTDtg);
				tdList.add(tdG);

				Attributes attSpantgC1 = new Attributes();
				attSpantgC1.put(HTML.Attribute.ID.toString(), "page_current");
				Element spanTagC1 = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), " ", attSpantgC1);
				spanTagC1.html("1");

				Attributes attSpantg = new Attributes();
				attSpantg.put(HTML.Attribute.ID.toString(), "page_count");
				Element spanTagC = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), " ", attSpantg);
				spanTagC.html("1");
			
				tdG.html(spanTagC1.toString() + " of "+spanTagC);

				if (partMap
						.containsKey(pageAlignCombo.getSelectedItem().toString())
						&& partMap.get(pageAlignCombo.getSelectedItem()) != null) {
					partMap.get(pageAlignCombo.getSelectedItem()).add(tdG);

				} else {
					partMap.put(pageAlignCombo.getSelectedItem().toString(),
							new ArrayList(Arrays.asList(tdG)));

				}
			}

			// The row count is the longest column list. With two cells on the left and one on the
			// right, two rows are emitted, and the second row gets an empty right cell.
			int columnSize = 3;
			int rowSize = 0;

			for (String key : partMap.keySet()) {

				if (partMap.get(key) != null
						&& partMap.get(key).size() > rowSize) {
					rowSize = partMap.get(key).size();

				}
			}

			// Each generated cell gets the same class, whatever its column.
			for (Element element : tdList) {
				element.attr("class", "column-width-three-column");
			}

			sortMap();

			// Rows are built one at a time across left, center and right by index into alignments.
			// A column with no cell at row r gets an empty td, so every row has three cells.
			for (int r = 0; r < rowSize; r++) {
				outputHTML.append("<" + HTML.Tag.TR + ">");

				for (int c = 0; c < columnSize; c++) {

					if (partMap.containsKey(alignments[c])
							&& partMap.get(alignments[c]).size() > r) {
						outputHTML.append(partMap.get(alignments[c]).get(r));

					} else {
						outputHTML.append("<" + HTML.Tag.TD + ">"
								+ "</" + HTML.Tag.TD + ">");
					}
				}
				outputHTML.append("</" + HTML.Tag.TR + ">");
			}

			outputHTML.append("</" + HTML.Tag.TABLE + ">");
			// The reduced layout adds the disclaimer as a separate single-cell table below the
			// main one.
			if(source.equals(Messages.getMessage(151851))){
				outputHTML.append(getDisclaimerStatement());
			}

			// Replaces everything in the template's body with the generated markup, keeping the
			// template's head.
			bodyTagContent.html(outputHTML.toString());

			// The output file is the temp directory plus "_" + source + ".html", and each save
			// overwrites it.
			File tempFile = new File(PipelineUtil
					.getProperty("APPLICATION_TEMP_DIR")
					+ File.separator
					+ "_"
					+source+".html");

			BufferedWriter wbw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(tempFile),"UTF-8"));
			wbw.write(doc.toString());
			wbw.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(URISyntaxException e){
			e.printStackTrace();
		}


	}

	/**
	 * Returns a table with one centered cell holding a span with message 151927. outputHTML holds
	 * only the opening table tag, which is copied into html before the row.
	 */
	public static StringBuffer getDisclaimerStatement(){
		StringBuffer html = new StringBuffer();
		Attributes attTDtg = new Attributes();
		StringBuffer outputHTML = new StringBuffer();
		attTDtg.put(HTML.Attribute.ALIGN.toString(), alignments[1]);
		List<Element> tdList = new ArrayList<Element>();
		Element tdG = new Element(Tag.valueOf(HTML.Tag.TD.toString()), " ", attTDtg);

		outputHTML.append("<" +HTML.Tag.TABLE + " " + HTML.Attribute.WIDTH + "='100%' >");

		Attributes attSpantg = new Attributes();

		Element spanTag = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), " ", attSpantg);
		spanTag.html(Messages.getMessage(151927));

		tdG.html(spanTag.toString());
		tdList.add(tdG);
	
		html.append(outputHTML);
		html.append("<" + HTML.Tag.TR + ">");
		html.append(tdList.get(0));
		html.append("</" + HTML.Tag.TR + ">");
		html.append("</" + HTML.Tag.TABLE + ">");
		
		return html;
	}

	/**
	 * Returns the live map, so what the caller sees after a save is the map that save rebuilt.
	 */
	public Map<String, String> getHeaderFooterAttributes() {
		return headerFooterAttributes;
	}

	/**
	 * Sorts the keys by their index in alignments, giving left, center, right. A key not found
	 * there gets index -1 and sorts first. The result is rebuilt as a LinkedHashMap so that order
	 * is kept, and it replaces the field.
	 */
	public void sortMap() {

		List<String> mapKeys = new ArrayList<String>(partMap.keySet());
		final List<String> referenceList = new ArrayList<String>(Arrays.asList(alignments));
		Collections.sort(mapKeys, new Comparator<String>() {

			@Override
			public int compare(String a, String b) {
				if (referenceList.indexOf(a) > referenceList.indexOf(b)) {
					return 1;
				} else if (referenceList.indexOf(a) < referenceList.indexOf(b)) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		Map<String, List<Element>> sortedMap = new LinkedHashMap<String, List<Element>>();
		for (String key : mapKeys) {
			sortedMap.put(key, partMap.get(key));
		}
		partMap = sortedMap;
	}

	/**
	 * Combos report both a deselect and a select for each change; either one is enough to enable
	 * Save.
	 */
	class ItemChangeListenerForSaveButton implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			if(!save.isEnabled()){
				save.setEnabled(true);
			}
		}
	}

	/**
	 * Only keyTyped enables Save, so keys that produce no character do not mark the dialog as
	 * changed.
	 */
	class KeyChangeListenerForSaveButton implements KeyListener {

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {

		}

		@Override
		public void keyTyped(KeyEvent e) {
			if(!save.isEnabled()){
				save.setEnabled(true);
			}
		}

	}
	
}
