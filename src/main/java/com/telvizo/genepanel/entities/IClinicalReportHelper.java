package com.telvizo.genepanel.entities;

import java.util.List;
import java.util.Map;

/**
 * One result table of an analysis for a clinical report: rows as maps from triage column name to cell text.
 */
public interface IClinicalReportHelper {

	/** VCFTableType, CNVTableType or TranslocationsTableType. */
	String getTriageTableType();

	/**
	 * The columns list names the triage columns wanted; each row maps a column name to its cell
	 * text.
	 */
	List<Map<String, String>> getVariantEntries(List<String> columns);

	/**
	 * Same row shape as the variant entries, for copy number results.
	 */
	List<Map<String, String>> getCNVEntries(List<String> columns);

	List<Map<String, String>> getTranslocationEntries(List<String> columns);

	/** Descriptions of the variants, keyed by "label" or, coloured, by "label|css colour". */
	Map<String, String> getVariantDescription(boolean colored);
}
