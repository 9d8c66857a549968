-- 002_com status storage (the tables of table-container.properties that the status jobs use):
--   status_content_v2_{0..7}.status          the protobuf of a status, by id
--   status_{0..7}.status_base_XX / mid_id_XX id <-> mid, 256 hash tables over the 8 databases
--   status_{0..7}.timeline_si_XX             per user and month: first status id and counts
-- A hash table XX (two hex digits of crc32(key) % 256) lives in database XX % 8.
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_status_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE t INT DEFAULT 0;
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS status_content_v2_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS status_content_v2_', db,
			'.status (id BIGINT NOT NULL PRIMARY KEY, content MEDIUMBLOB)');
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS status_', db, ' DEFAULT CHARACTER SET utf8mb4');
		SET db = db + 1;
	END WHILE;
	WHILE t < 256 DO
		SET @tbl = CONCAT('status_', t % 8, '.%s_', LPAD(LOWER(HEX(t)), 2, '0'));
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', REPLACE(@tbl, '%s', 'status_base'),
			' (id BIGINT NOT NULL PRIMARY KEY, mid VARCHAR(32) NOT NULL)');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', REPLACE(@tbl, '%s', 'mid_id'),
			' (mid VARCHAR(32) NOT NULL PRIMARY KEY, id BIGINT NOT NULL)');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', REPLACE(@tbl, '%s', 'timeline_si'),
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, min_status_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' self_count INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, stat_date))');
		SET t = t + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_status_tables();

-- 001_cn statuses and mentions (StatusServiceImpl, MentionServiceImpl over StatusShardDaoImpl):
--   status_timeline_v2_{0..7}.mention_YYYYMM   the statuses that mention a user, the months of 2019
--   status_{0..7}.mention_si_XX                  per user and month: first id and counts by relation
--   status_filter_{0..7}.ext_timeline_si_XX / ext_mention_si_XX
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_status_mention_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE t INT DEFAULT 0;
	DECLARE m INT DEFAULT 1;
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS status_timeline_v2_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS status_filter_', db, ' DEFAULT CHARACTER SET utf8mb4');
		SET m = 1;
		WHILE m <= 12 DO
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS status_timeline_v2_', db, '.mention_2019', LPAD(m, 2, '0'),
				' (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, type TINYINT NOT NULL DEFAULT 0, PRIMARY KEY (uid, status_id))');
			SET m = m + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
	WHILE t < 256 DO
		SET @tsf = LPAD(LOWER(HEX(t)), 2, '0');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS status_', t % 8, '.mention_si_', @tsf,
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, min_status_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' count_by_friend INT NOT NULL DEFAULT 0, count_by_original INT NOT NULL DEFAULT 0,',
			' count_by_fri_ori INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS status_filter_', t % 8, '.ext_timeline_si_', @tsf,
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, min_status_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' type INT NOT NULL, PRIMARY KEY (uid, type, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS status_filter_', t % 8, '.ext_mention_si_', @tsf,
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, min_status_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' type INT NOT NULL, PRIMARY KEY (uid, type, stat_date))');
		SET t = t + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_status_mention_tables();

-- 002_com user timelines in MariaDB (written when the Andes write switch feature.db.timeline.andes.write is off,
-- read by MemberStatusServiceImpl's export):
--   status_timeline_v2_{0..7}.timeline_YYYYMM  a user's statuses by month, the months of 2019
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_status_timeline_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE m INT DEFAULT 1;
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS status_timeline_v2_', db, ' DEFAULT CHARACTER SET utf8mb4');
		SET m = 1;
		WHILE m <= 12 DO
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS status_timeline_v2_', db, '.timeline_2019', LPAD(m, 2, '0'),
				' (uid BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0, status_id BIGINT NOT NULL, source BIGINT NOT NULL DEFAULT 0,',
				' fflag INT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, status_id))');
			SET m = m + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_status_timeline_tables();

-- 002_com FeedStorageServiceImpl.getUserStatusCountFrmDb counts August and September 2011 straight from their tables:
--   status_timeline_v2_{0..7}.timeline_201108 / timeline_201109, as the months above
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_status_timeline_2011_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS status_timeline_v2_', db, '.timeline_201108 LIKE status_timeline_v2_', db, '.timeline_201901');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS status_timeline_v2_', db, '.timeline_201109 LIKE status_timeline_v2_', db, '.timeline_201901');
		SET db = db + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_status_timeline_2011_tables();
