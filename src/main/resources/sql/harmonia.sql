-- 010_switcher: switch settings per application (and group) that DbSwitcherController polls
CREATE TABLE IF NOT EXISTS switchers (
	id INT NOT NULL AUTO_INCREMENT,
	app_name VARCHAR(64) NOT NULL,
	group_name VARCHAR(64) NOT NULL DEFAULT '',
	switcher VARCHAR(255) NOT NULL,
	state TINYINT NOT NULL DEFAULT 0,
	active TINYINT NOT NULL DEFAULT 1,
	ts TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
	PRIMARY KEY (id),
	UNIQUE KEY uk_switcher (app_name, group_name, switcher),
	KEY idx_ts (app_name, ts)
) DEFAULT CHARSET=utf8mb4;
