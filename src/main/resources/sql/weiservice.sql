-- 016_weiservice: the API registry (WeiApiInfoDaoImpl, WeiApiGroupDaoImpl, WeiApiModeDaoImpl)
CREATE TABLE IF NOT EXISTS wei_mode (
	id INT NOT NULL AUTO_INCREMENT,
	mode VARCHAR(64) NOT NULL,
	PRIMARY KEY (id),
	UNIQUE KEY uk_mode (mode)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wei_api_group (
	id INT NOT NULL AUTO_INCREMENT,
	group_name VARCHAR(128) NOT NULL,
	mode_id INT NOT NULL DEFAULT 1,
	description VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (id),
	UNIQUE KEY uk_group_name (group_name),
	KEY idx_mode_id (mode_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wei_api_info (
	id INT NOT NULL AUTO_INCREMENT,
	api_name VARCHAR(255) NOT NULL,
	group_id INT NOT NULL,
	description VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (id),
	UNIQUE KEY uk_api_name (api_name),
	KEY idx_group_id (group_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
