package com.telvizo.genepanel.ui.tables;

import java.util.List;

/**
 * The columns of one kind of triage table, as defined in the Spring XML.
 */
public class TriageColumns {

	private final List<TriageColumn> triageAllColumns;

	public TriageColumns(List<TriageColumn> triageAllColumns) {
		this.triageAllColumns = triageAllColumns;
	}

	public List<TriageColumn> getTriageAllColumns() {
		return triageAllColumns;
	}
}
