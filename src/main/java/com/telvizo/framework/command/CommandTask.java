/*
 * The task's title is the command name, and one list of bean names drives both phases: the
 * background phase picks the Work beans from it, and succeeded picks every other bean. The
 * progress dialog fields are only touched inside runnables run on the event thread, while
 * progressHidden may be set from any thread. A failed work or a thrown exception closes the
 * progress dialog and skips the UI parts and the post action.
 */
package com.telvizo.framework.command;

import com.telvizo.framework.main.MainApp;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.springframework.context.ApplicationContext;

/**
 * Runs a command: its works in order off the event thread on one {@link CommandContext}, then, on the
 * event thread, hands the context to its UI parts (loadData(Context) and show for a dialog,
 * refresh(Context) otherwise) and runs the {@link PostCommandAction}. A progress dialog is shown
 * while the works run.
 */
public class CommandTask extends Task<Boolean, Void> {

	private final CommandContext commandContext;
	private final List<String> beanNames;
	private PostCommandAction postCommandAction;
	private JDialog progressDialog;
	private JLabel progressLabel;
	/**
	 * Volatile because hideProgress sets it on one thread while a queued showProgress runnable
	 * reads it on the event thread; once true, a late showProgress does nothing, so the dialog
	 * cannot reopen after the task has ended.
	 */
	private volatile boolean progressHidden;

	public CommandTask(Application application, String name, CommandContext commandContext, List<String> beanNames) {
		super(application);
		setTitle(name);
		this.commandContext = commandContext;
		this.beanNames = beanNames;
	}

	public CommandContext getCommandContext() {
		return commandContext;
	}

	public void setPostCommandAction(PostCommandAction postCommandAction) {
		this.postCommandAction = postCommandAction;
	}

	@Override
	protected Boolean doInBackground() {
		ApplicationContext beans = MainApp.getSpringAppContext();
		List<Work> works = new ArrayList<Work>();
		for (String beanName : beanNames) {
			if (beans.isTypeMatch(beanName, Work.class)) {
				works.add((Work) beans.getBean(beanName));
			}
		}
		// A command made only of UI parts shows no progress dialog at all.
		if (!works.isEmpty()) {
			showProgress("");
		}
		for (Work work : works) {
			work.setTask(this);
			// The first work that returns false stops the chain: later works do not run, and
			// succeeded then skips the UI parts.
			if (!work.doJob(commandContext)) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	@Override
	protected void succeeded(Boolean worksDone) {
		// Closed before the check, so the dialog goes away whether the works passed or not.
		hideProgress();
		if (!worksDone) {
			return;
		}
		ApplicationContext beans = MainApp.getSpringAppContext();
		for (String beanName : beanNames) {
			if (!beans.isTypeMatch(beanName, Work.class)) {
				handContext(beans.getBean(beanName));
			}
		}
		if (postCommandAction != null) {
			postCommandAction.execute();
		}
	}

	@Override
	protected void failed(Throwable cause) {
		hideProgress();
		// The framework's own failure handling runs first; the stack trace is then printed.
		super.failed(cause);
		cause.printStackTrace();
	}

	private void handContext(Object uiPart) {
		try {
			if (uiPart instanceof Window) {
				// Only an explicit Boolean false from loadData keeps the window hidden; no such
				// method, a void method (null result) or true all show it.
				Method loadData = findMethod(uiPart, "loadData");
				if (loadData == null || !Boolean.FALSE.equals(loadData.invoke(uiPart, commandContext))) {
					((Window) uiPart).setVisible(true);
				}
			} else {
				// A non-window part must have a public refresh(Context), since findMethod gives
				// null otherwise.
				findMethod(uiPart, "refresh").invoke(uiPart, commandContext);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// The UI method's own exception is unwrapped before it is rethrown.
			throw new IllegalStateException(e.getCause());
		}
	}

	private static Method findMethod(Object uiPart, String name) {
		try {
			// getMethod finds only public methods, inherited ones included, whose single parameter
			// type is exactly Context; a method declared with CommandContext does not match.
			return uiPart.getClass().getMethod(name, Context.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	void showProgress(final String message) {
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				if (progressHidden) {
					return;
				}
				// Built once per task and reused; later calls only change the text and pack again.
				if (progressDialog == null) {
					progressDialog = new JDialog(MainApp.mainFrame);
					progressLabel = new JLabel();
					JProgressBar bar = new JProgressBar();
					bar.setIndeterminate(true);
					progressDialog.add(progressLabel, java.awt.BorderLayout.NORTH);
					progressDialog.add(bar, java.awt.BorderLayout.CENTER);
					progressDialog.setLocationRelativeTo(MainApp.mainFrame);
				}
				progressLabel.setText(message);
				progressDialog.pack();
				progressDialog.setVisible(true);
			}
		});
	}

	void hideProgress() {
		// Set before the runnable is queued, so any showProgress queued after this point is
		// ignored.
		progressHidden = true;
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dispose();
				}
			}
		});
	}

	private static void runOnEventThread(Runnable runnable) {
		// On the event thread the work runs at once; from any other thread it is queued to run
		// there later.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}
}
