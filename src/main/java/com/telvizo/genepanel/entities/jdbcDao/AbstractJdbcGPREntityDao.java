/*
 * Base of the JDBC DAOs: a DataSource given through the setter becomes the JdbcTemplate that
 * subclasses query.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public abstract class AbstractJdbcGPREntityDao implements IGPREntityDao<AbstractGPREntity> {

	protected JdbcTemplate jdbcTemplate;

	/**
	 * jdbcTemplate stays null until this setter is called.
	 */
	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}
}
