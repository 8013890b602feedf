package com.telvizo.framework.command;

import java.util.List;
import java.util.Map;

import org.jdesktop.application.Application;

/**
 * Makes the task of a command defined in the Spring XML: the names of the beans it runs, in order.
 * Beans that are a {@link Work} run off the event thread; the others are the UI parts the context
 * is handed to afterwards.
 */
public class CommandManager {

	private Map<String, List<String>> commands;

	public void setCommands(Map<String, List<String>> commands) {
		this.commands = commands;
	}

	public CommandTask getCommandTask(String name, Map<String, Object> context) {
		List<String> beanNames = commands.get(name);
		if (beanNames == null) {
			throw new IllegalArgumentException("Unknown command: " + name);
		}
		CommandContext commandContext;
		if (context instanceof CommandContext) {
			commandContext = (CommandContext) context;
		} else {
			commandContext = new CommandContext();
			commandContext.putAll(context);
		}
		return new CommandTask(Application.getInstance(), name, commandContext, beanNames);
	}
}
