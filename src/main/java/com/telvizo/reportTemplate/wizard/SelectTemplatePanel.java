/*
 * Builds the first wizard page, where the user picks a report template from a combo box and fills
 * one text field per user-editable template attribute. Choosing a template rebuilds the field grid
 * and reads the template's VARIANT_TABLE and VARIANT_DESCRIPTION_TABLE flags. When the page closes
 * through the NEXT button, a page listener maps each attribute name to its trimmed text. It then
 * opens the template document in a parser held statically on the page, substitutes the values and
 * optionally fills the variant tables. The helper, frame and parser are static, so later pages see
 * what this page set.
 */
package com.telvizo.reportTemplate.wizard;

import com.telvizo.genepanel.entities.IClinicalReportHelper;
import com.telvizo.genepanel.ui.dialog.GPRFrame;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonListener;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

@SuppressWarnings("unchecked")
public class SelectTemplatePanel extends ReportTemplateWizardPage {
	private static final long			serialVersionUID		= 7631984113971199626L;
	private JPanel						panel;
	private JPanel						templateParamPanel;
	private PageListener				pageListener;
	private JComboBox					templateComboBox;
	private JLabel[]					labels;
	private JTextField[]				textFields;
	protected boolean					generateVariantTable;
	protected boolean					generateDescriptionTable;

	/**
	 * Stores the helper and frame in static fields of the base page, so every page shares them and
	 * a later construction replaces them. The parameter panel is created here so
	 * updateTemplateParamPanel can fill it before createUI wraps it in the scroll pane.
	 */
	public SelectTemplatePanel(String title, final IClinicalReportHelper tct, final GPRFrame tf) {
		super(title);
		ReportTemplateWizardPage.tct = tct;
		ReportTemplateWizardPage.triageFrame = tf;
		templateParamPanel = new JPanel(new GridBagLayout());
	}

	@Override
	public boolean showBannerPane() {
		return false;
	}

	@Override
	public JComponent createWizardContent() {
		// The content is built only on the first call, so later calls keep the typed values and
		// never add a second page listener.
		if(panel == null) {
			createUI();
		}
		return panel;
	}

	private JPanel createUI() {
		panel = new JPanel(new GridBagLayout());
		// component north panel						
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new GridBagLayout());

		// label panel
		northPanel.add(new JLabel(com.telvizo.genepanel.utility.Messages.getMessage(151891) + " : ", SwingConstants.TRAILING), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));

		// combo box panel
		List<CustomNGSTemplate> templatesList = ClinicalReportTemplateUtil.getTemplatesList();
		// The combo box is filled once, when the content is built; its first entry is the initial
		// selection, whose fields are built below.
		templateComboBox = new JComboBox(templatesList.toArray());
		northPanel.add(templateComboBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		templateComboBox.addItemListener(new TemplateChooserListener());

		updateTemplateParamPanel();

		panel.add(northPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		//center panel
		JScrollPane scrollPane = new JScrollPane(templateParamPanel);
		panel.add(new JLabel(com.telvizo.genepanel.utility.Messages.getMessage(151883)), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(scrollPane, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

		setupPageListener();

		return panel;
	}

	private void setupPageListener() {
		if(pageListener == null) {
			// page listener
			pageListener = new PageListener() {
				@Override
				public void pageEventFired(PageEvent pageEvent) {
					// Acts only when the page closes because of the button named NEXT; closing by
					// any other button leaves the parser unchanged.
					if(pageEvent.getID() == PageEvent.PAGE_CLOSING && pageEvent.getSource() instanceof JButton && ((JButton) pageEvent.getSource()).getName().equals("NEXT")) {
						// collect information entered by user
						HashMap<String, String> paramValuesMap = new HashMap<String, String>();
						// userFields and textFields share indices because both come from the same
						// loop; an attribute listed twice keeps its last field's value, and an
						// empty field maps to an empty string.
						for(int i = 0; i < userFields.size(); i++) {
							paramValuesMap.put(userFields.get(i).trim(), textFields[i].getText().trim());
						}
						// A new parser is opened from the selected template's document on each
						// NEXT and kept statically for the later pages.
						SelectTemplatePanel.parser = new DOMParse(ClinicalReportTemplateUtil.getTemplateDocPath(clinicalTemplate));
						SelectTemplatePanel.parser.replaceAttributes(paramValuesMap);

						if(generateVariantTable) {
							SelectTemplatePanel.parser.replaceVariantTable(tct.getVariantEntries(columnsToWrite), columnsToWrite, null);
						}
						if(generateDescriptionTable) {
							SelectTemplatePanel.parser.replaceVariantDescriptionTable(tct.getVariantDescription(true), null);
						}
					}
				}
			};
			this.listenerList.add(PageListener.class, pageListener);
		}
	}

	private void updateTemplateParamPanel() {
		// One selection change can produce more than one item event; when the selection already
		// equals the current template, the fields and their typed text are kept.
		if(clinicalTemplate != null && clinicalTemplate.equals(templateComboBox.getSelectedItem())) {
			return;
		}
		templateParamPanel.removeAll();
		clinicalTemplate = (CustomNGSTemplate) templateComboBox.getSelectedItem();

		// The lists are recreated before the populate calls so nothing from the previous template
		// carries over; their size sets how many label and field rows follow.
		userFields = new ArrayList<String>();
		freeCommentFields = new ArrayList<String>();
		populateMarkedAttributes();
		populateColumnsToWrite();

		int sizeParam = userFields.size();
		labels = new JLabel[sizeParam];
		textFields = new JTextField[sizeParam];
		String text = "";

		for(int i = 0; i < labels.length; i++) {
			text = userFields.get(i);
			// label
			labels[i] = new JLabel(text + ":", SwingConstants.TRAILING);
			templateParamPanel.add(labels[i], new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));

			textFields[i] = new JTextField(40);
			
			// text field
			labels[i].setLabelFor(textFields[i]);
			templateParamPanel.add(textFields[i], new GridBagConstraints(1, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));
		}

		templateParamPanel.setOpaque(true);
		// The components were replaced on a panel that may already be showing, so it is laid out
		// and repainted again.
		templateParamPanel.validate();
		templateParamPanel.repaint();

		// set if variant table to be generated
		Object vTableValue = clinicalTemplate.getParamMap().get("VARIANT_TABLE");
		if(vTableValue != null) {
			generateVariantTable = Boolean.valueOf(vTableValue.toString());
		} else {
			generateVariantTable = false;
		}

		// set if description table to be generated
		vTableValue = clinicalTemplate.getParamMap().get("VARIANT_DESCRIPTION_TABLE");
		if(vTableValue != null) {
			generateDescriptionTable = Boolean.valueOf(vTableValue.toString());
		} else {
			generateDescriptionTable = false;
		}
	}

	@Override
	public void setupWizardButtons() {
		fireButtonEvent(ButtonEvent.HIDE_BUTTON, "BACK");
		fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");
		fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");

		fireButtonEvent(ButtonEvent.HIDE_BUTTON, "CANCEL");
		// align the button panel of the current page to the trailing edge
		ButtonListener[] listeners = this.getListeners(ButtonListener.class);
		for(ButtonListener buttonListener : listeners) {
			if(buttonListener instanceof ButtonPanel) {
				((ButtonPanel) buttonListener).setLayout(new FlowLayout(FlowLayout.TRAILING));
				break;
			}
		}
	}

	@Override
	protected boolean validateInput() {
		return true;
	}

	class TemplateChooserListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent itemEvent) {
			if(itemEvent.getSource().equals(templateComboBox))
				updateTemplateParamPanel();
		}
	}

}
