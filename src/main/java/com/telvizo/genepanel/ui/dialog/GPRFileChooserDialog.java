package com.telvizo.genepanel.ui.dialog;

import com.telvizo.genepanel.utility.Messages;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The program's file chooser. A chooser made with a key opens in the folder last chosen under that
 * key; a chooser made for an extension offers that extension and proposes a file name.
 */
public class GPRFileChooserDialog extends JFileChooser {

	private static final long serialVersionUID = 1L;
	private static final Map<String, File> LAST_FOLDERS = new HashMap<String, File>();

	private String key;
	private String extension;

	public GPRFileChooserDialog() {
	}

	public GPRFileChooserDialog(String key) {
		this.key = key;
		setCurrentDirectory(LAST_FOLDERS.get(key));
	}

	public GPRFileChooserDialog(Component parent, String fileName, String extension) {
		this.extension = extension.startsWith(".") ? extension.substring(1) : extension;
		setFileFilter(new FileNameExtensionFilter(this.extension.toUpperCase(), this.extension));
		if (fileName != null) {
			setSelectedFile(withExtension(new File(fileName)));
		}
	}

	@Override
	public void approveSelection() {
		if (key != null) {
			LAST_FOLDERS.put(key, getCurrentDirectory());
		}
		super.approveSelection();
	}

	public int showCustomOpenDialog(Component parent) {
		return showOpenDialog(parent);
	}

	/** Save dialog that adds the extension and asks before an existing file is overwritten. */
	public int showCustomSaveDialog(Component parent) {
		String approveButtonText = getApproveButtonText();
		setDialogType(SAVE_DIALOG);
		setApproveButtonText(approveButtonText);
		while (true) {
			int option = showDialog(parent, null);
			if (option != APPROVE_OPTION) {
				return option;
			}
			File file = withExtension(getSelectedFile());
			setSelectedFile(file);
			if (!file.exists() || JOptionPane.showConfirmDialog(parent, Messages.getMessage(150559),
					Messages.getMessage(150487), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				return APPROVE_OPTION;
			}
		}
	}

	private File withExtension(File file) {
		if (extension != null && !file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
			return new File(file.getPath() + "." + extension);
		}
		return file;
	}
}
