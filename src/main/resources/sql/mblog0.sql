-- 001_cn status content databases mblog0 .. mblog99 (MblogClusterDatabases.mblogContentJts in dataDao.xml, id % 100):
-- mblogN.status, the ids that StatusCounterMaintConsoleFromContent pages through, with their content. (The reposts
-- in the same databases: sql/mblog.sql.)
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_mblog_content_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	WHILE db < 100 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS mblog', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS mblog', db,
			'.status (id BIGINT NOT NULL PRIMARY KEY, content MEDIUMBLOB)');
		SET db = db + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_mblog_content_tables();
