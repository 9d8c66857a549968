-- 002_com feed filters (cn.galvevio.api.data.dao.impl.FeedFilterDaoImpl): the apps and statuses a user filters out of
-- the feed, in feed_filter_{0..31}.feed_filter_{0..7} (hash of the uid % 256: database % 32, table % 8)
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_feed_filter_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE t INT DEFAULT 0;
	WHILE db < 32 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS feed_filter_', db, ' DEFAULT CHARACTER SET utf8mb4');
		SET t = 0;
		WHILE t < 8 DO
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS feed_filter_', db, '.feed_filter_', t,
				' (uid BIGINT NOT NULL, type SMALLINT NOT NULL, obj_id BIGINT NOT NULL, ctime DATETIME,',
				' PRIMARY KEY (uid, type, obj_id))');
			SET t = t + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_feed_filter_tables();
