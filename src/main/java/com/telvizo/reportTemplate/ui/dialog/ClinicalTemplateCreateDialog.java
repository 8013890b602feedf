/*
 * Asks for a name for a new custom NGS template and, if the name passes validation, hands back a
 * template object carrying it. The constructors only store the optional source template and the
 * mode. view builds the new template with a time-based id, owner and timestamps, and copies
 * parameters from the stored method named like the source template when one was given. It then
 * lays out the form and shows it. Save runs chkSaveMethod and closes only on success, while Cancel
 * and the window close button set the template to null, so getClinicalTemplate tells the caller
 * whether a name was accepted.
 */
package com.telvizo.reportTemplate.ui.dialog;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.cgh.ui.components.GPRIcon;
import com.telvizo.cgh.ui.components.GPROverlayable;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.jidesoft.swing.OverlayRadioButton;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class ClinicalTemplateCreateDialog extends GPRDialog{
	
	/**
	 * Add Serial Version UID
	 */
	private static final long serialVersionUID = -476755448609827813L;
	
	/**
	 * Created in view and set to null on cancel or window close; stays null if view is never
	 * called.
	 */
	protected CustomNGSTemplate  clinicalTemplate = null;
	
	/**
	 * When non-null, view copies the parameter map of the stored method bearing this template's
	 * name into the new template.
	 */
	protected CustomNGSTemplate oldClinicalTemplate;
	
	/**
	 * Only selects the dialog title in view.
	 */
	private boolean bSaveAsNewMethod = false;

	GPRPanel newMethodPanel = new GPRPanel(new GridBagLayout());
	GPRPanel savecancelBtnPanel = new GPRPanel();
	
	GPRLabel label = new GPRLabel(Messages.getMessage(150193) + ":");
	JTextField nameField = new JTextField();
	
	// Creates a radio button and radio overlayable used for Halo mode
	GPROverlayable haloRadioOverlay = new GPROverlayable(new OverlayRadioButton(
			Messages.getMessage(150194), true), 0, "");

	ButtonGroup group = new ButtonGroup();

	/**
	 * The cast holds because the overlay was built around an OverlayRadioButton just above.
	 */
	final OverlayRadioButton haloRadio = (OverlayRadioButton) haloRadioOverlay
			.getActualComponent();
		
	public ClinicalTemplateCreateDialog() {
		super();
		bSaveAsNewMethod = false;
	}
	
	public ClinicalTemplateCreateDialog(CustomNGSTemplate oldClinicalTemplate, boolean bSaveAsNewMethod) {
		super();
		this.oldClinicalTemplate = oldClinicalTemplate;
		this.bSaveAsNewMethod = bSaveAsNewMethod;
	}
	
	/**
	 * Must run after view, since it writes the accepted name into clinicalTemplate. Checks run in
	 * order: empty, special characters, length, then an existing method with the same name; the
	 * first failure shows its message and returns false.
	 */
	public boolean chkSaveMethod()
	{
		String title= Messages.getMessage(150198);
		// The trimmed text is written back to the field, so the user sees and saves the name
		// without surrounding spaces.
		nameField.setText(nameField.getText().trim());

		if(nameField.getText()==null ||nameField.getText().trim().isEmpty())
    	 {
			 JOptionPane.showMessageDialog(null, Messages.getMessage(150200),title, JOptionPane.ERROR_MESSAGE);
			 return false;
    	 }
		

		if (GenePanelUtility.checkSpecialCharsInName(nameField.getText())) {
			String temp = GenePanelUtility
					.getSpeacialCharsInName(nameField.getText());
			JOptionPane
					.showMessageDialog(
							null,
							Messages
									.getMessage(150698)
									+ temp, title,
							JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		else if (GenePanelUtility.checkForIncorrectLengthOfName(nameField
				.getText())) {
			JOptionPane
					.showMessageDialog(
							null,
							Messages.applyPattern(
									150703,
									new Object[] { ReportTemplateKeys.DEFAULT_NAME_LENGTH }),
							title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Any stored method with this name blocks the save; it is found by a column lookup keyed
		// by a localized column name.
		IGPREntityDao entityDao = MostUsedBeans.getIgprFactoryInstance()
				.getGPREntityDao("AnalysisMethodDao");
		
		Map<String,String> rptTempNameForUpdate=new HashMap<String,String>();
		rptTempNameForUpdate.put(Messages.getMessage(150159),nameField.getText());
		
		
		@SuppressWarnings("unchecked")
		ArrayList<AnalysisMethod> methodsWithName = (ArrayList<AnalysisMethod>) entityDao
				.getEntityByColumn(rptTempNameForUpdate);
		
		if ((methodsWithName != null) && (methodsWithName.isEmpty() == false)) {
						
				JOptionPane
						.showMessageDialog(
								null,
								Messages.getMessage(150199)
										+ nameField.getText(), title,
								JOptionPane.ERROR_MESSAGE);
				// Focus returns to the name field so the user can correct it.
				nameField.requestFocus(true);
				return false;
		}
		
		clinicalTemplate.setName(nameField.getText());
		
		return true;
	}
	
	public CustomNGSTemplate getClinicalTemplate() {
		return clinicalTemplate;
	}
	
	public void view() {
		
		
		// The single halo option is selected but hidden, along with its panel, so the dialog shows
		// only the name row.
		group.add(haloRadio);
		haloRadio.setSelected(true);
		haloRadio.setVisible(false);
		
		this.setResizable(false);
		
		JPanel haloPanel = new JPanel(new FlowLayout());

		haloPanel.add(haloRadioOverlay);
		haloPanel.setVisible(false);
		haloPanel.setOpaque(false);
		
		
		clinicalTemplate = new CustomNGSTemplate();
		// The id is AnalysisMethod followed by the current time in milliseconds.
		clinicalTemplate.setId("AnalysisMethod" +
				new Date().getTime());
		
		if (oldClinicalTemplate != null) {
			IGPREntityDao entityDao = MostUsedBeans.getIgprFactoryInstance()
					.getGPREntityDao("AnalysisMethodDao");
		
			Map<String,String> rptTempNameForUpdate=new HashMap<String,String>();
			rptTempNameForUpdate.put(Messages.getMessage(150159),oldClinicalTemplate.getName());
		
		
			@SuppressWarnings("unchecked")
			ArrayList<AnalysisMethod> methodsWithName = (ArrayList<AnalysisMethod>) entityDao
					.getEntityByColumn(rptTempNameForUpdate);
		
			// get(0) needs at least one stored method with the old name; an empty result throws
			// here.
			clinicalTemplate.setParamMap(methodsWithName.get(0).getParamMap());
		}
		clinicalTemplate.setCreateTime(new Date());
		clinicalTemplate.setLastModifiedTime(new Date());
		
		UserInfo user = MostUsedBeans.getUserInfo();
		clinicalTemplate.setOwnerID(user.getId());		
		
		newMethodPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						10, 10, 10, 0), 0, 0));
		newMethodPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
						10, 2, 10, 10), 0, 0));
		newMethodPanel.add(haloPanel, new GridBagConstraints(0, 1, 2, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		// Save mode is always requested here, so the save button keeps the OK text set after the
		// action binding.
		savecancelBtnPanel = getSaveCancelButtonPanel(true);
		
		this.setLayout(new GridBagLayout());
		this.setIconImage(new ImageIcon(GPRIcon.class
				.getResource(Messages.getMessage(150315)))
				.getImage());
		if (bSaveAsNewMethod)
			this.setTitle(Messages.getMessage(150567));
		else
			this.setTitle(Messages.getMessage(150566));

		Dimension dimension = new Dimension(400, 150);
		this.setPreferredSize(dimension);
		this.setSize(dimension);

		this.add(newMethodPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
						0, 0, 0, 0), 0, 0));

		this.add(savecancelBtnPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		this.setLocationRelativeTo(null);
		
		// Closing from the title bar is treated as a cancel by clearing the template.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				clinicalTemplate=null;
			}
		});
		this.setVisible(true);			
		
	}
	
	protected GPRPanel getSaveCancelButtonPanel(boolean saveMode) {
		GPRPanel buttonPanel = new GPRPanel(new FlowLayout(FlowLayout.TRAILING,
				10, 10));
		GPRButton saveBtn = new GPRButton(
				Messages.getMessage(150113));
		GPRButton cancelBtn = new GPRButton(
				Messages.getMessage(150119));
		
        // Actions are looked up by method name in the application framework's action map for this
        // dialog, so renaming Save_Method or Cancel breaks the button binding.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);
        
        saveBtn.setAction(actionMap.get("Save_Method"));
        cancelBtn.setAction(actionMap.get("Cancel"));
        
        // Text is set after setAction because binding an action replaces the button's text with
        // the action's own.
        saveBtn.setText(Messages.getMessage(150071));
        cancelBtn.setText(Messages.getMessage(150119));
        
		// Non-save mode relabels the save button and gives it a different action command while
		// keeping the Save_Method action.
		if (saveMode == false) {
			saveBtn.setText(Messages
					.getMessage(150144));
			saveBtn.setActionCommand(Messages
					.getMessage(150133));
			saveBtn.setEnabled(true);
		}
		
		buttonPanel.add(saveBtn);
		buttonPanel.add(cancelBtn);

		return buttonPanel;
	}
	
	/**
	 * Returns null, so no background task runs; when validation fails the dialog stays open and
	 * the template is left intact.
	 */
	@Action
	public Task Save_Method() {
		
		boolean result=chkSaveMethod();
		if(!result) {
			return null;
		}
		dispose();
		return null;
	}
	
	/**
	 * Clears the template before closing so getClinicalTemplate reports the cancel.
	 */
	@Action
	public Task Cancel() {
		clinicalTemplate=null;
		dispose();
		return null;
	}

	public GPRDialog getDialog() {
		return this;
	}

	/**
	 * Left empty; the dialog is built in view instead.
	 */
	public void init() {

	}
	
	
}
