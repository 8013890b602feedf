/*
 * Builds the "INSERT" side panel of a report-template editor: eight buttons that each insert one
 * block into an HTML document editor, plus a read-only pane that describes the button under the
 * mouse. init() builds both panes; building the buttons pane creates the buttons and binds them to
 * the @Action methods below. Each action forwards to the IHTMLDocEditor given through
 * setEditorView and flags the page as dirty. One mouse listener, shared by all buttons, runs a
 * table validation on press and swaps the description text on hover.
 */
package com.telvizo.reportTemplate.ui;

import com.telvizo.cgh.application.framework.TabPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.framework.component.IRightPaneLeftPaneContainer;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.utility.Messages;
import com.jidesoft.pane.CollapsiblePane;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ActionMap;
import javax.swing.JEditorPane;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;

public class CustomInsertButtonPanel extends TabPanel {

	private GPRButton headerButton;
	private GPRButton variantTableButton;
	private GPRButton cnvTableButton;
	private GPRButton translocationTableButton;
	private GPRButton variantDescButton;
	private GPRButton markAttributeButton;
	private GPRButton freeCommentButton;
	private GPRButton footerButton;

	private JEditorPane descPane;
	private IHTMLDocEditor editorView = null;
	ActionListener buttonActionListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {

		}
	};
	/**
	 * Shared by all eight buttons; only mousePressed and mouseEntered do any work, and each
	 * compares the event source by identity against the button fields.
	 */
	MouseListener buttonHoverListener = new MouseListener() {

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Swing fires a button's action on release, so this validation always runs before the
			// matching insert action.
			Object o = e.getSource();
			if (o == variantTableButton)
				editorView.variantTableValidation();
			else if (o == cnvTableButton)
				editorView.cnvTableValidation();
			else if (o == translocationTableButton)
				editorView.translocationTableValidation();

		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {

			// descPane is only created in getButtonsDescriptionPane, so hovering depends on init
			// having built both panes; each source matches at most one button, so one message is
			// shown.
			if (e.getSource() == headerButton)
				descPane.setText(Messages.getMessage(151852));
			if (e.getSource() == variantDescButton)
				descPane.setText(Messages.getMessage(151854));
			if (e.getSource() == variantTableButton)
				descPane.setText(Messages.getMessage(151853));
			if (e.getSource() == cnvTableButton)
				descPane.setText(Messages.getMessage(152671));
			if (e.getSource() == translocationTableButton)
				descPane.setText(Messages.getMessage(152673));
			if (e.getSource() == markAttributeButton)
				descPane.setText(Messages.getMessage(151855));
			if (e.getSource() == freeCommentButton)
				descPane.setText(Messages.getMessage(151856));
			if (e.getSource() == footerButton)
				descPane.setText(Messages.getMessage(151857));
		}
	};

	public CustomInsertButtonPanel() {

		super(null, null, null);
	}

	@Override
	public void refresh() {

	}

	@Override
	public void init() {

		this.setLayout(new GridBagLayout());

		this.setOpaque(false);
		// Buttons pane in row 0 and description pane in row 1; both have weighty 1, so extra
		// height is split between them.
		add(
				getButtonsPane(),
				new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
						0, 0, 1, 0), 0, 0));

		add(getButtonsDescriptionPane(),
				new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 1, 0), 0, 0));

	}

	private CollapsiblePane getButtonsDescriptionPane() {

		CollapsiblePane cp = new CollapsiblePane();
		cp.setLayout(new GridBagLayout());
		cp.setTitle(Messages.getMessage(151893));
		AgilentLafControl.get().setStyle(cp, ":agilentlaf:LightTitled");
		cp.setCollapsible(Boolean.FALSE);
		cp.setContentAreaFilled(true);

		descPane = new JEditorPane();
		descPane.setOpaque(false);
		// Copies the panel's preferred size at the moment of the call; later changes to the panel
		// are not tracked.
		descPane.setPreferredSize(this.getPreferredSize());
		
		
		descPane.setBackground(Color.white);

		// The HTML editor kit lets message text render as HTML, and the pane is read-only; the
		// starting text is the same as the header button's hover text.
		descPane.setEditorKit(descPane.getEditorKitForContentType("text/html"));
		descPane.setEditable(false);
		descPane.setText(Messages.getMessage(151852));
		cp.add(descPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL,
				new Insets(0, 1, 1, 1), 1, 1));
		return cp;
	}

	private CollapsiblePane getButtonsPane() {

		CollapsiblePane cp = new CollapsiblePane();
		cp.setCollapsible(Boolean.FALSE);
		cp.setTitle("INSERT");
		AgilentLafControl.get().setStyle(cp, ":agilentlaf:LightTitled");
		// One constraints object is reused for every button; GridBagLayout copies the constraints
		// on each add, so changing gridy afterwards affects only later buttons.
		GridBagConstraints g = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0);

		cp.setLayout(new GridBagLayout());

		// Must run before the adds below, since it creates the button fields.
		initButtons();

		cp.add(headerButton, g);
		g.gridy = g.gridy + 1;
		cp.add(variantTableButton, g);
		g.gridy = g.gridy + 1;
		cp.add(cnvTableButton, g);
		g.gridy = g.gridy + 1;
		cp.add(translocationTableButton, g);
		g.gridy = g.gridy + 1;
		cp.add(variantDescButton, g);
		g.gridy = g.gridy + 1;
		cp.add(markAttributeButton, g);
		g.gridy = g.gridy + 1;
		cp.add(freeCommentButton, g);
		g.gridy = g.gridy + 1;
		// The footer is the only row with weight (0 + 1 = 1), so rows 0 to 6 stay packed at the
		// top and row 7 takes all spare height.
		g.weighty = g.weighty + 1;
		cp.add(footerButton, g);
		return cp;
	}

	private void initButtons() {
		headerButton = new GPRButton(Messages.getMessage(151846));
		variantTableButton = new GPRButton(Messages.getMessage(151847));
		cnvTableButton = new GPRButton(Messages.getMessage(152670));
		translocationTableButton = new GPRButton(
				Messages.getMessage(152672));
		variantDescButton = new GPRButton(Messages.getMessage(151848));
		markAttributeButton = new GPRButton(Messages.getMessage(151849));
		freeCommentButton = new GPRButton(Messages.getMessage(151850));
		footerButton = new GPRButton(Messages.getMessage(151851));

		// Add mouse hover listener
		headerButton.addMouseListener(buttonHoverListener);
		variantTableButton.addMouseListener(buttonHoverListener);
		cnvTableButton.addMouseListener(buttonHoverListener);
		translocationTableButton.addMouseListener(buttonHoverListener);
		variantDescButton.addMouseListener(buttonHoverListener);
		markAttributeButton.addMouseListener(buttonHoverListener);
		freeCommentButton.addMouseListener(buttonHoverListener);
		footerButton.addMouseListener(buttonHoverListener);

		// The framework builds this map from this object's @Action methods, keyed by method name;
		// renaming a method without changing its key here makes get return null.
		ActionMap actionMap = Application.getInstance().getContext()
				.getActionMap(this);
		
		// Add action to buttons
		markAttributeButton.setAction(actionMap.get("markAttribute"));
		variantTableButton.setAction(actionMap.get("insertVariantTable"));
		cnvTableButton.setAction(actionMap.get("insertCNVTable"));
		translocationTableButton.setAction(actionMap.get("insertTranslocationTable"));
		variantDescButton.setAction(actionMap.get("insertVariantDescriptionTable"));
		freeCommentButton.setAction(actionMap.get("insertFreeComments"));
		headerButton.setAction(actionMap.get("insertHeader"));
		footerButton.setAction(actionMap.get("insertFooter"));
		
		// Add text to buttons
		markAttributeButton
				.setText(Messages.getMessage(151849));
		variantTableButton
				.setText(Messages.getMessage(151847));
		cnvTableButton
				.setText(Messages.getMessage(152670));
		translocationTableButton
				.setText(Messages.getMessage(152672));
		variantDescButton
				.setText(Messages.getMessage(151848));
		freeCommentButton
				.setText(Messages.getMessage(151850));
		headerButton
				.setText(Messages.getMessage(151846));
		footerButton
				.setText(Messages.getMessage(151851));
	}

	/**
	 * Looks up a Spring bean by name and casts it; a missing bean or one of another type fails
	 * here, before the editor is called.
	 */
	private void setPageDirty() {
		IRightPaneLeftPaneContainer rplpc = (IRightPaneLeftPaneContainer) MainApp.getSpringAppContext().getBean(
				"clinicalTemplatePanel");
		rplpc.setbPageDirty(true);
	}
	
	@Action
	public void markAttribute() {
		// Each table, attribute and comment action marks the page dirty first, whatever the editor
		// then does.
		setPageDirty();
		editorView.markAttribute();
	}

	@Action
	public void insertVariantTable() {
		setPageDirty();
		editorView.insertVariantTable();
	}

	@Action
	public void insertCNVTable() {
		setPageDirty();
		editorView.insertCNVTable();
	}

	@Action
	public void insertTranslocationTable() {
		setPageDirty();
		editorView.insertTranslocationTable();
	}

	@Action
	public void insertVariantDescriptionTable() {
		setPageDirty();
		editorView.insertVariantDesc();
	}

	@Action
	public void insertFreeComments() {
		setPageDirty();
		editorView.insertFreeComment();
	}

	@Action
	public void insertHeader() {
		// Header and footer read the save flag only after the insert, so the page turns dirty only
		// when the editor reports that a save happened.
		editorView.insertHeader();
		if (editorView.isSaveActionPerformed()) {
			setPageDirty();
		}
	}

	@Action
	public void insertFooter() {
		editorView.insertFooter();
		if (editorView.isSaveActionPerformed()) {
			setPageDirty();
		}
	}
	
    /*
    * Not implemented for editor view
    */
	@Override
	public void callSaveOnDirty() {

	}

	public IHTMLDocEditor getEditorView() {
		return editorView;
	}

	/**
	 * Must be called before any button is used; it replaces the editor that all actions and
	 * validations forward to.
	 */
	public void setEditorView(IHTMLDocEditor editorView) {
		this.editorView = editorView;
	}
}
