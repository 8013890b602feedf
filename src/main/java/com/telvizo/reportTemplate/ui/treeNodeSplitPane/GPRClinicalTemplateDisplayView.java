/*
 * A right-hand pane that shows the selected clinical template: the editor pane sits on the left
 * and the insert-button panel on the right. `show` lays out a lazily built main panel, and
 * `refresh(Context)` picks the template from the context and chooses among saving, redisplaying,
 * repainting or clearing based on flags set by the left panel's actions. The editor panel and
 * button panel must be set before `show` or `getMainPanel` first runs.
 */
package com.telvizo.reportTemplate.ui.treeNodeSplitPane;

import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.genepanel.ui.dividerPane.AbstractRightComponent;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.ui.CustomInsertButtonPanel;
import com.telvizo.reportTemplate.ui.DocTextEditor;
import com.telvizo.reportTemplate.ui.TemplateEditorPane;
import com.telvizo.reportTemplate.ui.TemplateHTMLEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.EtchedBorder;

import org.apache.commons.chain.Context;

public class GPRClinicalTemplateDisplayView extends AbstractRightComponent {

	private static final long serialVersionUID = -3529810987858179134L;

	/**
	 * The template on display; null means no template is shown.
	 */
	private CustomNGSTemplate clinicalTemplate;
	private GPRPanel mainPanel = null;
	private TemplateEditorPane editorPanel = null;
	private CustomInsertButtonPanel editorButtonPanel = null;

	public CustomNGSTemplate getClinicalTemplate() {
		return clinicalTemplate;
	}

	public void setClinicalTemplate(CustomNGSTemplate clinicalTemplate) {
		this.clinicalTemplate = clinicalTemplate;
	}

	public TemplateEditorPane getEditorPanel() {
		return editorPanel;
	}

	public void setEditorPanel(TemplateEditorPane editorPanel) {
		this.editorPanel = editorPanel;
	}

	public CustomInsertButtonPanel getEditorButtonPanel() {
		return editorButtonPanel;
	}

	public void setEditorButtonPanel(CustomInsertButtonPanel editorButtonPanel) {
		this.editorButtonPanel = editorButtonPanel;
	}


	@Override
	public void show() {
		// Does nothing until a template has been chosen.
		if(clinicalTemplate == null)
			return;
		editorPanel.setClinicalTemplate(clinicalTemplate);
		setPreferredSize(new Dimension(600, 750));
		setMinimumSize(new Dimension(600, 750));

		setLocation(0, 0);
		setLayout(new GridBagLayout());

		// `setLayout` just replaced the layout manager, which drops the stored constraints, so the
		// panel is removed and added again with new constraints.
		remove(getMainPanel());
		add(getMainPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(
						0, 0, 0, 0), 0, 0));
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		updateUI();
		setVisible(true);
	}

	/**
	 * Built once and reused; `editorButtonPanel` and `editorPanel` must already be set.
	 */
	public GPRPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new GPRPanel(new GridBagLayout());
			mainPanel.setPreferredSize(new Dimension(1000, 1000));
			mainPanel.setLocation(0, 0);

			editorButtonPanel.setMaximumSize(new Dimension(160, 690));
			editorButtonPanel.setMinimumSize(new Dimension(160, 690));
			editorButtonPanel.setPreferredSize(new Dimension(160, 690));
			editorPanel.setPreferredSize(new Dimension(650, 690));
			editorPanel.setMinimumSize(new Dimension(650, 690));
			editorPanel.setBackground(Color.white);
			// The editor takes column 0 with weightx 1 and fills both ways, while the button
			// column has weightx 0, so all extra width goes to the editor.
			mainPanel.add(
					editorPanel,
					new GridBagConstraints(0, 0, 1, 1, 1, 1,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));

			mainPanel.add(
					editorButtonPanel,
					new GridBagConstraints(1, 0, 1, 1, 0, 1,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0),
							0, 0));

	}
		return mainPanel;
	}

	@Override
	public void loadData() {
	}
	@Override
	public void init(){
		show();
	}
	@Override
	public void refresh() {
		// Re-lays out only the editor pane; the template shown does not change.
		editorPanel.validate();
	}
	@Override
	public void refresh(Context context) {
		CustomNGSTemplate selectedClinicalTemplate = (CustomNGSTemplate) context
				.get(Messages.getMessage(151845));

		Boolean isSaveClinicalTemplateClick = (Boolean) context
				.get("IS_SAVE_AS_CLINICAL_TEMPLATE");
		Boolean  isCancelTemplateClick = (Boolean) context
				.get("IS_CANCEL_ACTION");
		Boolean  isTemplateDeleted = (Boolean) context
				.get("IS_TMPLATE_DELETED");

		// For Save As, the current editor is put under `docTextEditor` for the dialog command, and
		// the flag is reset to false so a later refresh with the same context does not repeat
		// this.
		if (isSaveClinicalTemplateClick != null
				&& isSaveClinicalTemplateClick) {
			if(getEditorButtonPanel().getEditorView() instanceof TemplateHTMLEditor){
				context.put("docTextEditor", (TemplateHTMLEditor)getEditorButtonPanel().getEditorView());
			}else if(getEditorButtonPanel().getEditorView() instanceof DocTextEditor){
				context.put("docTextEditor", (DocTextEditor)getEditorButtonPanel().getEditorView());
			}
			this.clinicalTemplate = selectedClinicalTemplate;
			context.put("IS_SAVE_AS_CLINICAL_TEMPLATE", false);
		} else if((isCancelTemplateClick!=null && isCancelTemplateClick) ||
				(isTemplateDeleted!=null && isTemplateDeleted)){
			// After a cancel or delete, the view always redisplays, keeping the old template when
			// the context has none.
			if (selectedClinicalTemplate != null) {
				this.clinicalTemplate = selectedClinicalTemplate;
			}
			show();

		}else if (selectedClinicalTemplate != null) {


			// If the same name is already shown, only a repaint is needed; a different template
			// triggers a full `show`.
			if(clinicalTemplate != null &&
					selectedClinicalTemplate.getName().equals(clinicalTemplate.getName())) {
				this.updateUI();
			} else {
				this.clinicalTemplate = selectedClinicalTemplate;
				show() ;
				this.setVisible(true);
				this.updateUI();
			}

		} else {
			// When the context has no template, the view is cleared and `show` is skipped.
			this.clinicalTemplate = null;
			this.setVisible(true);
			this.updateUI();
		}
	}
	@Override
	public void callSaveOnDirty() {
	}
}
