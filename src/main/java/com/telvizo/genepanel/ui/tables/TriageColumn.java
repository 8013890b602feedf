package com.telvizo.genepanel.ui.tables;

/**
 * A column of a triage (analysis results) table.
 */
public class TriageColumn {

	private final String triageColName;

	public TriageColumn(String triageColName) {
		this.triageColName = triageColName;
	}

	public String getTriageColName() {
		return triageColName;
	}
}
