-- 002_com list (group) timelines (ListStatusDaoImpl, feed.xml), sharded as DaoUtil.getShardDbTblHash(uid):
--   group_status_{0..7}.to_me_yyyyMM        a user's list statuses, one table a month (the months of 2019,
--                                            as the Andes store's: the tests' ids are of 2019)
--   group_status_si_{0..7}.to_me_si_XX      per user and month: the count (XX: crc32(uid) % 256 in hex, in database XX % 8)
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_group_status_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE m INT DEFAULT 1;
	DECLARE t INT DEFAULT 0;
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS group_status_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS group_status_si_', db, ' DEFAULT CHARACTER SET utf8mb4');
		SET m = 1;
		WHILE m <= 12 DO
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS group_status_', db, '.to_me_2019', LPAD(m, 2, '0'),
				' (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, flag BIGINT NOT NULL DEFAULT 0,',
				' s_uid BIGINT NOT NULL DEFAULT 0, list_id BIGINT NOT NULL DEFAULT 0, PRIMARY KEY (uid, status_id))');
			SET m = m + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
	WHILE t < 256 DO
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS group_status_si_', t % 8, '.to_me_si_', LPAD(LOWER(HEX(t)), 2, '0'),
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, count INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, stat_date))');
		SET t = t + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_group_status_tables();
