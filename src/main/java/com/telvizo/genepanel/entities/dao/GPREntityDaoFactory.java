package com.telvizo.genepanel.entities.dao;

import com.telvizo.framework.main.MainApp;

/**
 * Hands out the DAOs defined as beans, by bean name.
 */
public class GPREntityDaoFactory {

	public IGPREntityDao getGPREntityDao(String daoName) {
		return (IGPREntityDao) MainApp.getSpringAppContext().getBean(daoName);
	}
}
