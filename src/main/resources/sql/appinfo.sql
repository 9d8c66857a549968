-- 005_appinfo: apps and their intra API permissions (AppInfoDaoImpl)
CREATE TABLE IF NOT EXISTS appinfo (
	app_id INT NOT NULL,
	app_key BIGINT NOT NULL,
	parent_appkey BIGINT NOT NULL DEFAULT 0,
	app_name VARCHAR(255),
	source_url VARCHAR(1024),
	app_secret VARCHAR(64),
	app_status INT NOT NULL DEFAULT 0,
	text_status INT NOT NULL DEFAULT 0,
	is_ours INT NOT NULL DEFAULT 0,
	apply_time DATETIME,
	PRIMARY KEY (app_key),
	KEY idx_app_id (app_id),
	KEY idx_parent_appkey (parent_appkey)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS permission (
	app_key BIGINT NOT NULL,
	intra_apilist TEXT,
	PRIMARY KEY (app_key)
) DEFAULT CHARSET=utf8mb4;
