package com.telvizo.genepanel.entities;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The summary of the variant table of an analysis: its variant descriptions.
 */
public class GenerateSummaryHelper {

	private final IClinicalReportHelper variantTable;

	/** variantTable may be null when the analysis has no variant table. */
	public GenerateSummaryHelper(IClinicalReportHelper variantTable) {
		this.variantTable = variantTable;
	}

	/**
	 * Returns the variant descriptions ("label|colour" to text when colored). Writing the summary
	 * files to a folder belongs to the analysis window, which is not part of this program.
	 */
	public Map<String, String> writeSummaryFiles(boolean writeFiles, boolean colored, File summaryFolder) {
		if (variantTable == null) {
			return new LinkedHashMap<String, String>();
		}
		return variantTable.getVariantDescription(colored);
	}
}
