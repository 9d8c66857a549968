-- domain protect rules (UserCheckDaoImpl): keyword, type, rule (an index of UserCheckServiceImpl's protectRule)
CREATE TABLE IF NOT EXISTS protect_rule (
	keyword varchar(64) NOT NULL,
	type int NOT NULL DEFAULT 0,
	rule int NOT NULL DEFAULT 0,
	PRIMARY KEY (keyword, type)
) DEFAULT CHARSET=utf8mb4;
