/*
 * Stand-in for JIDE's commercial com.jidesoft.wizard.WizardDialog (not served by any registry),
 * built on jide-oss MultiplePageDialog: a steps list beside the current page, and Back / Next /
 * Finish / Cancel buttons that page through the PageList. Leaving a page fires
 * PageEvent.PAGE_CLOSING to it with the pressed button as source, and a page that disallows
 * closing stays.
 */
package com.jidesoft.wizard;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;

public class WizardDialog extends com.jidesoft.dialog.MultiplePageDialog {

	private static final long serialVersionUID = 1L;

	private final Deque<AbstractDialogPage> history = new ArrayDeque<AbstractDialogPage>();
	private AbstractDialogPage nextPage;
	private boolean stepsPaneNavigable = true;
	private Action finishAction;

	public WizardDialog() {
		super(LIST_STYLE);
	}

	@Override
	public JComponent createIndexPanel() {
		JComponent steps = super.createIndexPanel();
		setEnabledDeep(steps, stepsPaneNavigable);
		return steps;
	}

	/** The page list made its first page current before this dialog listened: open it now. */
	@Override
	public JComponent createContentPanel() {
		JComponent content = super.createContentPanel();
		if (getCurrentPage() != null) {
			getCurrentPage().firePageEvent(PageEvent.PAGE_OPENED);
		}
		return content;
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel panel = new ButtonPanel();
		panel.addButton(createButton(BACK, e -> back((JButton) e.getSource())));
		panel.addButton(createButton(NEXT, e -> next((JButton) e.getSource())));
		panel.addButton(createButton(FINISH, this::finish));
		panel.addButton(createButton(CANCEL, e -> close()));
		return panel;
	}

	private JButton createButton(String name, java.awt.event.ActionListener listener) {
		JButton button = new JButton(name.charAt(0) + name.substring(1).toLowerCase());
		button.setName(name);
		button.addActionListener(listener);
		return button;
	}

	private void next(JButton source) {
		AbstractDialogPage current = getCurrentPage();
		PageList pages = getPageList();
		AbstractDialogPage target = nextPage;
		nextPage = null;
		if (target == null) {
			int index = pages.getIndexOf(current) + 1;
			target = index < pages.getPageCount() ? pages.getPage(index) : null;
		}
		if (target == null || (current instanceof DefaultWizardPage && !((DefaultWizardPage) current).validateInput())) {
			return;
		}
		if (pages.getCurrentPage() != target) {
			setCurrentPage(target, source);
			if (getCurrentPage() == target) {
				history.push(current);
			}
		}
	}

	private void back(JButton source) {
		if (!history.isEmpty()) {
			AbstractDialogPage previous = history.peek();
			setCurrentPage(previous, source);
			if (getCurrentPage() == previous) {
				history.pop();
			}
		}
	}

	private void finish(ActionEvent event) {
		if (finishAction != null) {
			finishAction.actionPerformed(event);
		} else if (closeCurrentPage((Component) event.getSource())) {
			close();
		}
	}

	private void close() {
		Window window = SwingUtilities.getWindowAncestor(getButtonPanel());
		if (window != null && window != this) {
			window.dispose();
		}
		dispose();
	}

	/** Fires PAGE_CLOSING to the current page; true when the page allows closing. */
	public boolean closeCurrentPage(Component source) {
		AbstractDialogPage page = getCurrentPage();
		page.setAllowClosing(true);
		page.firePageEvent(source, PageEvent.PAGE_CLOSING);
		if (page.allowClosing()) {
			page.firePageEvent(source, PageEvent.PAGE_CLOSED);
			return true;
		}
		return false;
	}

	public AbstractDialogPage getPageByTitle(String title) {
		return getPageList().getPageByFullTitle(title);
	}

	/** The page the next press of Next goes to, instead of the following one. */
	public void setNextPage(AbstractDialogPage page) {
		nextPage = page;
	}

	public void setStepsPaneNavigable(boolean navigable) {
		stepsPaneNavigable = navigable;
	}

	public void setFinishAction(Action action) {
		finishAction = action;
	}

	private static void setEnabledDeep(Component component, boolean enabled) {
		component.setEnabled(enabled);
		if (component instanceof java.awt.Container) {
			for (Component child : ((java.awt.Container) component).getComponents()) {
				setEnabledDeep(child, enabled);
			}
		}
	}
}
