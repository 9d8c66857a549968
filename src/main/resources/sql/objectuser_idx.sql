-- the object user index (ObjectUserMappingDaoImpl): nick and domain to node id
CREATE TABLE IF NOT EXISTS objectuser_idx (
	nid bigint NOT NULL PRIMARY KEY,
	unick varchar(64) NULL,
	domain varchar(64) NULL,
	KEY idx_unick (unick), KEY idx_domain (domain)
) DEFAULT CHARSET=utf8mb4;
