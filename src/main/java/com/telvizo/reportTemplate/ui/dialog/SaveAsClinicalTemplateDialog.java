/*
 * Asks for a new clinical template name and saves the current template under it. The Save button
 * is bound through the framework's action map to Save. Save validates the name with
 * ClinicalTemplateImportDialog's static check and builds a CustomNGSTemplate owned by the current
 * user. It then returns the saveClinicalTemplate task after closing the dialog. When that task
 * finishes, its post action runs a second worker, chosen by the editor's runtime type, on the same
 * command context. It then reports the error the worker left in that context or shows a success
 * message.
 */
package com.telvizo.reportTemplate.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.ui.DocTextEditor;
import com.telvizo.reportTemplate.ui.IHTMLDocEditor;
import com.telvizo.reportTemplate.ui.TemplateHTMLEditor;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;

public class SaveAsClinicalTemplateDialog extends GPRDialog {

	private static final long serialVersionUID = 1L;
	
	private GPRLabel clinicalTemplateNameLabel;
	JTextField clinicalTemplateNameText = new JTextField(40);
	
	GPRButton saveButton;
	private IHTMLDocEditor editor;
	private GPRButton cancelButton;
	
	public IHTMLDocEditor getEditor() {
		return editor;
	}

	public void setEditor(IHTMLDocEditor editor) {
		this.editor = editor;
	}

	public GPRButton getSaveButton() {
		return saveButton;
	}

	public void setSaveButton(GPRButton saveButton) {
		this.saveButton = saveButton;
	}

	public GPRButton getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(GPRButton cancelButton) {
		this.cancelButton = cancelButton;
	}

	/**
	 * init must run before createUI, because createUI lays out the field and buttons that init
	 * creates.
	 */
	public SaveAsClinicalTemplateDialog() {
		super();
		clinicalTemplateNameText.setText("");
		this.setModal(true);
		this.setSize(350, 130);
		this.setLocationRelativeTo(null);
		init();
		this.setResizable(false);

		createUI();
	}

	public void init() {

		clinicalTemplateNameText = new JTextField(40);
		clinicalTemplateNameLabel = new GPRLabel(Messages.getMessage(151859));
		saveButton = new GPRButton(Messages.getMessage("SAVE"));
		saveButton.setEnabled(true);
		cancelButton = new GPRButton(Messages.getMessage(150119));
		initListeners();

	}

	private void initListeners() {
		

		// Closes only when the event comes from the cancel button itself.
		ActionListener cancelListener = new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				if(ae.getSource().equals(getCancelButton())){
					close();
				}
				
			}
		};

		
		ApplicationContext app = Application.getInstance().getContext();
		ActionMap actionMap = app.getActionMap(this);
		// The key must match the method name exactly, capital S included, or the button gets no
		// action.
		saveButton.setAction(actionMap.get("Save"));
		cancelButton.addActionListener(cancelListener);
	}

	/**
	 * Returns null when validation fails, so nothing runs and the dialog stays open. Otherwise it
	 * returns the save task for the framework to run.
	 */
	@Action
	public Task Save() {
		String clinicalTemplateName = clinicalTemplateNameText.getText().trim();
		// The field is emptied whether or not validation passes, so a rejected name must be typed
		// again.
		clinicalTemplateNameText.setText("");
		// Calls the import dialog's copy of the check, not the one in this class.
		if (ClinicalTemplateImportDialog.checkClinicalTemplateNameValidations(clinicalTemplateName)) {
			CustomNGSTemplate template = new CustomNGSTemplate();
			template.setName(clinicalTemplateName);
			template.setCreateTime(new Date());
			// The last-modified time starts equal to the creation time.
			template.setLastModifiedTime(template.getCreateTime());
			template.setOwnerID(
					MostUsedBeans.getUserInfo().getUserName());
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			// The template goes under a message-supplied key. The flag and ACTION_CMD tell the
			// save command that the call comes from save-as.
			dataMap.put(Messages.getMessage(151845), template);
			dataMap.put("ACTION_CMD", "SAVE_AS_CLINICAL_TEMPLATE_DLG");
			dataMap.put("IS_SAVE_AS_CLINICAL_TEMPLATE", true);
			CommandTask task = MostUsedBeans.getCommandManager().getCommandTask("saveClinicalTemplate", dataMap);
			task.setPostCommandAction(new PostCommandAction() {
				
				@Override
				public boolean execute() {
					// This context belongs to the finished save task. The worker reuses it, so it
					// sees what the save stored, and ERROR_MSG is read from it afterwards.
					CommandContext commandContext = task.getCommandContext();
					CommandManager commandManager = MostUsedBeans
							.getCommandManager();
					// This local shadows the outer task; the outer task's context was captured on
					// the line above.
					CommandTask task = null;
					// DocTextEditor selects TASK_SAVE_CLINICAL_TEMPLATE_WORKER and
					// TemplateHTMLEditor selects TASK_HTMLEDITOR_SAVE_TEMPLATE_WORKER.
					if(getEditor() instanceof DocTextEditor){
						task = commandManager
								.getCommandTask("TASK_SAVE_CLINICAL_TEMPLATE_WORKER",
										commandContext);	
					} else if(getEditor() instanceof TemplateHTMLEditor){
						task = commandManager
								.getCommandTask("TASK_HTMLEDITOR_SAVE_TEMPLATE_WORKER",
										commandContext);
					}
					// run() executes the worker on the calling thread, inside this post action, so
					// the ERROR_MSG check below sees its result.
					task.run();
					Object errorMsg = commandContext.get("ERROR_MSG");
					if(errorMsg != null){
						String message = (String) errorMsg;
						JOptionPane.showMessageDialog(MainApp.mainFrame, message, Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(null, Messages.getMessage(151884),
								Messages.getMessage(150075),
								JOptionPane.INFORMATION_MESSAGE);
					}
							
					return true;
				}
			});
			// The dialog is closed before the task is returned, so the save and its post action
			// run after the dialog is gone.
			close();
			return task;
		}
		return null;
		
	}

	/**
	 * Same four checks as ClinicalTemplateImportDialog's version: not blank, no special
	 * characters, allowed length, no case-insensitive duplicate. The first check that fails shows
	 * an error and returns false.
	 */
	public static boolean checkClinicalTemplateNameValidations(
			String clinicalTemplateName) {
		String messageTitle = Messages.getMessage(150198);
		if (clinicalTemplateName == null || (clinicalTemplateName.trim().isEmpty())) {
			JOptionPane.showMessageDialog(null, Messages.getMessage(151864), messageTitle,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (GenePanelUtility.checkSpecialCharsInName(clinicalTemplateName)) {
			String message = GenePanelUtility.getSpeacialCharsInName(clinicalTemplateName);
			JOptionPane.showMessageDialog(null,
					Messages.getMessage(151870)+ message,
					messageTitle, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (GenePanelUtility.checkForIncorrectLengthOfName(clinicalTemplateName)) {
			JOptionPane.showMessageDialog(null, Messages.applyPattern(151868, new Object[]{ReportTemplateKeys.DEFAULT_NAME_LENGTH}),
					messageTitle, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		boolean toContinue = true;
		List<String> templateNameList = ClinicalReportTemplateUtil.getTemplateNameList();
		for (String templateName : templateNameList) {
			if(templateName.equalsIgnoreCase(clinicalTemplateName)){
				toContinue = false;
			}
		}

		if(toContinue){
			return true;
		}
			JOptionPane.showMessageDialog(null,Messages.getMessage(151869)+ clinicalTemplateName,
					messageTitle, JOptionPane.ERROR_MESSAGE);
			return false;

	}

	/**
	 * The name row stretches both ways, and the button row fills only horizontally.
	 */
	public void createUI() {
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		int row = 0;
		contentPane.add(getBrowsePane(), new GridBagConstraints(0, row++, 1, 1,
				1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 5), 0, 0));

		contentPane.add(getButtonPanel(), new GridBagConstraints(0, row++, 1, 1,
				1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 5), 0, 0));

	}

	public GPRPanel getBrowsePane() {
		GPRPanel browsePanel = new GPRPanel(new GridBagLayout());
		GPRLabel clinicalTemplateLabel = new GPRLabel(Messages.getMessage(151859) + ":");
		int row = 0;
		
		browsePanel.add(clinicalTemplateLabel, new GridBagConstraints(0, row, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		
		browsePanel.add(clinicalTemplateNameText, new GridBagConstraints(1, row++, 3, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		return browsePanel;
	}

	
	/**
	 * The buttons are right-aligned, save before cancel. Each call enables save again.
	 */
	public GPRPanel getButtonPanel(){
		GPRPanel buttonPanel = new GPRPanel(
				new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(getSaveButton());	
		buttonPanel.add(cancelButton);
		saveButton.setEnabled(true);
		return buttonPanel;

	}
	@Override
	public String getTitle() {
		return Messages.getMessage(151885);
	}
}
