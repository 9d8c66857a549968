-- 002_com page feeds page_feed_0 .. page_feed_7 (PageFeedDaoImpl, table-container.properties' page_timeline and
-- page_timeline_si): the statuses linked to a page object by month, page_timeline_yyyyMM (the months of 2019, by the
-- time in the recommend id), and the counts a month, page_timeline_si_XX (crc32(id) % 256, table t in database t % 8).
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_page_feed_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE t INT DEFAULT 0;
	DECLARE m INT;
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS page_feed_', db, ' DEFAULT CHARACTER SET utf8mb4');
		SET m = 1;
		WHILE m <= 12 DO
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS page_feed_', db, '.page_timeline_2019', LPAD(m, 2, '0'),
				' (oid BIGINT NOT NULL, recomm_id BIGINT NOT NULL, status_id BIGINT NOT NULL, rt_id BIGINT NOT NULL DEFAULT 0,',
				' vflag INT NOT NULL DEFAULT 0, fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0,',
				' source BIGINT NOT NULL DEFAULT 0, PRIMARY KEY (oid, recomm_id, status_id))');
			SET m = m + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
	WHILE t < 256 DO
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS page_feed_', t % 8, '.page_timeline_si_', LPAD(LOWER(HEX(t)), 2, '0'),
			' (oid BIGINT NOT NULL, stat_date DATE NOT NULL, count INT NOT NULL DEFAULT 0, PRIMARY KEY (oid, stat_date))');
		SET t = t + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_page_feed_tables();
