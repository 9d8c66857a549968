-- 001_cn comment storage (commentShardDao: cn.galvevio.api.data.dao.impl2.CommentShardDaoImpl over the comment tables of
-- table-container.properties; dataDao.xml):
--   cmt_content_v2_{0..7}.comment                       the protobuf of a comment, by id
--   cmt_{0..7}.cmt_base_XX / mid_id_XX                  id <-> mid
--   cmt_{0..7}.status_cmt_si_XX / to_me_si_XX / by_me_si_XX   per status or user and month: first comment id and counts
--   cmt_filter_{0..7}.ext_cmt_si_XX, cmt_ext_{0..7}.cmt_mention_XX, common_cmt_{0..7}.common_cmt_timeline_XX
--   cmt_timeline_v2_{0..7}.status_cmt_yyyyMM / timeline_yyyyMM, cmt_trash_{0..7}.trash_timeline_yyyyMM: one table a
--   month, for the twelve months before this one, this month and the next
-- A hash table XX (two hex digits of crc32(key) % 256) lives in database XX % 8.
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_cmt_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE t INT DEFAULT 0;
	DECLARE m INT;
	DECLARE mon CHAR(6);
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS cmt_content_v2_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_content_v2_', db,
			'.comment (id BIGINT NOT NULL PRIMARY KEY, content MEDIUMBLOB)');
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS cmt_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS cmt_filter_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS cmt_ext_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS common_cmt_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS cmt_timeline_v2_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS cmt_trash_', db, ' DEFAULT CHARACTER SET utf8mb4');
		SET m = -12;
		WHILE m <= 1 DO
			SET mon = DATE_FORMAT(CURDATE() + INTERVAL m MONTH, '%Y%m');
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_timeline_v2_', db, '.status_cmt_', mon,
				' (status_id BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0, cmt_id BIGINT NOT NULL,',
				' mflag INT NOT NULL DEFAULT 0, uid BIGINT NOT NULL, PRIMARY KEY (status_id, cmt_id))');
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_timeline_v2_', db, '.timeline_', mon,
				' (uid BIGINT NOT NULL, vflag TINYINT NOT NULL DEFAULT 0, type INT NOT NULL, cmt_id BIGINT NOT NULL,',
				' state TINYINT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, cmt_id, type))');
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_trash_', db, '.trash_timeline_', mon,
				' (uid BIGINT NOT NULL, type INT NOT NULL, cmt_id BIGINT NOT NULL, PRIMARY KEY (uid, cmt_id))');
			SET m = m + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
	WHILE t < 256 DO
		SET @sfx = LPAD(LOWER(HEX(t)), 2, '0');
		SET @db = t % 8;
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_', @db, '.cmt_base_', @sfx,
			' (id BIGINT NOT NULL PRIMARY KEY, mid VARCHAR(32) NOT NULL)');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_', @db, '.mid_id_', @sfx,
			' (mid VARCHAR(32) NOT NULL PRIMARY KEY, id BIGINT NOT NULL)');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_', @db, '.status_cmt_si_', @sfx,
			' (status_id BIGINT NOT NULL, stat_date DATE NOT NULL, min_cmt_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' PRIMARY KEY (status_id, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_', @db, '.to_me_si_', @sfx,
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, min_cmt_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' count_by_friend INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_', @db, '.by_me_si_', @sfx,
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, min_cmt_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' self_count INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_filter_', @db, '.ext_cmt_si_', @sfx,
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, min_cmt_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' type INT NOT NULL, PRIMARY KEY (uid, type, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_ext_', @db, '.cmt_mention_', @sfx,
			' (m_uid BIGINT NOT NULL, cmt_id BIGINT NOT NULL, PRIMARY KEY (m_uid, cmt_id))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS common_cmt_', @db, '.common_cmt_timeline_', @sfx,
			' (uid BIGINT NOT NULL, cid BIGINT NOT NULL, status_id BIGINT NOT NULL, s_uid BIGINT NOT NULL,',
			' PRIMARY KEY (uid, cid))');
		SET t = t + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_cmt_tables();
