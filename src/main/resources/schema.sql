CREATE TABLE IF NOT EXISTS clinical_template (
	id VARCHAR(100) PRIMARY KEY,
	clinical_template_name VARCHAR(100) NOT NULL,
	create_time TIMESTAMP NOT NULL,
	last_modified_time TIMESTAMP NOT NULL,
	owner_id VARCHAR(100),
	entity_type INT NOT NULL
);

CREATE TABLE IF NOT EXISTS clinical_template_param (
	template_id VARCHAR(100) NOT NULL REFERENCES clinical_template (id) ON DELETE CASCADE,
	param_key VARCHAR(200) NOT NULL,
	param_value VARCHAR NOT NULL,
	PRIMARY KEY (template_id, param_key)
);

-- The default template every user gets; its files ship in ReportTemplates/.
MERGE INTO clinical_template KEY (id) VALUES ('CustomNGSTemplate1413807485749985565796', 'Default Template',
	TIMESTAMP '2014-10-20 12:18:05', TIMESTAMP '2014-10-20 12:18:05', 'GLOBAL', 0);
MERGE INTO clinical_template_param KEY (template_id, param_key) VALUES
	('CustomNGSTemplate1413807485749985565796', 'VARIANT_TABLE', 'true'),
	('CustomNGSTemplate1413807485749985565796', 'VARIANT_COLUMNS_TO_WRITE', '[CHROM, POS, Gene, HGVS, Zygosity]');
