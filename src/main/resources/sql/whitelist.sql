-- the whitelists (006_auth WhiteListDaoImpl): API groups, the APIs in each group, the entries of each group
CREATE TABLE IF NOT EXISTS api_group_info (
	api_group_name VARCHAR(128) NOT NULL,
	is_white TINYINT NOT NULL DEFAULT 1,
	description VARCHAR(255),
	PRIMARY KEY (api_group_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS api_info (
	api_group_name VARCHAR(128) NOT NULL,
	api_name VARCHAR(255) NOT NULL,
	KEY idx_api_name (api_name),
	KEY idx_api_group_name (api_group_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS white_list (
	api_group_name VARCHAR(128) NOT NULL,
	ip VARCHAR(128) NOT NULL,
	time BIGINT NOT NULL,
	description VARCHAR(255),
	contact VARCHAR(255),
	KEY idx_group_ip (api_group_name, ip),
	KEY idx_ip (ip)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
