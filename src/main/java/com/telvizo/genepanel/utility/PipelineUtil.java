package com.telvizo.genepanel.utility;

import com.telvizo.framework.main.MainApp;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.util.ArrayList;

public class PipelineUtil {

	/** A value of the settings file. */
	public static String getProperty(String key) {
		return MainApp.getLocalUserSetting().getProperty(key);
	}

	public static ArrayList<String> convertStringToList(String str, String delimiter) {
		return ClinicalReportTemplateUtil.convertStringToList(str, delimiter);
	}

	/** Compares dotted version numbers part by part; missing parts count as 0. */
	public static int versionComparator(String version1, String version2) {
		String[] parts1 = version1.trim().split("\\.");
		String[] parts2 = version2.trim().split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
			int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
			if (part1 != part2) {
				return Integer.compare(part1, part2);
			}
		}
		return 0;
	}

	/** The storage shared by all users, where the report templates are kept. */
	public static String getDistributedCommonStorage() {
		return getProperty("COMMON_STORAGE_DIR");
	}
}
