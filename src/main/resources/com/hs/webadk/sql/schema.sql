-- Tables of the web application's database (H2), created on the first connection.

-- The sections and entries of the system INI that are kept in the database (IniFile, BFConfiguration)
CREATE TABLE IF NOT EXISTS BIZFLOW_CONFIGURATION (
	SECTION VARCHAR(100) NOT NULL,
	ENTRY VARCHAR(100) NOT NULL,
	"VALUE" VARCHAR(4000),
	DESCRIPTION VARCHAR(1000),
	MODIFIERID VARCHAR(20),
	MODIFICATIONDATE TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (SECTION, ENTRY)
);
