-- 002_com feed filters (FeedFilterDaoImpl, feed.xml): a user's filtered apps (type 1) and statuses (type 0).
-- h = crc32(uid) % 256: database feed_filter_{h % 32}, table feed_filter_{h % 8}; so database d holds the one
-- table feed_filter_{d % 8}.
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_feed_filter_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	WHILE db < 32 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS feed_filter_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS feed_filter_', db, '.feed_filter_', db % 8,
			' (uid BIGINT NOT NULL, type SMALLINT NOT NULL, obj_id BIGINT NOT NULL, ctime DATETIME NULL,',
			' PRIMARY KEY (uid, type, obj_id))');
		SET db = db + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_feed_filter_tables();
