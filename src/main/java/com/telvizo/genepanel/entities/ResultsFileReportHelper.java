package com.telvizo.genepanel.entities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A result table read from a tab-separated results file: the first line holds the triage column
 * names, each further line one row. The file name tells the table: one holding "cnv" is a CNV table,
 * one holding "transloc" a translocation table, any other a variant table.
 */
public class ResultsFileReportHelper implements IClinicalReportHelper {

	private static final String GENE_COLUMN = "Gene";
	private static final String HGVS_COLUMN = "HGVS";
	private static final String DESCRIPTION_COLUMN = "Description";
	private static final String DESCRIPTION_COLOUR = "#9FD172";

	private final String tableType;
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	public ResultsFileReportHelper(File resultsFile) throws IOException {
		String fileName = resultsFile.getName().toLowerCase();
		if (fileName.contains("cnv")) {
			tableType = "CNVTableType";
		} else if (fileName.contains("transloc")) {
			tableType = "TranslocationsTableType";
		} else {
			tableType = "VCFTableType";
		}
		List<String> lines = Files.readAllLines(resultsFile.toPath(), StandardCharsets.UTF_8);
		if (lines.isEmpty()) {
			return;
		}
		String[] header = lines.get(0).split("\t", -1);
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < header.length; i++) {
				row.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
			}
			rows.add(row);
		}
	}

	@Override
	public String getTriageTableType() {
		return tableType;
	}

	@Override
	public List<Map<String, String>> getVariantEntries(List<String> columns) {
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			Map<String, String> entry = new LinkedHashMap<String, String>();
			for (String column : columns) {
				entry.put(column, row.containsKey(column) ? row.get(column) : "");
			}
			entries.add(entry);
		}
		return entries;
	}

	@Override
	public List<Map<String, String>> getCNVEntries(List<String> columns) {
		return getVariantEntries(columns);
	}

	@Override
	public List<Map<String, String>> getTranslocationEntries(List<String> columns) {
		return getVariantEntries(columns);
	}

	/** The Description of each row that has one, under its Gene and HGVS. */
	@Override
	public Map<String, String> getVariantDescription(boolean colored) {
		Map<String, String> descriptions = new LinkedHashMap<String, String>();
		for (Map<String, String> row : rows) {
			String description = row.get(DESCRIPTION_COLUMN);
			if (description != null && !description.isEmpty()) {
				String label = (row.containsKey(GENE_COLUMN) ? row.get(GENE_COLUMN) : "")
						+ (row.containsKey(HGVS_COLUMN) ? " " + row.get(HGVS_COLUMN) : "");
				descriptions.put(colored ? label + "|" + DESCRIPTION_COLOUR : label, description);
			}
		}
		return descriptions;
	}
}
