-- CA credit accounting (com.weibo.ca): recharge and consume records in month tables
-- (recharge_YYYYMM, consume_YYYYMM, the month of the record's period), the task locks, and the
-- passwords of the authorized appkeys. Loaded by scripts/servers.sh into the database `ca`.
CREATE TABLE IF NOT EXISTS recharge_template (
	id BIGINT NOT NULL AUTO_INCREMENT,
	tradeid VARCHAR(64) NOT NULL,
	source BIGINT NOT NULL,
	appkey BIGINT NOT NULL,
	type INT NOT NULL,
	period VARCHAR(8) NOT NULL,
	value BIGINT NOT NULL,
	addTime DATETIME NOT NULL,
	PRIMARY KEY (id),
	KEY idx_tradeid (tradeid),
	KEY idx_appkey_period (appkey, period)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS consume_template (
	id BIGINT NOT NULL AUTO_INCREMENT,
	appkey BIGINT NOT NULL,
	value BIGINT NOT NULL,
	resleft BIGINT NOT NULL,
	type INT NOT NULL,
	recordPeriod VARCHAR(20) NOT NULL,
	addTime DATETIME NOT NULL,
	PRIMARY KEY (id),
	KEY idx_appkey (appkey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS task (
	taskname VARCHAR(64) NOT NULL,
	lastModifyTime DATETIME NOT NULL,
	PRIMARY KEY (taskname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
INSERT IGNORE INTO task (taskname, lastModifyTime) VALUES ('resSnapshotTask', '2000-01-01 00:00:00'),
	('clearExpiredKeyTask', '2000-01-01 00:00:00'), ('consumeSnapshotTask', '2000-01-01 00:00:00'),
	('contentRechargeTask', '2000-01-01 00:00:00');
CREATE TABLE IF NOT EXISTS authorize (
	appkey BIGINT NOT NULL,
	password VARCHAR(64) NOT NULL,
	PRIMARY KEY (appkey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS recharge_202601 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202601 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202602 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202602 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202603 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202603 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202604 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202604 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202605 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202605 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202606 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202606 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202607 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202607 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202608 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202608 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202609 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202609 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202610 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202610 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202611 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202611 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202612 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202612 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202701 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202701 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202702 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202702 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202703 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202703 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202704 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202704 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202705 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202705 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202706 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202706 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202707 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202707 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202708 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202708 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202709 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202709 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202710 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202710 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202711 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202711 LIKE consume_template;
CREATE TABLE IF NOT EXISTS recharge_202712 LIKE recharge_template; CREATE TABLE IF NOT EXISTS consume_202712 LIKE consume_template;
