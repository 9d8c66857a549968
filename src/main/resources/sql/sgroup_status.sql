-- 002_com super group timelines (SGroupStatusDaoImpl, feed.xml), sharded as DaoUtil.getShardDbTblHash(sgid):
--   sgroup_status_{0..7}.timeline_yyMM          a group's statuses, one table a month (the months of 2019)
--   sgroup_status_si_{0..7}.timeline_si_XX      per group and month: the count (XX: crc32(sgid) % 256 in hex, in database XX % 8)
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_sgroup_status_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE m INT DEFAULT 1;
	DECLARE t INT DEFAULT 0;
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS sgroup_status_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS sgroup_status_si_', db, ' DEFAULT CHARACTER SET utf8mb4');
		SET m = 1;
		WHILE m <= 12 DO
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS sgroup_status_', db, '.timeline_19', LPAD(m, 2, '0'),
				' (sgid BIGINT NOT NULL, status_id BIGINT NOT NULL, flag BIGINT NOT NULL DEFAULT 0,',
				' uid BIGINT NOT NULL DEFAULT 0, PRIMARY KEY (sgid, status_id))');
			SET m = m + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
	WHILE t < 256 DO
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS sgroup_status_si_', t % 8, '.timeline_si_', LPAD(LOWER(HEX(t)), 2, '0'),
			' (sgid BIGINT NOT NULL, stat_date DATE NOT NULL, count INT NOT NULL DEFAULT 0, PRIMARY KEY (sgid, stat_date))');
		SET t = t + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_sgroup_status_tables();
