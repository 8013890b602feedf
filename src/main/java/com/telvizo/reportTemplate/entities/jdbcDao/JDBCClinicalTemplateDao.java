/*
 * Loads and stores report templates through Spring's JdbcTemplate, with every SQL statement looked
 * up by key from QueryProperties. A template comes from two queries: one for its row (name, create
 * and modified times, owner, type) and one for its parameter rows, which become a Properties map
 * set on the template. getEntityByColumn finds matching ids and loads each through getEntityByID.
 * getAllEntities loads every row, moves GLOBAL-owned templates to the front, then runs the
 * parameter query once per template. saveEntity does the reverse: it inserts the template row,
 * then issues one insert per parameter key.
 */
package com.telvizo.reportTemplate.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.jdbcDao.AbstractJdbcGPREntityDao;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.QueryProperties;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * DAO class for Clinical Template.
 */
public class JDBCClinicalTemplateDao extends AbstractJdbcGPREntityDao {

    /**
     * Shared by the anonymous row mappers and extractors below, which log SQL errors instead of
     * throwing them.
     */
    protected static final Logger logger = Logger.getLogger(JDBCClinicalTemplateDao.class.getName());

    /**
     * Builds the lookup by appending "key=?" to the base query for each condition entry and
     * binding the entry values in the same order. For example, {OWNER=u1} gives base + " OWNER=?"
     * with binding ["u1"]. Returns null for a null condition, a failed query or no matching ids;
     * otherwise it returns a List of templates.
     */
    @Override
    public Object getEntityByColumn(Map<Object, Object> condition) {
        if (condition != null) {
            String query = QueryProperties.getQuery("GET_CLINICAL_TEMPLATE_ID") + " ";
            StringBuffer sb = new StringBuffer();
            sb.append(query);
            List<Object> values = new ArrayList<Object>();
            Iterator<Entry<Object, Object>> entryIterator = condition.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Entry entry = entryIterator.next();
                sb.append(entry.getKey() + "=?");
                // Every value is bound as text; String.valueOf turns a null value into the string
                // "null".
                values.add(String.valueOf(entry.getValue()));
            }
            List<String> templateIDs = null;
            try {
                templateIDs = jdbcTemplate.queryForList(sb.toString(), values.toArray(), String.class);
            } catch (DataAccessException exception) {
                // A query failure is reported the same way as no match, so callers cannot tell the
                // two apart.
                return null;
            }
            List<CustomNGSTemplate> tmpList = new ArrayList<CustomNGSTemplate>();
            // Each id costs two more queries. An id whose row lookup fails adds a null element
            // rather than being dropped.
            for (String tmpString : templateIDs) {
                tmpList.add((CustomNGSTemplate) getEntityByID(tmpString));
            }
            if (tmpList.isEmpty()) {
                return null;
            }
            return tmpList;
        }
        return null;
    }

    /**
     * This method return a single Clinical Template Bases on ID.
     */
    @Override
    public Object getEntityByID(final String entityID) {
        // The template id is not among the selected columns, so the mapper sets it from the
        // argument and reads name, times, owner and type by position 1 to 5.
        CustomNGSTemplate clinicalTemplate = null;
        try {
            // queryForObject expects exactly one row; zero or several rows raise a
            // DataAccessException, which the catch below turns into a null result.
            clinicalTemplate = jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_INFO_FROM_CLINICAL_TEMPLATE"),
                    new Object[] { entityID }, new RowMapper<CustomNGSTemplate>() {
                @Override
                public CustomNGSTemplate mapRow(ResultSet resultSet, int rowNum) {
                    CustomNGSTemplate clinicalTemplate = new CustomNGSTemplate();
                    clinicalTemplate.setId(entityID);
                    try {
                        clinicalTemplate.setName(resultSet.getString(1));
                        clinicalTemplate.setCreateTime(resultSet.getTimestamp(2));
                        clinicalTemplate.setLastModifiedTime(resultSet.getTimestamp(3));
                        clinicalTemplate.setOwnerID(resultSet.getString(4));
                        clinicalTemplate.setEntityType(resultSet.getInt(5));
                        return clinicalTemplate;
                    } catch (SQLException e) {
                        logger.error(e);
                        return null;
                    }
                }
            });

        } catch (DataAccessException dataAccessException) {
            return null;
        }
        // Collects every parameter row into Properties, with column 1 as the key and column 2 as
        // the value. Properties rejects null keys and values, so a null in either column throws
        // NullPointerException, which these catch blocks do not handle.
        Properties paramMap = jdbcTemplate.query(QueryProperties.getQuery("GET_PARAM_FROM_CLINICAL_TEMPLATE"),
                new Object[] { entityID }, new ResultSetExtractor<Properties>() {
            public Properties extractData(ResultSet resultSet) {
                try {
                    Properties properties = new Properties();
                    while (resultSet.next()) {
                        String key = resultSet.getString(1);
                        String value = resultSet.getString(2);
                        properties.put(key, value);
                    }
                    // When a template has no stored IS_FOOTER_ADDED row, it gets a default footer:
                    // the flag is set to "true" and Footer holds a brace-wrapped key=value string
                    // with TITLE_VALUE and TITLE_ALIGN=center. getAllEntities does not add this
                    // default.
                    if (!properties.containsKey("IS_FOOTER_ADDED")) {
                        properties.put("IS_FOOTER_ADDED", "true");
                        properties.put("Footer",
                                "{TITLE_VALUE=Disclaimer:  Agilent SureCall is ''For Research Use Only. Not for Use in Diagnostic Procedures'', TITLE_ALIGN=center}");
                    }

                    return properties;
                } catch (SQLException exception) {
                    logger.error(exception);
                } catch (DataAccessException exception) {
                    logger.error(exception);
                }
                // Reached only after a logged error, so the template ends up with a null parameter
                // map.
                return null;
            }
        });

        clinicalTemplate.setParamMap(paramMap);
        return clinicalTemplate;
    }

    @Override
    public Object getAllEntities() {
        // This query also returns the id, so the columns shift by one: id, name, create time,
        // modified time, owner and type at positions 1 to 6.
        List<CustomNGSTemplate> clinicalTemplateList = null;
        try {
            clinicalTemplateList = jdbcTemplate.query(QueryProperties.getQuery("GET_ALL_FROM_CLINICAL_TEMPLATE"),
                    new RowMapper<CustomNGSTemplate>() {

                @Override
                public CustomNGSTemplate mapRow(ResultSet rSet, int rowNum) {
                    try {
                        CustomNGSTemplate clinicalTemplate = new CustomNGSTemplate();
                        clinicalTemplate.setId(rSet.getString(1));
                        clinicalTemplate.setName(rSet.getString(2));
                        clinicalTemplate.setCreateTime(rSet.getTimestamp(3));
                        clinicalTemplate.setLastModifiedTime(rSet.getTimestamp(4));
                        clinicalTemplate.setOwnerID(rSet.getString(5));
                        clinicalTemplate.setEntityType(rSet.getInt(6));
                        return clinicalTemplate;
                    } catch (SQLException e) {
                        logger.error(e);
                        return null;
                    }

                }
            });
        } catch (DataAccessException dataAccessException) {
            // On failure the method continues with an empty list, so callers get an empty list
            // rather than null.
            clinicalTemplateList = new ArrayList<CustomNGSTemplate>();
        }

        // Reordering happens before the parameters are loaded, so parameter lookups follow the
        // final GLOBAL-first order.
        clinicalTemplateList = getClinicalTemplateListWithDefaultFirst(clinicalTemplateList);

        /**
         * Getting all parameters for each template
         */
        for (int i = 0; i < clinicalTemplateList.size(); i++) {
            final CustomNGSTemplate clinicalTemplate = clinicalTemplateList.get(i);
            // Skips elements a mapper left null after an SQL error; those nulls stay in the
            // returned list.
            if (clinicalTemplate != null) {
                // Same extraction as in getEntityByID but without the default footer, so a
                // template loaded here may lack IS_FOOTER_ADDED and Footer.
                Properties paramMap = jdbcTemplate.query(QueryProperties.getQuery("GET_PARAM_FROM_CLINICAL_TEMPLATE"),
                        new Object[] { clinicalTemplate.getId() }, new ResultSetExtractor<Properties>() {
                    public Properties extractData(ResultSet resultSet) {

                        Properties properties = null;
                        try {
                            properties = new Properties();
                            while (resultSet.next()) {
                                String value = resultSet.getString(2);
                                String key = resultSet.getString(1);
                                properties.put(key, value);
                            }
                            return properties;
                        } catch (SQLException exception) {
                            logger.error(exception);
                            return null;
                        } catch (DataAccessException exception) {
                            logger.error(exception);
                            return null;
                        }

                    }
                });
                clinicalTemplate.setParamMap(paramMap);
            }
        }
        return clinicalTemplateList;
    }

    @Override
    public boolean saveEntity(AbstractGPREntity entity) {
        CustomNGSTemplate clinicalTemplate = (CustomNGSTemplate) entity;
        // Both times must be non-null. They are copied into java.sql.Timestamp so the JDBC driver
        // binds them as timestamps.
        Timestamp createTime = new Timestamp(clinicalTemplate.getCreateTime().getTime());
        Timestamp lastModifiedTime = new Timestamp(clinicalTemplate.getLastModifiedTime().getTime());
        // Bind order must match the insert statement's placeholders: id, name, create time,
        // modified time, owner, type.
        jdbcTemplate.update(QueryProperties.getQuery("ADD_NEW_CLINICAL_TEMPLATE"), new Object[] { clinicalTemplate.getId(),
            clinicalTemplate.getName(), createTime, lastModifiedTime, clinicalTemplate.getOwnerID(),
            clinicalTemplate.getEntityType() });

        // The parameter map must be non-null. Each key becomes its own row of (template id, key,
        // value), and a non-String value fails the String cast with ClassCastException.
        Properties paramMap = clinicalTemplate.getParamMap();
        Set<Object> paramKeys = paramMap.keySet();
        String paramQuery = QueryProperties.getQuery("SET_CLINICAL_TEMPLATE_PARAM");
        for (Object key : paramKeys) {
            String paramValue = (String) paramMap.get(key);
            jdbcTemplate.update(paramQuery, new Object[] { clinicalTemplate.getId(), key, paramValue });
        }
        // Returns true whenever it gets this far; database failures escape as exceptions from
        // update.
        return true;
    }

    /**
     * Appends " key", the text of message 150207 and "?" for each condition entry after the base
     * delete statement, binding values as strings in the same order.
     */
    public void deleteEntityByColumnValue(Map<Object, Object> condition) {
        if (condition != null) {
            String query = QueryProperties.getQuery("DELETE_SELECTED_NGS_TEMPLATE");
            StringBuffer sb = new StringBuffer();
            sb.append(query);
            List<Object> values = new ArrayList<Object>();
            Iterator<Entry<Object, Object>> entryIterator = condition.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Entry entry = entryIterator.next();
                sb.append(" " + entry.getKey() + Messages.getMessage(150207) + "?");
                values.add(String.valueOf(entry.getValue()));
            }
            jdbcTemplate.update(sb.toString(), values.toArray());
        }
    }

    public boolean updateEntityData(String updateQueryKey, String targetValue, Object sourceValue, Map<Object, Object> condition) {
        return true;
    }

    public void deleteEntityData(String sqlQueryKey, String targetValue, Map<Object, Object> condition) {

    }

    public Object getEntityData(String sqlQueryKey, String targetValue, Map<Object, Object> condition) {
        return null;
    }

    public void deleteEntityByID(String id) {

    }

    public Object getAllEntitiesColumnData(String sqlQueryKey, Map<Object, Object> condition) {
        return null;
    }

    /**
     * Reorders Clinical Report Template List with GLOBAL templates appearing first.
     */
    protected List<CustomNGSTemplate> getClinicalTemplateListWithDefaultFirst(List<CustomNGSTemplate> clinicalTemplateList) {
        // Splits the list into GLOBAL-owned and other templates, keeping their original order
        // within each group. For example, [A(u1), B(GLOBAL), C(u2), D(GLOBAL)] becomes [B, D, A,
        // C].
        List<CustomNGSTemplate> ownByYou = new ArrayList<>();
        List<CustomNGSTemplate> defaultTemplates = new ArrayList<>();
        
        for (CustomNGSTemplate template : clinicalTemplateList) {
            String ownerID = template.getOwnerID();
            // The owner match is exact and case-sensitive; a null or empty owner goes to the
            // second group.
            if (ownerID != null && !ownerID.isEmpty() && ownerID.equals("GLOBAL")) {
                defaultTemplates.add(template);
            } else {
                ownByYou.add(template);
            }
        }
        // When no template is GLOBAL, the result holds the same elements in input order, in a new
        // list.
        if (defaultTemplates.size() > 0) {
            defaultTemplates.addAll(ownByYou);
            return defaultTemplates;
        }
        
        return ownByYou;
    }
}
