/*
 * Static shortcuts that fetch a bean by name from the Spring context on each call, so they work
 * only after MainApp.startup has created it.
 */
package com.telvizo.genepanel.bean.utils;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.dao.GPREntityDaoFactory;

public class MostUsedBeans {

	public static CommandManager getCommandManager() {
		return (CommandManager) MainApp.getSpringAppContext().getBean("commandManager");
	}

	public static GPREntityDaoFactory getIgprFactoryInstance() {
		return (GPREntityDaoFactory) MainApp.getSpringAppContext().getBean("igprFactory");
	}

	/** Stand-in for the sign-in service: the operating-system user. */
	public static UserInfo getUserInfo() {
		// A new UserInfo on each call, named by the user.name system property.
		return new UserInfo(System.getProperty("user.name"));
	}
}
