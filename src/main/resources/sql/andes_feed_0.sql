-- 002_com Andes key-list store, bizType feed (global.properties andes.feed.*): one database (dbCount 1),
-- one table per month from andes.feed.minRange to andes.feed.maxRange; the columns are andes.feed.fieldsName.
CREATE TABLE IF NOT EXISTS feed_201901 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201902 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201903 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201904 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201905 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201906 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201907 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201908 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201909 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201910 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201911 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
CREATE TABLE IF NOT EXISTS feed_201912 (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0,
	source BIGINT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid, status_id), KEY idx_uid_vflag (uid, vflag));
