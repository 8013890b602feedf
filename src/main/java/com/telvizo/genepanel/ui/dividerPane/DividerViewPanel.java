package com.telvizo.genepanel.ui.dividerPane;

import com.telvizo.cgh.ui.components.GPRIcon;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.main.MainApp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.commons.chain.Context;
import org.springframework.context.ApplicationContext;

/**
 * A view with a button bar above a left and a right pane, named by their beans. strAction holds the
 * texts of the bar's buttons and strActionCmd, at the same index, the name of each button's action.
 */
public abstract class DividerViewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final String strLeftViewComponent;
	private final String strRightViewComponent;
	private final String strMainbarComponent;
	private final String icon;
	private GPRPanel header;
	private boolean dirty;

	protected String[] strAction;
	protected String[] strActionCmd;
	protected AbstractLeftComponent leftComponent;
	protected AbstractRightComponent rightComponent;

	/** strMainbarComponent names the button bar's bean (null: a plain bar); icon is shown at its start. */
	public DividerViewPanel(String strLeftViewComponent, String strRightViewComponent, String strMainbarComponent,
			String icon) {
		this.strLeftViewComponent = strLeftViewComponent;
		this.strRightViewComponent = strRightViewComponent;
		this.strMainbarComponent = strMainbarComponent;
		this.icon = icon;
	}

	public void setStrAction(String[] strAction) {
		this.strAction = strAction;
	}

	public void setStrActionCmd(String[] strActionCmd) {
		this.strActionCmd = strActionCmd;
	}

	public GPRPanel getHeader() {
		return header;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Lays out the button bar and the two panes, and initialises both panes. */
	public void init() {
		ApplicationContext beans = MainApp.getSpringAppContext();
		header = strMainbarComponent == null ? new GPRPanel(new FlowLayout(FlowLayout.LEFT))
				: (GPRPanel) beans.getBean(strMainbarComponent);
		if (icon != null) {
			header.add(new JLabel(new ImageIcon(GPRIcon.class.getResource(icon))));
		}
		leftComponent = (AbstractLeftComponent) beans.getBean(strLeftViewComponent);
		rightComponent = (AbstractRightComponent) beans.getBean(strRightViewComponent);
		leftComponent.init();
		rightComponent.init();

		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftComponent, rightComponent), BorderLayout.CENTER);
		leftComponent.refresh();
	}

	/** Tells the user that unsaved changes stop the view from being left. */
	public abstract void callSaveOnDirty();

	/** Redraws the view after a command changed what it shows. */
	public void refresh(Context context) {
		revalidate();
		repaint();
	}
}
