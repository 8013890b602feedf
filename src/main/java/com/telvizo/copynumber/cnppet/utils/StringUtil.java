/*
 * Joins the parts with the separator by handing both to String.join.
 */
package com.telvizo.copynumber.cnppet.utils;

public class StringUtil {

	public static String join(String separator, String[] parts) {
		return String.join(separator, parts);
	}
}
