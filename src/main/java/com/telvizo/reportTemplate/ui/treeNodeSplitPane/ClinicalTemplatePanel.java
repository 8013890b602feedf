/*
 * A divider-view panel whose header buttons drive work on clinical report templates: `init` binds
 * each button to one of this object's `@Action` methods, and those methods build a context map
 * that the command manager turns into a task. The inherited dirty flag is the shared state. Every
 * change to it goes through `setbPageDirty`, which re-enables or disables the buttons.
 * `refresh(Context)` switches the "Save As" button's label between Save As and Save after an
 * import or a save, and `Save_As`, `Cancel` and `deleteTempReportFile` branch on that label.
 * `setButtons` and `setEditorView` must be called before `init`, because `init` and
 * `setButtonState` iterate the button list.
 */
package com.telvizo.reportTemplate.ui.treeNodeSplitPane;

import com.telvizo.auth.utility.AuthUtility;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.framework.component.IRightPaneLeftPaneContainer;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.ui.dividerPane.DividerViewPanel;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.ui.DocTextEditor;
import com.telvizo.reportTemplate.ui.IHTMLDocEditor;
import com.telvizo.reportTemplate.ui.TemplateHTMLEditor;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;

import javax.swing.ActionMap;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.chain.Context;
import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class ClinicalTemplatePanel extends DividerViewPanel implements IRightPaneLeftPaneContainer {

	private static final long serialVersionUID = 5376559642803215512L;

	private List<GPRButton> buttons;
	private IHTMLDocEditor editorView = null;
	CommandManager cmdMgr = null;
	/**
	 * Each constructor call overwrites this with the newest instance.
	 */
	private static ClinicalTemplatePanel singletonClinicalTemplatePanel;



	@Override
	public boolean isbPageDirty() {
		return this.isDirty();
	}

	@Override
	public void setbPageDirty(boolean bPageDirty) {
		// Buttons are updated before the flag is stored, so button state and flag change together.
		setButtonState(bPageDirty);
		this.setDirty(bPageDirty);
	}

	/**
	 * The three-argument form delegates here with a null icon; both forms register the instance as
	 * the singleton.
	 */
	private ClinicalTemplatePanel(String strLeftViewComponent,
			String strRightViewComponent, String strMainbarComponent, String icon) {
		super(strLeftViewComponent, strRightViewComponent, strMainbarComponent,icon);
		singletonClinicalTemplatePanel = this;
	}

	private ClinicalTemplatePanel(String strLeftViewComponent,
			String strRightViewComponent, String strMainbarComponent) {
		this(strLeftViewComponent, strRightViewComponent, strMainbarComponent,null);

	}

	public List<GPRButton> getButtons() {
		return buttons;
	}

	public void setButtons(List<GPRButton> buttons) {
		this.buttons = buttons;
	}

	public IHTMLDocEditor getEditorView() {
		return editorView;
	}

	public void setEditorView(IHTMLDocEditor editorView) {
		this.editorView = editorView;
	}

	/**
	 * For example, `isDirty` = true enables Save, Save As and Cancel and disables Import and
	 * Delete; false does the opposite. Save is matched ignoring case, while Cancel and Save As
	 * need an exact match.
	 */
	public void setButtonState(boolean isDirty){
		for(int i =0; i< buttons.size(); i++){
			String strBtnName = buttons.get(i).getText().trim();

			// Save, Save As and Cancel follow the dirty state; all other buttons the opposite.
			if(strBtnName.equalsIgnoreCase(Messages.getMessage("SAVE"))){
				buttons.get(i).setEnabled(isDirty);
			}else if(strBtnName.equals(Messages.getMessage("CANCEL"))){
				buttons.get(i).setEnabled(isDirty);
			}else if(strBtnName.equals(Messages.getMessage("SAVE_AS"))){
				buttons.get(i).setEnabled(isDirty);
			}else {
				buttons.get(i).setEnabled(!isDirty);
			}

			// This runs after the chain above, so Preview ends up enabled in both states.
			if(strBtnName.equalsIgnoreCase(Messages.getMessage("PREVIEW"))){
				buttons.get(i).setEnabled(true);
			}
		}
	}
	@Override
	public void init() {
		super.init();
		// The command manager is fetched only here, so the action methods below need `init` to
		// have run first.
		cmdMgr = MostUsedBeans.getCommandManager();
		GPRPanel menuBar = this.getHeader();
		// The action map holds this object's `@Action` methods keyed by name, so entries of
		// `strActionCmd` must name those methods.
		ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);
		int i=0;
		for( i = 0; i< buttons.size(); i++){
			String strBtnName = buttons.get(i).getText().trim();
			int iindex = 0;
			// A button matches by position: the index where its label appears in `strAction`
			// selects the action name at the same index in `strActionCmd`.
			for(iindex = 0 ; iindex< strAction.length; iindex++){

				if(strBtnName.equals(strAction[iindex])){
					// Save, Save As, Cancel and Delete start disabled; the final
					// `setbPageDirty(false)` below re-enables Delete.
					if (strBtnName.equals(Messages.getMessage("SAVE_AS"))
							|| strBtnName.equals(Messages.getMessage("SAVE"))
							|| strBtnName.equals(Messages
									.getMessage("CANCEL"))
							|| strBtnName.equals(Messages
									.getMessage("DELETE"))) {
						// For action Like save and cancel; enable them
						// lazily.
						if ((editorView instanceof TemplateHTMLEditor)
								&& strBtnName.equals(Messages
										.getMessage("SAVE_AS"))) {
							// With the HTML editor, hovering over Save As queues
							// `replaceElementName` on the JavaFX application thread, so it usually
							// runs before the click starts the save.
							buttons.get(i).addMouseListener(new MouseAdapter(){
								@Override
								public void mouseEntered(MouseEvent e) {

									Platform.runLater(new Runnable(){
										@Override
										public void run() {
											editorView.replaceElementName();

										}

									});
								};
							});
						}

						buttons.get(i).setAction(actionMap.get(strActionCmd[iindex]));
						buttons.get(i).setEnabled(false);
					} else
						buttons.get(i).setAction(actionMap.get(strActionCmd[iindex]));
					// Only buttons whose label matched an entry are added to the header bar.
					menuBar.add(buttons.get(i));
					// `setAction` copies the action's name onto the button, so the original label
					// is put back.
					buttons.get(i).setText(strBtnName);
					break;

				}
			}

			// Mnemonics are set for every button, matched or not; Save has none, and Save As takes
			// S.
			if(strBtnName.equals(Messages.getMessage("IMPORT"))){
				buttons.get(i).setMnemonic(KeyEvent.VK_I);
			}else if(strBtnName.equals(Messages.getMessage("SAVE_AS"))){
				buttons.get(i).setMnemonic(KeyEvent.VK_S);
			}else if(strBtnName.equals(Messages.getMessage("CANCEL"))){
				buttons.get(i).setMnemonic(KeyEvent.VK_C);
			}else if(strBtnName.equals(Messages.getMessage("PREVIEW"))){
				buttons.get(i).setMnemonic(KeyEvent.VK_P);
			}else if(strBtnName.equals(Messages.getMessage("DELETE"))){
				buttons.get(i).setMnemonic(KeyEvent.VK_D);
			}
		}
		// Applies the clean state: Save, Save As and Cancel are disabled, and Import, Delete and
		// the others are enabled.
		setbPageDirty(false);
	}

	public void enableDisableButton(String buttonText, Boolean state){
	}

	@Override
	public void refresh(Context context) {
		super.refresh(context);

		// Flags are compared through `toString`, so either a Boolean true or the string "true"
		// triggers a branch.
		Object imported = context.get("IS_IMPORT_TEMPALTE_CMD");
		Object isSaved = context.get("IS_TMPLATE_SAVED");

		// After an import, Save As is relabeled Save so the next click saves in place.
		// `setbPageDirty(true)` then recomputes all buttons, which disables Import again.
		if(imported!=null && imported.toString().equalsIgnoreCase("true")){
			for(GPRButton btn : getButtons()){
				if(btn.getText().trim().equalsIgnoreCase(Messages.getMessage("IMPORT"))){
					btn.setEnabled(false);
				}else if(btn.getText().trim().equalsIgnoreCase(Messages.getMessage("SAVE_AS"))){
					btn.setText(Messages.getMessage("SAVE"));
					btn.setEnabled(true);
				}else if(btn.getText().trim().equalsIgnoreCase(Messages.getMessage("SAVE"))){
					btn.setEnabled(true);
				}else if(btn.getText().trim().equalsIgnoreCase(Messages.getMessage("CANCEL"))){
					btn.setEnabled(true);
				}
			}
			this.setbPageDirty(true);
		}else if(isSaved!=null && isSaved.toString().equalsIgnoreCase("true")){
			for(GPRButton btn : getButtons()){
				if(btn.getText().trim().equalsIgnoreCase(Messages.getMessage("SAVE"))){
					btn.setText(Messages.getMessage("SAVE_AS"));
				}
			}
			this.setbPageDirty(false);
		}
	}

	public void callSaveOnDirty(){

		  // Only reports an error dialog; nothing is saved here.
		  JOptionPane.showMessageDialog(MainApp.mainFrame, Messages
				  .getMessage(150728),
				  Messages.getMessage(150198),
				  JOptionPane.ERROR_MESSAGE);

	}

	//Event listener for import button
	@Action
	public Task Import() {
		System.out.println("import selected");
		// Returns null while there are unsaved changes, so no import task starts.
		if(isbPageDirty()){
			JOptionPane.showMessageDialog(null, Messages.getMessage(150508),
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		GPRClinicalTemplateTreeView.logger.debug("In task ImportClinicalTemplate()");

		Map<String, Object> context = new HashMap<String, Object>();

		return cmdMgr.getCommandTask("OPEN_CLINICAL_TEMPLATE_IMPORT_DLG",context);
	}

	//Event listener for Cancel button

	@Action
	public Task Cancel() {
		// The temp file is deleted before the relabel below, because `deleteTempReportFile` acts
		// only while a button still reads Save.
		deleteTempReportFile();
		Map<String, Object> context = new HashMap<String, Object>();
		// `GPRClinicalTemplateDisplayView.refresh` reads this flag and redisplays the selected
		// template.
		context.put("IS_CANCEL_ACTION", true);
		CommandTask task = cmdMgr.getCommandTask("reloadClinicalTemplate",context);
		for (GPRButton btn : getButtons()) {
			if (btn.getText().trim().equalsIgnoreCase(Messages.getMessage("SAVE"))) {
				btn.setText(Messages.getMessage("SAVE_AS"));
			}
		}
		this.setbPageDirty(false);
		return task;
	}
	//Event listener for Save As button
	@Action
	public Task Save_As() {

		// The editor is taken from the right pane's button panel, but the save command is chosen
		// from `this.editorView`.
		IHTMLDocEditor docEditor = ((GPRClinicalTemplateDisplayView)rightComponent).getEditorButtonPanel().getEditorView();
		// The first button labeled Save or Save As decides the branch, and either branch returns
		// at once.
		for(GPRButton btn : getButtons()){
			if(btn.getText().trim().equalsIgnoreCase(Messages.getMessage("SAVE"))){
			if(!AuthUtility.isValidUser()) return null;
			//First delete temporary report file from location : APPLICATION_TEMP_DIR
			deleteTempReportFile();
			//Save Clicked
			Map<String, Object> context = new HashMap<String, Object>();
			// The selected template goes under the key from message 151845, the same key
			// `GPRClinicalTemplateDisplayView.refresh` reads.
			CustomNGSTemplate clinicalTemplate = (CustomNGSTemplate) leftComponent.getSelectedEntity();
			if(clinicalTemplate!= null){

				clinicalTemplate.setLastModifiedTime(new Date());
				clinicalTemplate.setOwnerID(MostUsedBeans.getUserInfo().getUserName());
				context.put(Messages.getMessage(151845), clinicalTemplate);
				context.put("docTextEditor", docEditor);
			}
			 CommandTask saveTask = null;
			 // The save command depends on the editor type: a document editor and an HTML editor
			 // each have their own worker.
			 if(this.editorView instanceof DocTextEditor){
				saveTask=cmdMgr.getCommandTask("TASK_SAVE_CLINICAL_TEMPLATE_WORKER",context);
			 }else if(this.editorView instanceof TemplateHTMLEditor){
				saveTask=cmdMgr.getCommandTask("TASK_HTMLEDITOR_SAVE_TEMPLATE_WORKER",context);
			 }
			 final CommandTask task = saveTask;
			 // After the command runs, an ERROR_MSG in its context produces an error dialog;
			 // otherwise a success message is shown.
			 task.setPostCommandAction(new PostCommandAction() {
		  			@Override
		  			public boolean execute() {
		  				Object errorMSG = task.getCommandContext().get("ERROR_MSG");
		  				if (errorMSG != null) {
		  					String errMsg = (String) errorMSG;
		  					JOptionPane.showMessageDialog(
		  							MainApp.mainFrame,
		  							errMsg,
		  							Messages.getMessage(150198),
		  							JOptionPane.ERROR_MESSAGE);
		  				} else {
		  					JOptionPane.showMessageDialog(
		  					null,
		  					Messages.getMessage(151884),
		  					Messages.getMessage(150075),
		  					JOptionPane.INFORMATION_MESSAGE);
		  				}

			 return true;
			 }
			 });
			 return task;
			}else if(btn.getText().trim().equalsIgnoreCase(Messages.getMessage("SAVE_AS"))){

				if(!AuthUtility.isValidUser()) return null;

				Map<String, Object> context = new HashMap<String, Object>();
				// The display view reacts to this flag by adding the current editor to the context
				// for the Save As dialog command.
				context.put("IS_SAVE_AS_CLINICAL_TEMPLATE", true);
				return cmdMgr.getCommandTask("SAVE_AS_CLINICAL_TEMPLATE_DLG", context);
			}
		}
		// Reached only when no button is labeled Save or Save As.
		return null;
		}
	/**
	 * Acts only when a button is labeled Save, meaning an imported template is being edited. For
	 * example, the name "Panel" gives the temp-dir value plus "Panel.html", with no separator
	 * inserted. It returns true once the path is built, whatever `delete` reports, and false when
	 * no Save button exists.
	 */
	public Boolean deleteTempReportFile(){
		for(GPRButton btn : getButtons()){
			if(btn.getText().trim().equals(Messages.getMessage("SAVE")))
			{
				String name = ((CustomNGSTemplate) leftComponent.getSelectedEntity()).getName();
				String tempReportPath = PipelineUtil.getProperty("APPLICATION_TEMP_DIR")+name;
				if(!tempReportPath.endsWith(".html")){
					tempReportPath+=".html";
				}
				File f = new File(tempReportPath);

				f.delete();
				return true;
			}
		}
		return false;
	}

	@Action
	public Task PREVIEW() {
		Map<String, Object> context = new HashMap<String, Object>();
		// The preview command gets the header and footer flags plus the editor text as a
		// one-element list.
		context.put("IS_HEADER_ADDED", editorView.isHeaderAdded());
		context.put("IS_FOOTER_ADDED", editorView.isFooterAdded());

		List<String> htmlContent = new ArrayList<String>();
		htmlContent.add(editorView.getText());
		context.put("html", htmlContent);

		// Both output paths are fixed names in the temp directory, built from the localized
		// Preview label, so each preview overwrites the last.
		context.put("HTML_FILE", PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator
				+ Messages.getMessage("PREVIEW") + ".html");
		context.put("PDF_FILE", PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator
				+ Messages.getMessage("PREVIEW") + ".pdf");
		context.put("previewClinicalReport", Boolean.TRUE);
		CommandTask task = cmdMgr.getCommandTask("previewClinicalReport",context);
		task.setPostCommandAction(new PostCommandAction() {
			@Override
			public boolean execute() {
				// Opens the generated PDF after the command finishes; a failure is only printed.
				try {
					BrowserLauncher.openURL(PipelineUtil.getProperty("APPLICATION_TEMP_DIR")
							+ File.separator +Messages.getMessage("PREVIEW")+".pdf");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return true;
			}
		});
		return task;

	}

	@Action
	public Task Delete_Selected() {
		// The left pane is assumed to be the clinical template tree view.
		GPRClinicalTemplateTreeView ngsTemplateTreeView = (GPRClinicalTemplateTreeView) leftComponent;

		TreePath selectionPath = ngsTemplateTreeView.tree.getSelectionPath();
		DefaultMutableTreeNode selectedNode = selectionPath == null ? null : (DefaultMutableTreeNode) selectionPath.getLastPathComponent();

		Map<String, Object> context = new HashMap<String, Object>();
	  // A missing selection or the root node is refused with an error dialog.
	  if (selectedNode == null || selectedNode.isRoot()) {
	   JOptionPane.showMessageDialog(null, Messages
	     .getMessage(151983),
	     Messages.getMessage(151984),
	     JOptionPane.ERROR_MESSAGE);
	   return null;
	  }

	  Object userObject = selectedNode.getUserObject();

	  // Only leaf nodes hold templates; selecting any other node returns null without deleting.
	  if (selectedNode.isLeaf() && !selectedNode.isRoot()) {
	   CustomNGSTemplate customTemplate = (CustomNGSTemplate) userObject;

	   // Templates owned by GLOBAL cannot be deleted.
	   if(customTemplate.getOwnerID().equals("GLOBAL")){
	      JOptionPane
	         .showMessageDialog(
	           null,
	           Messages
	             .getMessage(151985),
	           Messages
	             .getMessage(151984),
	           JOptionPane.ERROR_MESSAGE);
	      return null;
	   }

	   String templateName = customTemplate.getName();

	   int confirmDialog = JOptionPane.showConfirmDialog(null, Messages.applyPattern(151982, new Object[]{ templateName }),
	     Messages.getMessage(150155), JOptionPane.YES_NO_OPTION);

	   // Both No and closing the dialog cancel the delete.
	   if(confirmDialog==JOptionPane.NO_OPTION || confirmDialog==JOptionPane.CLOSED_OPTION ){
	    return null;
	   }

	   IGPREntityDao entityDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ClinicalTemplateDao");

	   // The template's folder on disk is removed first; an IOException there is printed and the
	   // database delete still proceeds.
	   String templateFolderPathFor = ClinicalReportTemplateUtil.getTemplateFolderPathFor(customTemplate.getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH), customTemplate.getId());
	   File templateFolder = new File(templateFolderPathFor);
	   if(templateFolder.exists()) {
	    try {
	     FileUtils.deleteDirectory(templateFolder);
	    } catch (IOException e) {
	     e.printStackTrace();
	    }
	   }


	   Map<String, Object> deleteContext = new HashMap<String, Object>();
	   deleteContext.put("clinical_template_name", templateName);
	   // The database row is deleted by template name, not by id.
	   entityDao.deleteEntityByColumnValue(deleteContext);

	   System.out.println("Deleted  Template - "+ templateName);
	   // The returned command carries the deleted flag, which makes the display view redisplay.
	   context.put("IS_TMPLATE_DELETED", true);
	   context.put("ACTION_CMD", Messages.getMessage(150139));
	   CommandTask task = cmdMgr.getCommandTask("deleteClinicalTemplate",context);
	   return task;

	  } else {
	   return null;
	  }
	 }
}
