package com.telvizo.framework.command;

import org.apache.commons.chain.impl.ContextBase;

/**
 * The values a command's works and UI parts hand to each other.
 */
public class CommandContext extends ContextBase {

	private static final long serialVersionUID = 1L;
}
