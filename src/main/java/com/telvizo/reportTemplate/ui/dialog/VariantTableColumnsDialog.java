/*
 * Holds a two-list picker that turns a selection of triage column names into an ordered list of at
 * most eight columns to write. Construction calls init, which fills the available list from the
 * "TriageColumns" Spring bean, skipping "Suppress". init then lays out the lists with a central
 * add and remove pane, attaches the save and close handlers, and displays the dialog.
 * addButtonClicked and removeButtonClicked shift names between the two DefaultListModels. The save
 * handler copies the chosen model into columnsToWrite for getColumnsToWrite to hand back.
 */
package com.telvizo.reportTemplate.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.main.MainApp;
import com.telvizo.framework.messages.Messages;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumns;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Dialog for choosing the variant table columns to write.
 */
public class VariantTableColumnsDialog extends GPRDialog {

    private static final long serialVersionUID = 7627119919089774936L;

    private GPRLabel noteLabel;
    private JList<String> columnsToWriteList = null;
    private JList<String> availableColumnsList = null;
    /**
     * Holds the chosen names; its order becomes the order of columnsToWrite, and the add handler
     * refuses to grow it past eight.
     */
    private DefaultListModel<String> columnsToWriteListModel = new DefaultListModel<String>();
    private DefaultListModel<String> availableColumnsListModel = new DefaultListModel<String>();

    private GPRButton close = new GPRButton(Messages.getMessage(150083));
    private GPRButton save = new GPRButton(Messages.getMessage(150113));

    /**
     * Filled by populateColumnNames; init only reads it once, to fill the available list.
     */
    protected List<String> columnNames;
    /**
     * Assigned only when save runs with a non-empty chosen list. It is null if the dialog closes
     * without such a save, and an empty save attempt leaves a previous value untouched.
     */
    protected List<String> columnsToWrite;

    public VariantTableColumnsDialog() {
        init();
    }

    /**
     * Builds a new columnNames list from the bean's getTriageAllColumns in its order, replacing
     * any earlier list; no columns in the bean means nothing to offer.
     */
    public void populateColumnNames() {
        List<TriageColumn> triageAllColumns = ((TriageColumns) MainApp.getSpringAppContext().getBean("TriageColumns"))
                .getTriageAllColumns();
        columnNames = new ArrayList<String>();
        for (TriageColumn triageColumn : triageAllColumns) {
            columnNames.add(triageColumn.getTriageColName());
        }
    }

    public void init() {
        setLayout(new GridBagLayout());
        // Has to come before the filling loop, which iterates columnNames.
        populateColumnNames();
        setTitle(Messages.getMessage(151847));

        JLabel availabelTriageColumnsLabel = new JLabel(Messages.getMessage(151246));
        JLabel columnsToWriteLabel = new JLabel(Messages.getMessage(151892));

        for (String columnname : columnNames) {
            // Skips "Suppress" whatever its letter case, so that column cannot be chosen.
            if (!columnname.equalsIgnoreCase("Suppress")) {
                availableColumnsListModel.addElement(columnname);
            }
        }
        noteLabel = new GPRLabel(Messages.getMessage(151903));

        // Create the lists of chosen and available columns
        columnsToWriteList = new JList<String>(columnsToWriteListModel);
        availableColumnsList = new JList<String>(availableColumnsListModel);

        // Configure the list
        columnsToWriteList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        columnsToWriteList.setLayoutOrientation(JList.VERTICAL);
        columnsToWriteList.setVisibleRowCount(-1);

        // Create the scroll pane in order to have a scroller in the list
        JScrollPane columnsToWriteListScroller = new JScrollPane(columnsToWriteList);
        columnsToWriteListScroller.setPreferredSize(new Dimension(250, 200));

        // Configure the list
        availableColumnsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        availableColumnsList.setLayoutOrientation(JList.VERTICAL);
        availableColumnsList.setVisibleRowCount(-1);

        // Create the scroll pane in order to have a scroller in the list
        JScrollPane availableColumnsListScroller = new JScrollPane(availableColumnsList);
        availableColumnsListScroller.setPreferredSize(new Dimension(250, 200));

        // Columns 0, 1 and 2 of the grid are the available list, the move buttons and the chosen
        // list; the labels use row 0 and the lists row 1.
        add(availabelTriageColumnsLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, -4, 5), 0, 0));

        add(columnsToWriteLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 17, 0, 0), 0, 0));
        add(availableColumnsListScroller, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        add(getBtnPane(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(30, 0, 0, 0), 0, 0));

        GPRPanel listWraperPanel = new GPRPanel(new FlowLayout(FlowLayout.LEFT));
        listWraperPanel.add(columnsToWriteListScroller);

        add(listWraperPanel, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 5, -4, 5), 0, 0));

        // Placed at row 4 with a width of four columns, this panel ends up under all three
        // columns; rows 2 and 3 are empty.
        add(getButtonPanel(), new GridBagConstraints(0, 4, 4, 1, 0, 0,

        GridBagConstraints.EAST,

        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        save.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The array follows the chosen list's display order, which is the order handed to
                // the caller.
                Object[] columnsToWriteObjects = columnsToWriteListModel.toArray();

                // An empty choice is refused with a message, keeping the dialog open and
                // columnsToWrite as it was.
                if (columnsToWriteObjects.length == 0) {
                    JOptionPane.showMessageDialog(null, Messages.getMessage(151881));
                    return;
                }

                columnsToWrite = new ArrayList<String>();
                for (Object columnsToWriteObject : columnsToWriteObjects) {
                    columnsToWrite.add(columnsToWriteObject.toString());
                }
                dispose();
            }
        });

        // Packing after all components are added sizes the dialog to fit them; locating relative
        // to null centres it on the screen, and only then is it shown.
        pack();
        setResizable(false);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Gets the button panel.
     * 
     * @return the button panel
     */
    private GPRPanel getButtonPanel() {
        GPRPanel panel = new GPRPanel(new GridBagLayout());
        // The note label is the only cell with horizontal weight (1.0), so it absorbs the extra
        // width and save and close sit at the right edge.
        panel.add(noteLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 0, 5), 0, 0));
        panel.add(save, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,
                5, 0, 5), 0, 0));
        panel.add(close, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                10, 5, 0, 5), 0, 0));
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Gets the add and remove Buttons as a Panel.
     * 
     * @return button panel with GPR Add and Remove Buttons
     */
    private GPRPanel getBtnPane() {
        GPRPanel panel = new GPRPanel();

        // A 2-by-1 grid with 5-pixel gaps stacks the add button above the remove button.
        panel.setLayout(new GridLayout(2, 1, 5, 5));

        GPRButton add = new GPRButton();
        GPRButton remove = new GPRButton();

        String addStr = Messages.getMessage(150109);
        String removeStr = Messages.getMessage(150081);

        add.setText(addStr);
        remove.setText(removeStr);
        // A shared listener decides between add and remove by matching the clicked button's text
        // against addStr and removeStr. It ignores a click whose text matches neither.
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                Object o = e.getSource();
                if (o instanceof GPRButton) {
                    String text = (((GPRButton) o).getText());
                    if (text.equals(addStr)) {
                        addButtonClicked();
                    } else if (text.equals(removeStr)) {
                        removeButtonClicked();
                    }
                }
            }
        };

        add.addActionListener(al);
        remove.addActionListener(al);

        panel.add(add);
        panel.add(remove);

        return panel;
    }

    /**
     * Appends the selected available names, in list order, to the chosen list. The eight-entry
     * check comes before each move. With 7 chosen and 3 selected, the first name moves, the second
     * pass sees 8 and shows the limit message, and the remaining two stay in the available list.
     */
    protected void addButtonClicked() {
        List<String> selectedColumnValues = availableColumnsList.getSelectedValuesList();
        if (selectedColumnValues != null) {
            for (String selectedColumn : selectedColumnValues) {

                if (columnsToWriteListModel.size() == 8) {
                    JOptionPane.showMessageDialog(null, Messages.getMessage(151882));
                    return;
                }
                columnsToWriteListModel.addElement(selectedColumn);
                availableColumnsListModel.removeElement(selectedColumn);
            }
        }
    }

    /**
     * Sends each selected chosen name back to the end of the available list rather than to its
     * former place. Removal has no limit and does nothing when nothing is selected.
     */
    protected void removeButtonClicked() {
        List<String> selectedColumnsToRemoveValue = columnsToWriteList.getSelectedValuesList();
        if (selectedColumnsToRemoveValue != null) {

            for (String selectedColumn : selectedColumnsToRemoveValue) {
                availableColumnsListModel.addElement(selectedColumn);
                columnsToWriteListModel.removeElement(selectedColumn);
            }
        }
    }

    /**
     * Hands back the list object built by the last successful save, or null when there has been
     * none.
     */
    public List<String> getColumnsToWrite() {
        return columnsToWrite;
    }

}
