-- 001_cn status content databases mblog0 .. mblog99 (MblogClusterDatabases.mblogContentJts in dataDao.xml, id % 100;
-- table-container.properties' repost and repost_by_me, key % 100):
--   mblogN.status        the ids that StatusCounterMaintConsoleFromContent pages through, with their content
--   mblogN.repost        reposts of a status, by source_id
--   mblogN.repost_by_me  reposts by a user, by uid
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_mblog_content_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	WHILE db < 100 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS mblog', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS mblog', db,
			'.status (id BIGINT NOT NULL PRIMARY KEY, content MEDIUMBLOB)');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS mblog', db,
			'.repost (id BIGINT NOT NULL PRIMARY KEY, uid BIGINT NOT NULL, source_id BIGINT NOT NULL,',
			' created_at DATETIME, KEY (source_id))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS mblog', db,
			'.repost_by_me (id BIGINT NOT NULL PRIMARY KEY, uid BIGINT NOT NULL, source_id BIGINT NOT NULL, KEY (uid))');
		SET db = db + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_mblog_content_tables();
