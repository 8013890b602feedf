/*
 * Data access for entities of type T; GPREntityDaoFactory returns implementations by their bean
 * name.
 */
package com.telvizo.genepanel.entities.dao;

import java.util.Map;

public interface IGPREntityDao<T> {

	Object getEntityByColumn(Map<Object, Object> condition);

	Object getEntityByID(String entityID);

	Object getAllEntities();

	boolean saveEntity(T entity);

	void deleteEntityByColumnValue(Map<Object, Object> condition);
}
