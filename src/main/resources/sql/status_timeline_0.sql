-- 001_cn user timelines status_timeline_0 .. status_timeline_7 (MblogClusterDatabases.statusTimelineJts in dataDao.xml,
-- crc32(uid) % 8; StatusShardDaoImpl, StatusCounterMaintConsoleFromUserTimeline): one table a month,
-- timeline_yyyyMM, for the twelve months before this one, this month and the next.
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_status_timeline_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE m INT;
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS status_timeline_', db, ' DEFAULT CHARACTER SET utf8mb4');
		SET m = -12;
		WHILE m <= 1 DO
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS status_timeline_', db, '.timeline_',
				DATE_FORMAT(CURDATE() + INTERVAL m MONTH, '%Y%m'),
				' (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, flag INT NOT NULL DEFAULT 0,',
				' api_state TINYINT NOT NULL DEFAULT 0, created_at DATETIME, PRIMARY KEY (uid, status_id))');
			SET m = m + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_status_timeline_tables();
