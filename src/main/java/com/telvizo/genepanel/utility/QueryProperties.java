/*
 * Loads queries.properties from the classpath once, when the class is first initialised, and
 * returns its entries by key; a read failure fails class initialisation, and an unknown key gives
 * null.
 */
package com.telvizo.genepanel.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SQL the DAOs run, by key, from queries.properties.
 */
public class QueryProperties {

	private static final Properties QUERIES = new Properties();

	static {
		try (InputStream in = QueryProperties.class.getResourceAsStream("/queries.properties")) {
			QUERIES.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getQuery(String key) {
		return QUERIES.getProperty(key);
	}
}
