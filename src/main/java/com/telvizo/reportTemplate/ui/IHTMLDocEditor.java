/*
 * Editor contract driven by CustomInsertButtonPanel: its actions call the insert methods, its
 * press handler calls the validation methods, and it reads isSaveActionPerformed after header and
 * footer inserts.
 */
package com.telvizo.reportTemplate.ui;

import com.telvizo.reportTemplate.entities.CustomNGSTemplate;

public interface IHTMLDocEditor {

	void markAttribute();
	void insertVariantTable();
	void insertCNVTable();
	void insertTranslocationTable();
	void insertVariantDesc();
	void insertFreeComment();
	void insertHeader();
	boolean isHeaderAdded();
	void insertFooter();
	boolean isFooterAdded();
	boolean isSaveActionPerformed();
	void replaceElementName();
	String getText();
	void openDoc(CustomNGSTemplate cNGSTemplate);
	void variantTableValidation();
	void cnvTableValidation();
	void translocationTableValidation();
}
