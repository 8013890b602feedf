/*
 * Integration tests for the clinical template DAO, built from the Spring context in data.xml. One
 * static DAO, plus a JdbcTemplate on the same DataSource bean, is created once before all tests.
 * All tests therefore share one database, and rows saved by one test stay visible to the others.
 * The save helper persists a template with two parameters. Tests then read it back by id, by name
 * column and in the full list, check the footer defaults, update the row, and delete it by name,
 * using direct SQL to check the parameter table.
 */
package com.telvizo.reportTemplate.entities.jdbcDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.reportTemplate.entities.CustomNGSTemplate;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class JDBCClinicalTemplateDaoTest {

	private static JDBCClinicalTemplateDao dao;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void createDao() {
		ClassPathXmlApplicationContext beans = new ClassPathXmlApplicationContext("data.xml");
		dao = beans.getBean("ClinicalTemplateDao", JDBCClinicalTemplateDao.class);
		// Fetching the DataSource by type expects exactly one such bean in data.xml; Spring throws
		// if there are none or several.
		jdbc = new JdbcTemplate(beans.getBean(DataSource.class));
	}

	/**
	 * Both timestamps come from the same millisecond value, so 1000 gives a time one second after
	 * the epoch; callers read getId() afterwards, so saveEntity must assign the id.
	 */
	private static CustomNGSTemplate save(String name, String owner, long createTime) {
		CustomNGSTemplate template = new CustomNGSTemplate();
		template.setName(name);
		template.setOwnerID(owner);
		template.setCreateTime(new Date(createTime));
		template.setLastModifiedTime(new Date(createTime));
		template.getParamMap().put("IS_FOOTER_ADDED", "false");
		template.getParamMap().put("VARIANT_COLUMNS_TO_WRITE", "[CHROM, POS]");
		dao.saveEntity(template);
		return template;
	}

	@Test
	public void savedTemplateIsReadBackByIdByNameAndInTheListWithGlobalOnesFirst() {
		CustomNGSTemplate own = save("Own template", "alice", 1000);
		CustomNGSTemplate global = save("Lab template", "GLOBAL", 2000);

		CustomNGSTemplate byId = (CustomNGSTemplate) dao.getEntityByID(own.getId());
		assertEquals("Own template", byId.getName());
		assertEquals("alice", byId.getOwnerID());
		assertEquals("[CHROM, POS]", byId.getParamMap().get("VARIANT_COLUMNS_TO_WRITE"));

		// The lookup takes a column-to-value map; the first element is taken, so at least one row
		// must carry this name.
		List<?> byName = (List<?>) dao.getEntityByColumn(Collections.<Object, Object>singletonMap("clinical_template_name", "Lab template"));
		assertEquals(global.getId(), ((CustomNGSTemplate) byName.get(0)).getId());

		List<?> all = (List<?>) dao.getAllEntities();
		// -1 marks "not seen"; for a list [GLOBAL, GLOBAL, own], lastGlobalIndex ends at 1 and
		// ownIndex at 2, so the check passes only if a global template exists and ours follows the
		// last one.
		int ownIndex = -1;
		int lastGlobalIndex = -1;
		for (int i = 0; i < all.size(); i++) {
			CustomNGSTemplate template = (CustomNGSTemplate) all.get(i);
			if ("GLOBAL".equals(template.getOwnerID())) {
				lastGlobalIndex = i;
			} else if (template.getId().equals(own.getId())) {
				ownIndex = i;
				// Checks that parameters are also loaded for templates read through the full list,
				// not only by id.
				assertEquals("false", template.getParamMap().get("IS_FOOTER_ADDED"));
			}
		}
		assertTrue(ownIndex > lastGlobalIndex && lastGlobalIndex >= 0);
	}

	@Test
	public void templateSavedWithoutFooterSettingGetsTheDefaultFooter() {
		// No times and no parameters are set; the assertions below rely on the DAO supplying the
		// footer parameters on read.
		CustomNGSTemplate template = new CustomNGSTemplate();
		template.setName("No footer setting");
		template.setOwnerID("alice");
		dao.saveEntity(template);

		CustomNGSTemplate read = (CustomNGSTemplate) dao.getEntityByID(template.getId());
		assertEquals("true", read.getParamMap().getProperty("IS_FOOTER_ADDED"));
		assertTrue(read.getParamMap().getProperty("Footer").contains("TITLE_ALIGN=center"));

		// Saving the template as it was read must keep IS_FOOTER_ADDED at true rather than
		// resetting it.
		dao.saveEntity(read);
		assertEquals("true", ((CustomNGSTemplate) dao.getEntityByID(template.getId())).getParamMap().getProperty("IS_FOOTER_ADDED"));
	}

	@Test
	public void resavingUpdatesTheRowAndDeleteByNameRemovesItWithItsParameters() {
		CustomNGSTemplate template = save("To delete", "alice", 3000);
		// The id is already set, so this save must update the existing row instead of inserting a
		// second one.
		template.getParamMap().put("VARIANT_COLUMNS_TO_WRITE", "[Gene]");
		dao.saveEntity(template);
		assertEquals("[Gene]", ((CustomNGSTemplate) dao.getEntityByID(template.getId())).getParamMap().get("VARIANT_COLUMNS_TO_WRITE"));

		dao.deleteEntityByColumnValue(Collections.<Object, Object>singletonMap("clinical_template_name", "To delete"));

		// After the delete, both the id lookup and the column lookup return null rather than an
		// empty result.
		assertNull(dao.getEntityByID(template.getId()));
		assertNull(dao.getEntityByColumn(Collections.<Object, Object>singletonMap("clinical_template_name", "To delete")));
		// Counts the child rows directly, since the DAO itself gives no way to see orphaned
		// parameters.
		assertEquals(0, (int) jdbc.queryForObject(
				"SELECT COUNT(*) FROM clinical_template_param WHERE template_id = ?", Integer.class, template.getId()));
	}
}
