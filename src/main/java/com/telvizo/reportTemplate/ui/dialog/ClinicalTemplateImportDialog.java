/*
 * Collects a template name and a Word document path in a modal dialog, checks the name, and turns
 * both into a command task that opens the document as a clinical template. The browse button opens
 * a file chooser that shows folders and docx files. Choosing a file fills the read-only path field
 * and, if the name field is blank, fills it with the file name up to its first dot. The import
 * button stays disabled until the path field has text. It is bound through the application
 * framework's action map to importAction. importAction picks the command by the editor's runtime
 * type, closes the dialog and returns the task. The task's post action shows either the command's
 * error or a success message.
 */
package com.telvizo.reportTemplate.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.ui.DocTextEditor;
import com.telvizo.reportTemplate.ui.IHTMLDocEditor;
import com.telvizo.reportTemplate.ui.TemplateHTMLEditor;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;

public class ClinicalTemplateImportDialog extends GPRDialog {

	private static final long serialVersionUID = 1L;
	
	private GPRLabel docxFileSelectLabel;
	/**
	 * Package-private. Within this class the path field is read-only and only
	 * showFileChooserDialog writes to it.
	 */
	JTextField docxFilePathTextField, clinicalTemplateNameText;
	
	GPRButton importButton;
	private GPRButton cancelButton, docxBrowseButton;
	private IHTMLDocEditor editor;
	
	/**
	 * @return the editor
	 */
	public IHTMLDocEditor getEditor() {
		return editor;
	}

	/**
	 * @param editor the editor to set
	 */
	public void setEditor(IHTMLDocEditor editor) {
		this.editor = editor;
	}

	/**
	 * @return the importButton
	 */
	public GPRButton getImportButton() {
		return importButton;
	}

	/**
	 * @param importButton the importButton to set
	 */
	public void setImportButton(GPRButton importButton) {
		this.importButton = importButton;
	}

	/**
	 * @return the cancelButton
	 */
	public GPRButton getCancelButton() {
		return cancelButton;
	}

	/**
	 * @param cancelButton the cancelButton to set
	 */
	public void setCancelButton(GPRButton cancelButton) {
		this.cancelButton = cancelButton;
	}

	/**
	 * @return the docxBrowseButton
	 */
	public GPRButton getDocxBrowseButton() {
		return docxBrowseButton;
	}

	/**
	 * @param docxBrowseButton the docxBrowseButton to set
	 */
	public void setDocxBrowseButton(GPRButton docxBrowseButton) {
		this.docxBrowseButton = docxBrowseButton;
	}

	/**
	 * init must run before createUI, because the layout methods add components that init creates.
	 */
	public ClinicalTemplateImportDialog() {

		super();
		this.setModal(true);
		this.setSize(400, 170);
		this.setLocationRelativeTo(null);
		init();
		this.setResizable(false);

		createUI();
	}

	/**
	 * Builds the components and wires their listeners. The browse button goes through its setter,
	 * so the listeners that call getDocxBrowseButton reach this same instance.
	 */
	public void init() {

		clinicalTemplateNameText = new JTextField(40);
		docxFileSelectLabel = new GPRLabel(Messages.getMessage(151859));
		docxFilePathTextField = new JTextField(150);
		docxFilePathTextField.setEditable(false);
		importButton = new GPRButton(Messages.getMessage(150065));
		importButton.setEnabled(false);
		cancelButton = new GPRButton(Messages.getMessage(150119));
		setDocxBrowseButton(new GPRButton(Messages.getMessage(150098)));
		docxFileSelectLabel = new GPRLabel(Messages.getMessage(151860));
		initListeners();

	}

	private void initListeners() {
		ActionListener browseListener = new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				showFileChooserDialog();
			}
		};

		getDocxBrowseButton().addActionListener(browseListener);

		ActionListener cancelListener = new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				// result is never set to false, so a click from any source closes the dialog.
				boolean result = true;
				if(ae.getSource().equals(getImportButton())){
					
				}
				if(result)
					close();
				
			}
		};

		
		// An insert or attribute change that leaves text enables import. A removal disables it
		// only when the field ends up empty, and a removal that leaves text keeps the current
		// state.
		DocumentListener docxFilePathListerner = new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				if(docxFilePathTextField.getText().length() == 0){
					importButton.setEnabled(false);
				}

			}

			@Override
			public void insertUpdate(DocumentEvent e) {

				if(docxFilePathTextField.getText().length() != 0){
					importButton.setEnabled(true);
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {

				if(docxFilePathTextField.getText().length() != 0){
					importButton.setEnabled(true);
				}

			}
		};

		// The framework builds this ActionMap from this object's @Action methods, so the key
		// "importAction" must match the method name or the button gets no action.
		ApplicationContext app = Application.getInstance().getContext();
		ActionMap actionMap = app.getActionMap(this);
		importButton.setAction(actionMap.get("importAction"));
		// setAction copies the action's own text onto the button, so the label has to be set again
		// after binding.
		importButton.setText(Messages.getMessage(150065));
		cancelButton.addActionListener(cancelListener);
		docxFilePathTextField.getDocument().addDocumentListener(docxFilePathListerner);	
	}

	/**
	 * Returns null when name validation fails or the path is blank; nothing then runs and the
	 * dialog stays open. Otherwise it returns the task for the framework to run.
	 */
	@Action
	public Task importAction() {
		String clinicalTemplateName = clinicalTemplateNameText.getText().trim();
		String docxFilePath = docxFilePathTextField.getText().trim();
		if (checkClinicalTemplateNameValidations(clinicalTemplateName)) {
			if(docxFilePath != null && !docxFilePath.trim().isEmpty()){
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				// These map keys are what the open command reads. The path is trimmed again before
				// it is stored.
				dataMap.put("CLINICAL_TEMPLATE_DOCX_PATH", docxFilePath.trim());
				dataMap.put("clinical_template_name", clinicalTemplateName);
				dataMap.put("ACTION_CMD", Messages.getMessage(151865));
				CommandManager commandManager = MostUsedBeans.getCommandManager();
				CommandTask commandTask = null;
				// DocTextEditor selects openClinicalTemplate and TemplateHTMLEditor selects
				// openHTMLClinicalTemplate.
				if(getEditor() instanceof DocTextEditor){
					commandTask = commandManager.getCommandTask("openClinicalTemplate", dataMap);
				} else if (getEditor() instanceof TemplateHTMLEditor){
					commandTask = commandManager.getCommandTask("openHTMLClinicalTemplate", dataMap);
				}
				// commandTask is assigned on more than one branch, so it is not effectively final.
				// This copy lets the anonymous post action refer to it.
				CommandTask task = commandTask;
				
				task.setPostCommandAction(new PostCommandAction() {
					
					@Override
					public boolean execute() {
						// The command signals failure by putting an ERROR_MSG string in its
						// context. When that key is absent, the import counts as a success.
						Object errorMsg = task.getCommandContext().get("ERROR_MSG");
						if(errorMsg != null){
							String message = (String) errorMsg;
							JOptionPane.showMessageDialog(MainApp.mainFrame, message, Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(null, Messages.getMessage(151867),
									Messages.getMessage(150075),
									JOptionPane.INFORMATION_MESSAGE);
						}
								
						return true;
					}
				});
				// The dialog closes before the task is returned, so it is already gone when the
				// task and its post action run.
				close();
				return task;
			}
			
		}
		
		return null;
		
	}

	/**
	 * Runs four checks in order: not blank, no special characters, allowed length, not already
	 * used. The first check that fails shows its own error dialog and returns false, so one call
	 * shows at most one message. The save-as dialog also calls this method.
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
		// The comparison ignores case. If "Panel1" exists, "panel1" is rejected. The loop scans
		// the whole list even after it finds a match.
		List<String> templateNameList = ClinicalReportTemplateUtil.getTemplateNameList();
		for (String templateName : templateNameList) {
			if(templateName.equalsIgnoreCase(clinicalTemplateName)){
				toContinue = false;
			}
		}

		if(toContinue){
			return true;
		}
			JOptionPane.showMessageDialog(null, Messages.getMessage(151869)+ clinicalTemplateName,
					messageTitle, JOptionPane.ERROR_MESSAGE);
			return false;

	}
	/**
	 * Single-file chooser. Approving it fills the path field, may suggest a name, and enables
	 * import.
	 */
	public void showFileChooserDialog() {
		GPRFileChooserDialog fc = new GPRFileChooserDialog(ClinicalTemplateImportDialog.class.getName());
		fc.setApproveButtonText(Messages.getMessage(150065));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		/*Not Allowing for multi selection*/
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle(Messages.getMessage(151862));
		fc.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {
				return Messages.getMessage(151863);
			}

			@Override
			public boolean accept(File pathname) {
				// Folders are accepted so the user can move through the file system.
				if (pathname.isDirectory())
					return true;
				String fileName = pathname.getName().toString();
				// A file is shown if its name ends with the message-supplied suffix or with
				// "docx". endsWith is case-sensitive, so "A.DOCX" is shown only if the message
				// suffix matches it.
				if (fileName.endsWith(Messages.getMessage(151861))|| fileName.endsWith("docx")) {
					return true;
				}
				else 
					return false;
			}
		});
		int returnValue = fc.showOpenDialog(this);

		if (returnValue == JFileChooser.APPROVE_OPTION) {

			File file = fc.getSelectedFile();
			String path = file.getAbsolutePath();
			docxFilePathTextField.setText(path);
			// A name is suggested only when the field is blank, so a typed name is never
			// overwritten. The name is cut at the first dot: "report.v2.docx" gives "report", and
			// ".docx" gives an empty name, which validation later rejects.
			if(clinicalTemplateNameText.getText().trim().isEmpty()){
				String fileName = file.getName();
				String clinicalTemplateName = fileName.contains(".") ? fileName.substring(0, fileName.indexOf(".")) : fileName;
				clinicalTemplateNameText.setText(clinicalTemplateName);	
			}
			importButton.setEnabled(true);
			
		}
	}

	/**
	 * Two stacked rows. The form row stretches both ways, and the button row sits at the east side
	 * with no fill.
	 */
	public void createUI() {
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		int row = 0;
		contentPane.add(getBrowsePane(), new GridBagConstraints(0, row++, 1, 1,
				1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 5), 0, 0));

	
		
		contentPane.add(getButtonPanel(), new GridBagConstraints(0, row++, 1, 1,
				1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 0, 0));

	}

	/**
	 * Row 0 holds the name label and the name field across columns 1 to 3. Row 1 holds the file
	 * label, the path field across columns 1 to 3 and the browse button in column 4. Each call
	 * builds a new panel but reuses the same field components.
	 */
	public GPRPanel getBrowsePane() {
		GPRPanel browsePanel = new GPRPanel(new GridBagLayout());
		
		GPRLabel clinicalTemplateLabel = new GPRLabel(
				Messages.getMessage(151859) + ":");
		int row = 0;
		browsePanel.add(clinicalTemplateLabel, new GridBagConstraints(0, row, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		
		browsePanel.add(clinicalTemplateNameText, new GridBagConstraints(1, row++, 3, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		browsePanel.add(docxFileSelectLabel, new GridBagConstraints(0, row, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		
		browsePanel.add(docxFilePathTextField, new GridBagConstraints(1, row, 3, 1,
				1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		browsePanel.add(getDocxBrowseButton(), new GridBagConstraints(4, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		return browsePanel;
	}

	
	/**
	 * Import and cancel sit side by side. Each call disables import again; because createUI runs
	 * after init, import starts disabled until the path field gets text.
	 */
	public GPRPanel getButtonPanel(){

		int row = 0;
		GPRPanel buttonPanel = new GPRPanel(
				new GridBagLayout());
		buttonPanel.add(getImportButton(), new GridBagConstraints(0,
				row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));	
		buttonPanel.add(cancelButton, new GridBagConstraints(1, row,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		importButton.setEnabled(false);
		return buttonPanel;

	}
	@Override
	public String getTitle() {
		return Messages.getMessage(151866);
	}
	/**
	 * Writes each message on its own line in a read-only area five rows by seven columns. The
	 * lines follow the set's iteration order. The caret is reset to 0 so the view opens at the
	 * top, and the vertical scroll bar is always shown.
	 */
	public static JScrollPane getTextAreaInScrollPane(Set<String> messageSet) {
		// Create an Scrollable textarea that can hold 7 columns, displays 5
		// rows at a time
		JTextArea messageArea = new JTextArea("", 5, 7);
		messageArea.setEditable(false);
		messageArea.setOpaque(false);
		messageArea.setBorder(new LineBorder(new Color(200, 200, 200), 1));

		for (String message : messageSet) {
			messageArea.append(message.toString());
			messageArea.append("\n");
		}
		messageArea.setCaretPosition(0);
		JScrollPane jScrollPane = new JScrollPane(messageArea);
		jScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jScrollPane.setBorder(null);

		return jScrollPane;
	}
	/**
	 * Only constructs the dialog; nothing in this method makes it visible.
	 */
	public static void main(String[] args) {
		new ClinicalTemplateImportDialog();
	}
}
