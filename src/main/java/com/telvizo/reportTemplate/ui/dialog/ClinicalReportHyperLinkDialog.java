/*
 * Asks for a link and the text to show for it, and reports both back through getters after the
 * dialog closes. The constructor stores the initial values, builds the form in init and shows it.
 * OK is enabled only while the link field is non-empty, and it closes the dialog only when the
 * whole link matches a URL pattern, which sets okActionPerformed. Cancel closes without touching
 * the stored values.
 */
package com.telvizo.reportTemplate.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.utility.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Open an dialog to add weblinks into clinical report
 * 
 *
 */
public class ClinicalReportHyperLinkDialog extends GPRDialog {

	/**
	 * Holds the initial display text, then whatever the field held when OK was last pressed; if
	 * that field is left empty it takes the link instead.
	 */
	private String textToDisplay;
	
	private String hyperlink;
	
	private JTextField textToDisplayTextField;
	
	private JTextField hyperlinkTextField;
	
	private GPRButton okButton;
	
	/**
	 * Set only when OK passes the URL check, so callers should test it before trusting the
	 * getters.
	 */
	private boolean okActionPerformed=false;
	
	/**
	 * hyperlink must not be null, since init calls isEmpty on it.
	 */
	public ClinicalReportHyperLinkDialog(String textToDisplay, String hyperlink)
	{
		this.textToDisplay=textToDisplay;
		this.hyperlink=hyperlink;
		init();
		setVisible(true);
	}
	
	@Override
	public void init() {
		this.setSize(300,160);
		this.setTitle(Messages.getMessage(151939));
		GPRPanel hyperlinkPanel=new GPRPanel();
		hyperlinkPanel.setLayout(new GridBagLayout());
		GPRLabel textToDisplayLabel=new GPRLabel(Messages.getMessage(151935));
		GPRLabel hyperlinkLabel=new GPRLabel(Messages.getMessage(151936));
		textToDisplayTextField=new JTextField();
		textToDisplayTextField.setText(textToDisplay);
		hyperlinkTextField=new JTextField();
		hyperlinkTextField.setText(hyperlink);
		// OK is only enabled while a hyperlink is entered
		hyperlinkTextField.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {
				
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
				String hLink= hyperlinkTextField.getText();
				if(hLink!=null && !hLink.isEmpty()) {
					okButton.setEnabled(true);
				}
				else {
					okButton.setEnabled(false);
				}
				
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				
			}
		});
		hyperlinkPanel.add(textToDisplayLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(
						10, 5, 5, 5), 0, 0));
		
		hyperlinkPanel.add(new GPRLabel(" : "), new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(
						10, 5, 5, 5), 0, 0));
		
		hyperlinkPanel.add(textToDisplayTextField, new GridBagConstraints(2, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(
						10, 5, 5, 5), 0, 0));
		
		hyperlinkPanel.add(hyperlinkLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(
						5, 5, 5, 5), 0, 0));
		
		hyperlinkPanel.add(new GPRLabel(" : "), new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(
						5, 5, 5, 5), 0, 0));
		
		hyperlinkPanel.add(hyperlinkTextField, new GridBagConstraints(2, 1, 1, 1, 1, 0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(
						5, 5, 5, 5), 0, 0));
		
		JPanel buttonPanel= new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		okButton=new GPRButton(Messages.getMessage(150071));
		okButton.setEnabled(false);
		// A preset link enables OK at once, before any key is typed.
		if(!hyperlink.isEmpty()) {
			okButton.setEnabled(true);
		}
		GPRButton cancelButton= new GPRButton(Messages.getMessage(150119));
		okButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The fields are copied before validation, so after a rejected attempt followed by
				// Cancel the getters return the rejected values while isOkActionPerformed stays
				// false.
				textToDisplay=textToDisplayTextField.getText();
				hyperlink=hyperlinkTextField.getText();
				if(textToDisplay==null || textToDisplay.isEmpty()) {
					textToDisplay=hyperlink;
				}
				
				String urlregex="(@)?(href=')?(HREF=')?(HREF=\")?(href=\")?(https?://)?[a-zA-Z_0-9\\-]+(\\.\\w[a-zA-Z_0-9\\-]+)+(/[#&\\n\\-=?\\+\\%/\\.\\w]+)?";
		        Pattern patt = Pattern.compile(urlregex);
		        Matcher matcher = patt.matcher(hyperlink);
		        // matches() requires the whole string to fit the pattern, so trailing spaces or
		        // any other extra characters make it fail.
		        if(matcher.matches())
		        {
		        	okActionPerformed=true;
		    		dispose();
		        }
		        else
		        {
		        	JOptionPane.showMessageDialog(null, Messages.getMessage(151937),Messages.getMessage(151938),JOptionPane.ERROR_MESSAGE);
		        }
				
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Leaves okActionPerformed false and the stored values as they were.
				dispose();				
			}
		});
		buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(
						5, 5, 5, 5), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(
						5, 5, 5, 5), 0, 0));
		
		
		hyperlinkPanel.add(buttonPanel, new GridBagConstraints(0, 3, 3, 1, 1, 0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(
						5, 5, 5, 5), 0, 0));
		this.add(hyperlinkPanel);		

	}
	
	public String getTextToDisplay()
	{
		return textToDisplay;
	}
	
	public String getHyperlink()
	{
		return hyperlink;
	}
	
	public boolean isOkActionPerformed()
	{
		return okActionPerformed;
	}

}
