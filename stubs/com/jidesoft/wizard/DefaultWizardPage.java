/*
 * Stand-in for JIDE's commercial com.jidesoft.wizard.DefaultWizardPage (not served by any registry),
 * built on jide-oss AbstractDialogPage: the page's content is made on first show, and its wizard
 * buttons are set up each time the page is opened.
 */
package com.jidesoft.wizard;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageEvent;

public abstract class DefaultWizardPage extends AbstractDialogPage {

	private static final long serialVersionUID = 1L;

	public DefaultWizardPage(String title) {
		super(title);
		addPageListener(event -> {
			if (event.getID() == PageEvent.PAGE_OPENED) {
				setupWizardButtons();
			}
		});
	}

	public abstract JComponent createWizardContent();

	public abstract void setupWizardButtons();

	public boolean showBannerPane() {
		return true;
	}

	/** Asked before the wizard moves on to the next page. */
	protected boolean validateInput() {
		return true;
	}

	@Override
	public void lazyInitialize() {
		setLayout(new BorderLayout());
		add(createWizardContent(), BorderLayout.CENTER);
	}
}
