/*
 * Lets the user pick which CNV triage columns to write by moving names between an available list
 * and a write list of at most eight entries. The constructor runs init, which loads every column
 * name from the Spring bean and offers all of them except Suppress. It then lays out both lists
 * around an add/remove pane and shows the dialog. Add and remove move the selected names between
 * the two list models. Save copies the write list, in its shown order, into columnsToWrite and
 * closes; Close discards the choices and leaves that list as it was.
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
 * 
 * Dialog for CNV table columns
 * 
 *
 */
public class CNVTableColumnsDialog extends GPRDialog {
	
private GPRLabel noteLabel;
	
	/**
	 * Every triage column name from the bean, including Suppress; rebuilt from scratch on each
	 * populateColumnNames call.
	 */
	protected List<String> columnNames;
	
	/**
	 * Stays null until Save succeeds with a non-empty write list, so a null from getColumnsToWrite
	 * means the dialog was closed without saving.
	 */
	protected List<String> columnsToWrite;
	
	private JList<String> columnsToWriteList = null;
	
	private JList<String> availableColumnsList = null;
	
	/**
	 * Backs the right-hand list; it starts empty and addButtonClicked caps it at eight entries.
	 */
	private DefaultListModel<String> columnsToWriteListModel = new DefaultListModel<String>();
	
	private DefaultListModel<String> availableColumnsListModel = new DefaultListModel<String>();
	
	// Close button
	private GPRButton close = new GPRButton(Messages.getMessage(150083));
	
	// Save Button
	private GPRButton save = new GPRButton(Messages.getMessage(150113));
	
	/**
	 * Builds and shows the dialog in one step; getColumnsToWrite gives the result once the dialog
	 * has been disposed.
	 */
	public CNVTableColumnsDialog()
	{
		init();
	}

	public void populateColumnNames()
	{
		// Looks up the column definitions by bean name in the application context; the cast fails
		// if that bean is not a TriageColumns.
		TriageColumns  triageColumns =(TriageColumns)MainApp.getSpringAppContext().getBean("AIO_CNVTriageColumns");
		List<TriageColumn> columns=triageColumns.getTriageAllColumns();
		columnNames=new ArrayList<String>();
		
		for(TriageColumn column:columns)
		{
			columnNames.add(column.getTriageColName());
		}
		
		
	}
	
	@Override
	public void init() {
		this.setLayout(new GridBagLayout());
		
		populateColumnNames();
		
		this.setTitle(Messages.getMessage(152670));
		
		JLabel availableColumnsLabel=new JLabel(Messages.getMessage(151246));
		JLabel columnsToWriteLabel=new JLabel(Messages.getMessage(151892));
		
		
		// For Available Columns List
		for(String colName:columnNames)
		{
			// Suppress is matched case-insensitively and never offered, so it can never reach the
			// write list.
			if(!colName.equalsIgnoreCase("Suppress"))
				availableColumnsListModel.addElement(colName);
		}
		
		noteLabel = new GPRLabel(Messages.getMessage(151903));
		
		columnsToWriteList = new JList<String>(columnsToWriteListModel);
		availableColumnsList = new JList<String>(availableColumnsListModel);
		
		columnsToWriteList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		columnsToWriteList.setLayoutOrientation(JList.VERTICAL);
		// Each scroller's fixed 250x200 preferred size, not the row count, sets the visible area
		// of its list.
		columnsToWriteList.setVisibleRowCount(-1);
		JScrollPane columnsToWriteListScroller = new JScrollPane(columnsToWriteList);
		columnsToWriteListScroller.setPreferredSize(new Dimension(250, 200));
		
		availableColumnsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		availableColumnsList.setLayoutOrientation(JList.VERTICAL);
		availableColumnsList.setVisibleRowCount(-1);
		JScrollPane availableColumnsListScroller = new JScrollPane(availableColumnsList);
		availableColumnsListScroller.setPreferredSize(new Dimension(250, 200));
		
		//Header
		this.add(availableColumnsLabel, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(5,5,-4,5),0,0));
		// Grid columns: 0 holds the available list, 1 the add/remove buttons and 2 the write list;
		// the row 4 button panel spans all of them.
		this.add(columnsToWriteLabel, new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(5,17,0,0),0,0));
		
		this.add(availableColumnsListScroller, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		
		this.add(getBtnPane(),new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(30,0,0,0),0,0));
		
		GPRPanel viewPanel = new GPRPanel(new FlowLayout(FlowLayout.LEFT));
		viewPanel.add(columnsToWriteListScroller);
		this.add(viewPanel, new GridBagConstraints(2, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, -4, 5), 0, 0));
		
		
		// Adding the button panel to the dialog
		this.add(getButtonPanel(), new GridBagConstraints(0, 4, 4, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		
		close.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
				
			}
		});
		
		
		save.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
			     Object[] elementsinWriteListModel = columnsToWriteListModel.toArray();
			     // An empty write list is refused and the dialog stays open, so columnsToWrite
			     // never holds an empty list.
			     if(elementsinWriteListModel.length==0)//if there are no columns to write (i.e all have been transferred out...
			     {
			    	 JOptionPane.showMessageDialog(null, 
			                 Messages.getMessage(151881));
			    	 return;
			     }
			     // A fresh list is built on each save, so the caller gets the write list's order
			     // at the moment Save was pressed.
			     columnsToWrite=new ArrayList<String>();
			     for(Object obj : elementsinWriteListModel) {
			    	 columnsToWrite.add(obj.toString());
			     }
			    dispose();
				
			}
		});
		
		pack();
		this.setResizable(false);
		this.setLocationRelativeTo(null);
		this.setVisible(true);			
	}
	
	
	/**
	 * Returns the panel with the note label and the save and close buttons.
	 * 
	 * @return Note label, save and close button panel.
	 */
	private GPRPanel getButtonPanel() {

		GPRPanel buttonPanel = new GPRPanel(new GridBagLayout());
		
		buttonPanel.add(noteLabel, new GridBagConstraints(0, 1, 1, 1, 1, 0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						0, 5, 0, 5), 0, 0));
		
		// Inserts save button
		buttonPanel.add(save, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 5, 0, 5), 0, 0));

		// Inserts close button
		buttonPanel.add(close, new GridBagConstraints(2, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 5, 0, 5), 0, 0));

		buttonPanel.setOpaque(false);

		return buttonPanel;
	}
	
	/**
	 * Both buttons share one listener that tells them apart by their localized text, so the two
	 * message strings must differ for Remove to be reachable.
	 */
	private GPRPanel getBtnPane() {
		// Initializing the button panel
		GPRPanel btnPanel = new GPRPanel();
		btnPanel.setLayout(new GridLayout(2, 1, 5, 5));

		final GPRButton add = new GPRButton();
		final GPRButton remove = new GPRButton();

		final String addStr = Messages.getMessage(150109);
		final String removeStr = Messages.getMessage(150081);

		add.setText(addStr);
		remove.setText(removeStr);

		ActionListener moveAction = new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {

				Object source = event.getSource();
				if (source instanceof GPRButton) {
					String btnText = ((GPRButton) source).getText();

					if (btnText.equals(addStr)) {
						addButtonClicked();
					} else if (btnText.equals(removeStr)) {
						removeButtonClicked();
					}
				}

			}

		};

		add.addActionListener(moveAction);
		remove.addActionListener(moveAction);

		btnPanel.add(add);
		btnPanel.add(remove);
		return btnPanel;
	}
	
	protected void addButtonClicked()  {
		// The selection is read once before the loop, so taking items out of the model during the
		// loop does not disturb the iteration.
		List<String> selectedColumnsToBeAdded=this.availableColumnsList.getSelectedValuesList();
		if(selectedColumnsToBeAdded!=null) {
			for(String columnToBeAdded:selectedColumnsToBeAdded) {
				// Stops at eight entries and keeps what was already moved: with six in the write
				// list and three selected, the first two move, and the third triggers the message
				// and stays available.
				if(this.columnsToWriteListModel.size()==8) {
					JOptionPane.showMessageDialog(null, 
			                 Messages.getMessage(151882));
					return;
				}
				this.columnsToWriteListModel.addElement(columnToBeAdded);
				// removeElement drops only the first equal string, so duplicate names would move
				// one at a time.
				this.availableColumnsListModel.removeElement(columnToBeAdded);
			}
		}
	}
	
	/**
	 * No limit applies here; names sent back are appended to the end of the available list, not
	 * restored to their earlier position.
	 */
	protected void removeButtonClicked() {
		List<String> selectedValueToBeRemoved=this.columnsToWriteList.getSelectedValuesList();
		if(selectedValueToBeRemoved!=null) {
			for(String valueToBeRemoved:selectedValueToBeRemoved) {
				this.availableColumnsListModel.addElement(valueToBeRemoved);
				this.columnsToWriteListModel.removeElement(valueToBeRemoved);
			}
		}
	}
	
	/**
	 * Null unless Save succeeded; otherwise the names in the order they sit in the write list.
	 */
	public List<String> getColumnsToWrite()
	{
		return columnsToWrite;
	}

}
