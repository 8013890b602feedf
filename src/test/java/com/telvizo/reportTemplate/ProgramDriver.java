package com.telvizo.reportTemplate;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.framework.main.MainApp;
import com.telvizo.reportTemplate.ui.IHTMLDocEditor;
import com.telvizo.reportTemplate.ui.treeNodeSplitPane.ClinicalTemplatePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import javafx.application.Platform;

/**
 * Starts the program once per test run, as its main does, and drives it on the event threads.
 */
public class ProgramDriver {

	/**
	 * Synchronized so test classes in one JVM launch the program only once; later callers just
	 * wait for the main frame to show.
	 */
	public static synchronized void start() throws Exception {
		if (MainApp.mainFrame == null) {
			MainApp.main(new String[0]);
		}
		waitUntil(() -> MainApp.mainFrame != null && MainApp.mainFrame.isShowing());
	}

	/** A button of the template panel's button bar, by its text. */
	public static GPRButton panelButton(String text) throws Exception {
		// Gives null when no button has the text; the click queued by clickPanelButton then throws
		// on the event thread.
		return onEdt(() -> {
			for (GPRButton button : bean("clinicalTemplatePanel", ClinicalTemplatePanel.class).getButtons()) {
				if (button.getText().equals(text)) {
					return button;
				}
			}
			return null;
		});
	}

	public static void clickPanelButton(String text) throws Exception {
		GPRButton button = panelButton(text);
		// Queued, not waited for, because these buttons may open modal dialogs that would hold
		// invokeAndWait until they close.
		later(() -> button.doClick());
	}

	/** Clicks the template in the tree and waits until the editor shows it. */
	public static void selectTemplate(String name) throws Exception {
		onEdt(() -> {
			JTree tree = find(bean("clinicalTemplateTreeView", Container.class), JTree.class, null);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			// Only the root's direct children are searched; every child with the name is selected
			// in turn, so the last match wins.
			for (int i = 0; i < root.getChildCount(); i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
				if (node.getUserObject().toString().equals(name)) {
					tree.setSelectionPath(new TreePath(node.getPath()));
				}
			}
			return null;
		});
		// Selection may start background tasks; wait for them before reading the editor.
		waitForTasks();
		IHTMLDocEditor editor = bean("templateEditor", IHTMLDocEditor.class);
		// Polls until the body is no longer empty: "<body>\n</body>" keeps waiting,
		// "<body><p>x</p></body>" ends it.
		waitUntil(() -> !onEdt(() -> editor.getText()).matches("(?s).*<body[^>]*>\\s*</body>.*"));
	}

	/** Save As with the name; returns the message shown afterwards. */
	public static String saveAs(String name) throws Exception {
		clickPanelButton("Save As");
		JDialog saveAs = dialog("Save Template As");
		onEdt(() -> {
			// The name field is found as the first text field that is still blank.
			find(saveAs, javax.swing.JTextField.class, "").setText(name);
			return null;
		});
		later(() -> find(saveAs, GPRButton.class, "Save").doClick());
		// The message box shown after saving is answered with OK; its text is returned for the
		// caller to check.
		String message = answer("OK");
		waitForTasks();
		return message;
	}

	/** Import with the name and the Word file, as typed into the import dialog. */
	public static void importWord(String name, File wordFile) throws Exception {
		clickPanelButton("Import");
		fillImport(dialog("Import Template"), name, wordFile);
	}

	/** Types the name and the Word file's path into the import dialog and presses its Import button. */
	public static void fillImport(JDialog importDialog, String name, File wordFile) throws Exception {
		onEdt(() -> {
			// Relies on layout order: the first text field is the name, the second the Word file
			// path.
			findAll(importDialog, javax.swing.JTextField.class).get(0).setText(name);
			findAll(importDialog, javax.swing.JTextField.class).get(1).setText(wordFile.getAbsolutePath());
			return null;
		});
		later(() -> find(importDialog, GPRButton.class, "Import").doClick());
	}

	/** Cancel, when the template panel has unsaved changes. */
	public static void dropUnsavedChanges() throws Exception {
		// A clean panel is left alone, so no Cancel is pressed needlessly.
		if (onEdt(() -> bean("clinicalTemplatePanel", ClinicalTemplatePanel.class).isbPageDirty())) {
			clickPanelButton("Cancel");
			waitForTasks();
		}
	}

	public static <T> T bean(String name, Class<T> type) {
		return MainApp.getSpringAppContext().getBean(name, type);
	}

	/** Runs on the Swing event thread and returns the result. */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		// invokeAndWait throws when called on the event thread itself, so the call runs directly
		// there.
		if (SwingUtilities.isEventDispatchThread()) {
			return call.call();
		}
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				// Any exception is carried back and rethrown as it is on the calling thread, not
				// wrapped.
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** Queues on the Swing event thread without waiting (for actions that open modal dialogs). */
	public static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/** Runs on the JavaFX thread and returns the result. */
	public static <T> T onFx(Callable<T> call) throws Exception {
		// Always queues, so it must not be called on the JavaFX thread: the latch would then never
		// be counted down.
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		Platform.runLater(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
			// Counted down after the result is stored, so the waiting thread sees it.
			done.countDown();
		});
		done.await();
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 30 s limit polled every 100 ms; a condition that throws ends the wait with its
		// exception.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			Thread.sleep(100);
		}
	}

	/** Waits until the program's background tasks have ended. */
	public static void waitForTasks() throws Exception {
		// A short pause first, so a task started by a just-queued click is registered before the
		// empty check.
		Thread.sleep(200);
		waitUntil(() -> org.jdesktop.application.Application.getInstance().getContext().getTaskService().getTasks().isEmpty());
	}

	/** Waits for a showing dialog with the given title and returns it. */
	public static JDialog dialog(String title) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		waitUntil(() -> onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					found.set((JDialog) window);
					return true;
				}
			}
			return false;
		}));
		return found.get();
	}

	/** Waits for a message box, presses the given button and returns its message. */
	public static String answer(String buttonText) throws Exception {
		AtomicReference<String> message = new AtomicReference<String>();
		waitUntil(() -> onEdt(() -> {
			for (Window window : Window.getWindows()) {
				// Any showing window holding a JOptionPane counts, whatever its title.
				JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class, null) : null;
				if (pane != null) {
					message.set(String.valueOf(pane.getMessage()));
					// The message is captured first; the button is pressed after this check has
					// returned.
					later(() -> find(window, AbstractButton.class, buttonText).doClick());
					return true;
				}
			}
			return false;
		}));
		return message.get();
	}

	/** The first component of the type (with the text, for buttons and text components) inside the container. */
	public static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			// Depth-first in component order; a null text matches any component, a non-null text
			// only buttons and text components.
			if (type.isInstance(component) && (text == null || text.equals(textOf(component)))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T inner = find((Container) component, type, text);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	/** All components of the type inside the container, in layout order. */
	public static <T extends Component> java.util.List<T> findAll(Container container, Class<T> type) {
		// Depth-first, a container before its children, so list indexes follow the layout nesting.
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(findAll((Container) component, type));
			}
		}
		return found;
	}

	private static String textOf(Component component) {
		if (component instanceof AbstractButton) {
			return ((AbstractButton) component).getText();
		}
		return component instanceof javax.swing.text.JTextComponent ? ((javax.swing.text.JTextComponent) component).getText() : null;
	}
}
