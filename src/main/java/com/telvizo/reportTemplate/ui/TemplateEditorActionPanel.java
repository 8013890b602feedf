/*
 * Builds the formatting toolbar for a DocTextEditor and keeps it in step with the editor in both
 * directions. Clicks on the alignment, bold, italic, underline and hyperlink menus call straight
 * into the editor and mark the clinical template page dirty, as do user choices in the font, size
 * and color pickers. After each click in the editor, and after each toolbar click,
 * EditorMouseListener reads the editor's formatting back into the cached flags and the toolbar's
 * selected states. setEditorView must be called before init, which builds the menu bar and
 * registers the editor listeners.
 */
package com.telvizo.reportTemplate.ui;

import com.telvizo.cgh.application.framework.TabPanel;
import com.telvizo.cgh.ui.components.GPRIcon;
import com.telvizo.framework.component.IRightPaneLeftPaneContainer;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.utils.AgilentSwingUtil;
import com.jidesoft.combobox.ColorChooserPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.text.StyleConstants;

public class TemplateEditorActionPanel extends TabPanel {

	/**
	 * Passes null for all three TabPanel arguments; the editor is supplied later through
	 * setEditorView.
	 */
	TemplateEditorActionPanel() {
		super(null, null, null);
	}
	/**
	 * Formatting last read from the editor by EditorMouseListener; the toggle menus pass these
	 * back to the editor when clicked.
	 */
	private boolean isBold = false;
	private boolean isItalic = false;
	private boolean isUnderline = false;
	private String fontName;
	private int alignment;
	private int fontSize;

	/**
	 * Mirror the entries of the size and font combo boxes so membership can be checked; the size
	 * list is kept sorted so an index in it is the matching insert position in the combo.
	 */
	private List fontSizesList = new ArrayList();
	private List fontNamesList = new ArrayList();

	private JMenu leftAlignMenuItem;
	private JMenu centerAlignMenuItem;
	private JMenu rightAlignMenuItem;
	private JMenu justifyMenuItem;
	private JMenu boldMenuItem;
	private JMenu italicMenuItem;
	private JMenu underlineMenuItem;
	private JMenu colorChooserMenuItem;
	private JMenu hyperlinkMenuItem;

	private JComboBox<String> fontChooser;
	JComboBox<Integer> fontSizeChooser;

	/**
	 * Preset sizes; sizes found in the document but not listed here are inserted into the combo at
	 * run time.
	 */
	private static Integer[] AVAILABLE_FONT_SIZES = { 8, 10, 12, 16, 18, 24,
			28 };

	private DocTextEditor editorView = null;
	/**
	 * Filled from the installed fonts when the menu items are built, and shared by all instances
	 * since it is static.
	 */
	private static String[] AVAILABLE_FONT_FAMILY_NAMES;

	private Color selectedColor;
	private Color previousColor;

	@Override
	public void refresh() {
	}

	/**
	 * Requires editorView to be set first: the key listener below is added to it unconditionally.
	 */
	@Override
	public void init() {
		setLayout(new GridBagLayout());
		setOpaque(false);

		add(getMenuPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 1, 0), 0, 0));

		// Cleared first so repeated init calls do not duplicate entries; this must follow
		// getMenuPanel, which fills the font-name array copied here.
		fontNamesList.clear();
		fontSizesList.clear();
		Collections.addAll(fontSizesList, AVAILABLE_FONT_SIZES);
		Collections.addAll(fontNamesList, AVAILABLE_FONT_FAMILY_NAMES);

		if (editorView != null)
			editorView.addMouseListener(new EditorMouseListener());

		editorView.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent event) {
				if (event.isControlDown()) {

					// Ctrl shortcuts count as edits only when the undo manager reports something
					// to undo or redo; any other typed key marks the page dirty.
					if (editorView.getUndoManager().canUndoOrRedo()) {
						setPageDirty();
					}

				} else {
					setPageDirty();
				}
			}

			@Override
			public void keyReleased(KeyEvent event) {
			}

			@Override
			public void keyPressed(KeyEvent event) {
			}
		});
	}

	/**
	 * Places the controls in this order: four alignment menus, font and size combos, bold, italic
	 * and underline, then color and hyperlink, with separators between the groups.
	 */
	private Component getMenuPanel() {

		JMenuBar menuBar = new JMenuBar();
		initMenuItems();

		menuBar.add(leftAlignMenuItem);
		menuBar.add(centerAlignMenuItem);
		menuBar.add(rightAlignMenuItem);
		menuBar.add(justifyMenuItem);

		menuBar.add(getMenuVerticalSeparator());

		menuBar.add(fontChooser);
		menuBar.add(fontSizeChooser);

		menuBar.add(getMenuVerticalSeparator());
		menuBar.add(boldMenuItem);
		menuBar.add(italicMenuItem);
		menuBar.add(underlineMenuItem);

		menuBar.add(getMenuVerticalSeparator());

		menuBar.add(colorChooserMenuItem);

		menuBar.add(hyperlinkMenuItem);
		return menuBar;
	}

	/**
	 * Creates a new separator per call, since a Swing component can sit in only one parent.
	 */
	private JSeparator getMenuVerticalSeparator() {
		JSeparator verticalSeparator = new JSeparator(SwingConstants.VERTICAL);
		verticalSeparator.setOpaque(true);
		return verticalSeparator;

	}

	/**
	 * Each icon menu is an empty-titled JMenu reacting through its own MenuMouseListener; the
	 * combos and color panel use item listeners instead.
	 */
	private void initMenuItems() {

		// setAlignmentMenuItems
		leftAlignMenuItem = new JMenu("");
		leftAlignMenuItem.setOpaque(true);
		leftAlignMenuItem.setIcon(getIcon("alignLeft.gif"));
		leftAlignMenuItem.addMouseListener(new MenuMouseListener());

		centerAlignMenuItem = new JMenu("");
		centerAlignMenuItem.setIcon(getIcon("alignCenter.gif"));
		centerAlignMenuItem.setOpaque(true);
		centerAlignMenuItem.addMouseListener(new MenuMouseListener());

		rightAlignMenuItem = new JMenu("");
		rightAlignMenuItem.setIcon(getIcon("alignRight.gif"));
		rightAlignMenuItem.setOpaque(true);
		rightAlignMenuItem.addMouseListener(new MenuMouseListener());

		justifyMenuItem = new JMenu("");
		justifyMenuItem.setIcon(getIcon("alignJustified.gif"));
		justifyMenuItem.setOpaque(true);
		justifyMenuItem.addMouseListener(new MenuMouseListener());

		// setFontRelatedItems
		boldMenuItem = new JMenu("");
		boldMenuItem.setIcon(getIcon("bold.gif"));
		boldMenuItem.setOpaque(true);
		boldMenuItem.addMouseListener(new MenuMouseListener());

		italicMenuItem = new JMenu("");
		italicMenuItem.setIcon(getIcon("italic.gif"));
		italicMenuItem.setOpaque(true);
		italicMenuItem.addMouseListener(new MenuMouseListener());

		underlineMenuItem = new JMenu("");
		underlineMenuItem.setIcon(getIcon("uline.gif"));
		underlineMenuItem.setOpaque(true);
		underlineMenuItem.addMouseListener(new MenuMouseListener());

		initJideColorChooserMenu();

		fontSizeChooser = new JComboBox<Integer>(AVAILABLE_FONT_SIZES);
		fontSizeChooser.setOpaque(true);

		fontSizeChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The size is applied to the editor on every selection change, including ones made
				// by EditorMouseListener when it syncs the toolbar.
				if (e.getSource() == fontSizeChooser) {
					Object sizeValue = fontSizeChooser.getSelectedItem();
					if (sizeValue != null) {
						int size = (Integer) sizeValue;
						editorView.setFontSize(size);
					}
				}
				// Only a user selection, made while the combo has focus, marks the page dirty;
				// programmatic syncing does not.
				if (fontSizeChooser.hasFocus())
					setPageDirty();
			}
		});
		// The font array must be filled before the font combo is built from it.
		List fontsName = getFontsName();
		AVAILABLE_FONT_FAMILY_NAMES = new String[fontsName.size()];
		fontsName.toArray(AVAILABLE_FONT_FAMILY_NAMES);

		fontChooser = new JComboBox<String>(AVAILABLE_FONT_FAMILY_NAMES);
		fontChooser.setOpaque(true);
		fontChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getSource() == fontChooser) {
					String name = (String) fontChooser.getSelectedItem();
					editorView.setFont(name);
				}
				if (fontChooser.hasFocus())
					setPageDirty();
			}
		});

		hyperlinkMenuItem = new JMenu("");
		hyperlinkMenuItem.setIcon(getIcon("hyperlink.gif"));
		hyperlinkMenuItem.setOpaque(true);
		hyperlinkMenuItem.addMouseListener(new MenuMouseListener());

	}

	/**
	 * Builds the color menu around a color panel that starts at black; previousColor matches it so
	 * an unchanged pick can be told apart.
	 */
	private void initJideColorChooserMenu() {
		colorChooserMenuItem = new JMenu("");
		colorChooserMenuItem.setIcon(getIcon("fontColorChooser.gif"));
		colorChooserMenuItem.setOpaque(true);

		final ColorChooserPanel colorChooser = new ColorChooserPanel(
				1, true, false);

		colorChooser.setSelectedColor(Color.BLACK);
		previousColor = Color.BLACK;

		colorChooser.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {

				selectedColor = colorChooser.getSelectedColor();

				// An unchanged color is still applied when the undo manager can undo or redo;
				// either way previousColor is updated and the page marked dirty.
				if (!selectedColor.equals(previousColor)
						|| editorView.getUndoManager().canUndoOrRedo()) {
					editorView.setColor(selectedColor);
				}
				previousColor = selectedColor;
				setPageDirty();
			}
		});

		colorChooserMenuItem.add(colorChooser);
	}

	/**
	 * Looks up the Spring bean named clinicalTemplatePanel on every call and sets its page-dirty
	 * flag; the bean must implement IRightPaneLeftPaneContainer.
	 */
	private void setPageDirty() {
		IRightPaneLeftPaneContainer tempPanel = (IRightPaneLeftPaneContainer) MainApp
				.getSpringAppContext().getBean(
						"clinicalTemplatePanel");
		tempPanel.setbPageDirty(true);
	}

	/**
	 * Listens on each icon menu and maps the clicked component, by identity, to one editor action.
	 */
	private class MenuMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent event) {
			Object clickedSourceName = event.getSource();
			// The page is marked dirty on every click, before the action runs.
			setPageDirty();
			if (clickedSourceName.equals(boldMenuItem)) {
				// The cached flag is the state EditorMouseListener last read from the editor, not
				// a value computed here.
				editorView.bold(isBold);
			} else if (clickedSourceName.equals(leftAlignMenuItem)) {
				editorView.leftAlign();
			} else if (clickedSourceName.equals(rightAlignMenuItem)) {
				editorView.rightAlign();
			} else if (clickedSourceName.equals(centerAlignMenuItem)) {
				editorView.centerAlign();
			} else if (clickedSourceName.equals(justifyMenuItem)) {
				editorView.justify();
			} else if (clickedSourceName.equals(italicMenuItem)) {
				editorView.italic(isItalic);
			} else if (clickedSourceName.equals(underlineMenuItem)) {
				editorView.underline(isUnderline);
			} else if (clickedSourceName.equals(hyperlinkMenuItem)) {
				editorView.createHyperlink();
			}
			// Resyncs the toolbar with the editor after the action, passing a null event to the
			// right-click check inside.
			new EditorMouseListener().mouseClicked(null);
		}

		@Override
		public void mouseEntered(MouseEvent event) {
		}

		@Override
		public void mouseExited(MouseEvent event) {
		}

		@Override
		public void mousePressed(MouseEvent event) {
		}

		@Override
		public void mouseReleased(MouseEvent event) {
		}
	}

	/**
	 * Treats a null Boolean as false.
	 */
	private static final boolean booleanValue(Boolean value) {
		return value == null ? false : value.booleanValue();
	}


	/**
	 * Copies the editor's current formatting into the cached fields and the toolbar, both after
	 * clicks in the editor and after toolbar clicks.
	 */
	private class EditorMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent event) {
			isBold = editorView.isBold();
			boldMenuItem.setSelected(isBold);

			isItalic = editorView.isItalic();
			italicMenuItem.setSelected(isItalic);

			isUnderline = editorView.isUnderline();
			underlineMenuItem.setSelected(isUnderline);

			alignment = editorView.getAlignment();
			// Exactly one alignment menu ends up selected; an alignment outside these four leaves
			// the selections as they were.
			if (alignment == StyleConstants.ALIGN_LEFT) {
				leftAlignMenuItem.setSelected(true);
				centerAlignMenuItem.setSelected(false);
				rightAlignMenuItem.setSelected(false);
				justifyMenuItem.setSelected(false);
			} else if (alignment == StyleConstants.ALIGN_CENTER) {
				centerAlignMenuItem.setSelected(true);
				leftAlignMenuItem.setSelected(false);
				rightAlignMenuItem.setSelected(false);
				justifyMenuItem.setSelected(false);
			} else if (alignment == StyleConstants.ALIGN_RIGHT) {
				rightAlignMenuItem.setSelected(true);
				centerAlignMenuItem.setSelected(false);
				leftAlignMenuItem.setSelected(false);
				justifyMenuItem.setSelected(false);
			} else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
				justifyMenuItem.setSelected(true);
				centerAlignMenuItem.setSelected(false);
				rightAlignMenuItem.setSelected(false);
				leftAlignMenuItem.setSelected(false);
			}

			boolean rightClickPressed = AgilentSwingUtil
					.isMouseRightClickButton(event);
			// On a right click the size combo is left alone; the font name below is still synced.
			if (!rightClickPressed) {
				fontSize = editorView.getFontSize();
				// An unlisted size is merged in sorted order: for 14 the list becomes 8, 10, 12,
				// 14, 16, and so on, so index 3 is where the combo gets it.
				if (!fontSizesList.contains(fontSize)) {
					fontSizesList.add(fontSize);
					Collections.sort(fontSizesList);
					int pos = fontSizesList.indexOf(fontSize);
					fontSizeChooser.insertItemAt(fontSize, pos);
				}
				fontSizeChooser.setSelectedItem(fontSize);
			}

			fontName = editorView.getFontName();
			// A null or empty font name leaves the chooser unchanged; unknown names are appended
			// at the end rather than sorted.
			if ((fontName != null) && (!fontName.isEmpty())) {
				if (!fontNamesList.contains(fontName)) {
					fontNamesList.add(fontName);
					fontChooser.addItem(fontName);
				}
				fontChooser.setSelectedItem(fontName);
			}
		}

		@Override
		public void mouseEntered(MouseEvent event) {
		}

		@Override
		public void mouseExited(MouseEvent event) {
		}

		@Override
		public void mousePressed(MouseEvent event) {
		}

		@Override
		public void mouseReleased(MouseEvent event) {
		}
	}
	/**
	 * Returns the face name of each font in the local graphics environment, in the order the
	 * environment reports them.
	 */
	private List<String> getFontsName() {

		List fontlist = new ArrayList();
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAllFonts();
		for (Font fontName : fonts) {
			fontlist.add(fontName.getFontName());
		}
		return fontlist;
	}

	/**
	 * Loads the icon from the jideIcons folder beside GPRIcon's class; a read failure is only
	 * printed.
	 */
	private ImageIcon getIcon(String fName) {
		BufferedImage img = null;
		URL toolsIcon = GPRIcon.class.getResource("jideIcons/" + fName);
		try {
			img = ImageIO.read(toolsIcon);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ImageIcon(img);
	}

	@Override
	public void callSaveOnDirty() {
	}


	public DocTextEditor getEditorView() {
		return editorView;
	}

	/**
	 * Must be called before init.
	 */
	public void setEditorView(DocTextEditor editorView) {
		this.editorView = editorView;
	}
}
