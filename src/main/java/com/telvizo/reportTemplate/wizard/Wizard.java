/*
 * Hosts a three-page report wizard inside this dialog by moving the content pane of a customized
 * wizard dialog into this window. The constructor creates the pages in order, and init appends
 * them once to the wizard's page list. The NEXT button gets an extra listener: on the template
 * page, it asks that page to gather free-comment fields and jumps straight to the output page when
 * there are none. Finishing closes the current page and, only if that succeeds, disposes both
 * dialogs.
 */
package com.telvizo.reportTemplate.wizard;

import com.telvizo.framework.messages.Messages;
import com.telvizo.genepanel.entities.IClinicalReportHelper;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.ui.dialog.GPRFrame;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.DefaultWizardPage;
import com.jidesoft.wizard.WizardDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class Wizard extends GPRDialog {

	private static final long serialVersionUID = 2683107162853553756L;
	public static WizardDialog	wizard;
	private ArrayList<DefaultWizardPage> pageList = new ArrayList<DefaultWizardPage>();
	private JPanel navigationButtonPanel;
	
	public Wizard(IClinicalReportHelper tct, String outputPath, GPRFrame frame) {
		super("TriageFrame");
		
		// The order here is the wizard's page order, and the NEXT listener finds the last page by
		// the title Output Details, so that title must stay in step with the lookup below.
		pageList.add(new SelectTemplatePanel("Select Template", tct, frame));
		pageList.add(new FreeCommentPanel("Free Comments"));
		pageList.add(new OutputDetailsPanel("Output Details", outputPath));
		
		init();
	}

	public static void main(String[] args) {
		
	}
	
	public void init() {
		wizard = new WizardDialog() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public JComponent createContentPanel() {
				return super.createContentPanel();
			}
			
			@Override
			public ButtonPanel createButtonPanel() {
				ButtonPanel panel = super.createButtonPanel();
				panel.setLayout(new FlowLayout());
				panel.setSizeConstraint(ButtonPanel.SAME_SIZE);
				panel.setBorder(new EmptyBorder(0, 0, 7, 3));
				// Each button is looked up by name and customized only if the panel has it.
				Component nextbutton = panel.getButtonByName("NEXT");
				if (nextbutton != null) {
					JButton buttonIcon = (JButton) nextbutton;
					// setup the button for customizing
					buttonIcon.setHorizontalTextPosition(SwingConstants.LEFT);
					buttonIcon.setText(Messages.getMessage(150043));
					
					buttonIcon.setPreferredSize(new Dimension(130, 35));
					buttonIcon.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							com.jidesoft.wizard.DefaultWizardPage page = (com.jidesoft.wizard.DefaultWizardPage) wizard.getCurrentPage();
							if(page instanceof SelectTemplatePanel) {
								SelectTemplatePanel p = (SelectTemplatePanel) page;
								p.populateFreeComments();
								// With no free-comment fields, the Free Comments page is skipped;
								// otherwise the wizard moves on in list order.
								if (ReportTemplateWizardPage.freeCommentFields == null || ReportTemplateWizardPage.freeCommentFields.size() == 0) {
									wizard.setNextPage(wizard.getPageByTitle("Output Details"));
								}
							}
						}
					});
				}
				Component backbutton = panel.getButtonByName("BACK");
				if (backbutton != null) {
					JButton buttonIcon = (JButton) backbutton;
					// setup the button for customizing
					buttonIcon.setHorizontalTextPosition(SwingConstants.RIGHT);
					buttonIcon.setText(Messages.getMessage(150838));
					
					buttonIcon.setPreferredSize(new Dimension(130, 35));
				}
				return panel;
			}
		};
		
		setupWizard();
		
		// The wizard's content pane, button panel included, becomes this dialog's only child,
		// filling GridBag cell 0,0.
		JPanel contentPane = (JPanel) wizard.getContentPane();
		setResizable(false);
		setMinimumSize(new Dimension(600, 400));
		setTitle(Messages.getMessage(151887));
		setLayout(new GridBagLayout());
		this.add(contentPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,	0));
		
		pack();
	}
	
	private void setupWizard() {
		PageList list = new PageList();
		
		addPages(list);
		
		wizard.setPageList(list);
		wizard.setStepsPaneNavigable(false);
		wizard.setFinishAction(new AbstractAction("FINISH") {
			private static final long	serialVersionUID	= -3935849070205069162L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The current page first gets a closing event from the FINISH button; only when
				// that close is accepted are the wizard and this dialog disposed.
				if(wizard.closeCurrentPage(wizard.getButtonPanel().getButtonByName("FINISH"))) {
					wizard.dispose();
					Wizard.this.dispose();
				}
			}
		});
		wizard.pack();
	}

	private void addPages(PageList list) {
		// Pages are copied in list order. Because init runs in the constructor, replacing the list
		// later through setPageList does not change the wizard already built.
		if(getPageList() != null && (!getPageList().isEmpty())) {
			for(DefaultWizardPage page: getPageList()){
				list.append(page);
			}
		}
	}

	public ArrayList<DefaultWizardPage> getPageList() {
		return pageList;
	}

	public void setPageList(ArrayList<DefaultWizardPage> pageList) {
		this.pageList = pageList;
	}
}
