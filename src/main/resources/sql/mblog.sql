-- 001_cn cn.galvevio.api.data.dao.impl.LocationDaoImpl: provinces and the cities of each province (province 400 holds the
-- countries, joined by name to region_db.country).
CREATE TABLE IF NOT EXISTS province (
	id INT NOT NULL, name VARCHAR(64) NOT NULL, PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS city (
	province_id INT NOT NULL, city_id INT NOT NULL, name VARCHAR(64) NOT NULL, PRIMARY KEY (province_id, city_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- 001_cn cn.galvevio.api.data.dao.impl.KeyStatDaoImpl: key stats (keystat), the users of a source (source_user), the calls
-- of a source by user (stat_origin0 .. stat_origin4: source % 5), and the per-day and summary stats of a source.
CREATE TABLE IF NOT EXISTS keystat (
	dokey VARCHAR(64) NOT NULL, addtime DATETIME NOT NULL, docount INT NOT NULL DEFAULT 0, dotype INT NOT NULL DEFAULT 0,
	uidcount INT NOT NULL DEFAULT 0, KEY idx_key (dotype, dokey, addtime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS source_user (
	uid VARCHAR(32) NOT NULL, source VARCHAR(64) NOT NULL, intime DATETIME NOT NULL, isold TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (source, uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS stat_origin0 (
	uid VARCHAR(32) NOT NULL, source VARCHAR(64) NOT NULL, intime DATETIME NOT NULL, dotimes INT NOT NULL DEFAULT 0,
	PRIMARY KEY (source, uid, intime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS stat_origin1 LIKE stat_origin0;
CREATE TABLE IF NOT EXISTS stat_origin2 LIKE stat_origin0;
CREATE TABLE IF NOT EXISTS stat_origin3 LIKE stat_origin0;
CREATE TABLE IF NOT EXISTS stat_origin4 LIKE stat_origin0;
CREATE TABLE IF NOT EXISTS stat_day (
	source VARCHAR(64) NOT NULL, intime VARCHAR(32) NOT NULL, dotimes INT NOT NULL DEFAULT 0, users INT NOT NULL DEFAULT 0,
	PRIMARY KEY (source, intime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS stat_source (
	source VARCHAR(64) NOT NULL, updatetime DATETIME NULL, totaltimes INT NOT NULL DEFAULT 0, daytimes INT NOT NULL DEFAULT 0,
	weektimes INT NOT NULL DEFAULT 0, monthtimes INT NOT NULL DEFAULT 0, totaluser INT NOT NULL DEFAULT 0,
	dayuser INT NOT NULL DEFAULT 0, weekuser INT NOT NULL DEFAULT 0, monthuser INT NOT NULL DEFAULT 0,
	newuser INT NOT NULL DEFAULT 0, PRIMARY KEY (source)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- 001_cn cn.galvevio.api.data.dao.impl.MentionDaoImpl: the users a status' mention is not shown to (excluded mentions)
CREATE TABLE IF NOT EXISTS excluded_mention (
	status_id BIGINT NOT NULL, uid BIGINT NOT NULL, PRIMARY KEY (status_id, uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 001_cn cn.galvevio.api.data.dao.impl2.FeedConfigDaoImpl: feed strategy settings, a value by type and name
CREATE TABLE IF NOT EXISTS feedconfig (
	type VARCHAR(64) NOT NULL, name VARCHAR(64) NOT NULL, value TEXT, PRIMARY KEY (type, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 001_cn statuses (StatusServiceImpl over StatusShardDaoImpl): the users watched (monitor_user), and the reposts of a
-- status (repost, by source_id) and of a user (repost_by_me, by uid) in mblog0..mblog99 (the key % 100)
CREATE TABLE IF NOT EXISTS monitor_user (uid BIGINT NOT NULL PRIMARY KEY);
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_repost_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	WHILE db < 100 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS mblog', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS mblog', db, '.repost (id BIGINT NOT NULL PRIMARY KEY,',
			' uid BIGINT NOT NULL, source_id BIGINT NOT NULL, created_at DATETIME, KEY idx_source (source_id))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS mblog', db, '.repost_by_me (id BIGINT NOT NULL PRIMARY KEY,',
			' uid BIGINT NOT NULL, source_id BIGINT NOT NULL, KEY idx_uid (uid))');
		SET db = db + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_repost_tables();
