/*
 * Hosts one template editor and lays it out by its runtime type: a TemplateHTMLEditor fills the
 * panel alone, while a DocTextEditor goes into a scroll pane beneath the formatting action panel.
 * refresh(Context) opens an imported template when the import flag is set, and always clears the
 * flag and the template entry afterwards. The editor and action panel must be set before init.
 */
package com.telvizo.reportTemplate.ui;

import com.telvizo.cgh.application.framework.TabPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import org.apache.commons.chain.Context;

public class TemplateEditorPane extends TabPanel {

	public TemplateEditorPane(){
		super(null, null, null);
    }

	private GPRScrollPane scr = null;
	private CustomNGSTemplate clinicalTemplate;
	private IHTMLDocEditor editorView = null;
	private TemplateEditorActionPanel editorActionPanel = null;

	@Override
	public void refresh() {
	//	This method has been intentionally left blank
	}


		@Override
	public void init() {

		setLayout(new GridBagLayout());
		setOpaque(false);

		// The HTML editor sits in row 1 with nothing in row 0, so no action panel is shown with
		// it.
		if (getEditorView() instanceof TemplateHTMLEditor) {
			add((TemplateHTMLEditor) getEditorView(), new GridBagConstraints(
					0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		} else if (getEditorView() instanceof DocTextEditor) {
			scr = new GPRScrollPane((DocTextEditor) getEditorView());
			// Zero vertical weight keeps the toolbar at its preferred height, while the scroll
			// pane's weight of 1 takes all extra space.
			add(editorActionPanel,new GridBagConstraints(0, 0, 1, 1, 1, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 1, 0), 0, 0));
			add(scr, new GridBagConstraints(0, 1, 1, 1, 1, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
		}
	}

	@Override
	public void callSaveOnDirty() {
		}


	public CustomNGSTemplate getClinicalTemplate() {
		return clinicalTemplate;
	}


	public void setClinicalTemplate(CustomNGSTemplate clinicalTemplate) {
		// A null template is ignored: the previous template stays and no document is opened.
		if (clinicalTemplate != null) {
			this.clinicalTemplate = clinicalTemplate;
			getEditorView().openDoc(clinicalTemplate);
		}
	}

	@Override
	public void refresh(Context context) {
		try {
		// Boolean.valueOf parses the flag's text, so only a value reading true, in any case,
		// starts an import.
		Boolean importTemplate = Boolean.valueOf(context
				.get("IS_IMPORT_TEMPALTE_CMD").toString());
		if (importTemplate != null
				&& importTemplate.equals(Boolean.valueOf(true))) {
			Object template = context.get(Messages
					.getMessage(151845));

			if (template != null) {
				setClinicalTemplate((CustomNGSTemplate) template);
			} 
			}
		}
		finally {
			// Runs even when loading throws, so the same template is not imported again by a later
			// refresh.
			context.put("IS_IMPORT_TEMPALTE_CMD", false);
			context.put(Messages.getMessage(151845), null);
		}
	}

	public IHTMLDocEditor getEditorView() {
		return editorView;
	}

	public void setEditorView(IHTMLDocEditor editorView) {
		this.editorView = editorView;
	}

	public TemplateEditorActionPanel getEditorActionPanel() {
		return editorActionPanel;
	}

	public void setEditorActionPanel(
			TemplateEditorActionPanel editorActionPanel) {
		this.editorActionPanel = editorActionPanel;
	}
}
