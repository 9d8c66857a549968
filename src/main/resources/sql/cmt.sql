-- 001_cn comments (cn.galvevio.api.data.dao.impl2.CommentShardDaoImpl, CommentTrashShardDaoImpl; the comment tables
-- of table-container.properties):
--   cmt_content_v2_{0..7}.comment                     the protobuf of a comment, by id
--   cmt_{0..7}.cmt_base_XX / mid_id_XX                id <-> mid, 256 hash tables over the 8 databases
--   cmt_{0..7}.status_cmt_si_XX / to_me_si_XX / by_me_si_XX   per status or user and month: first id and counts
--   cmt_filter_{0..7}.ext_cmt_si_XX, cmt_ext_{0..7}.cmt_mention_XX, common_cmt_{0..7}.common_cmt_timeline_XX
--   cmt_timeline_v2_{0..7}.status_cmt_YYYYMM / timeline_YYYYMM, cmt_trash_{0..7}.trash_timeline_YYYYMM: the months
--   of 2019 (the ids of the tests)
-- A hash table XX (two hex digits of crc32(key) % 256) lives in database XX % 8.
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_cmt_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE t INT DEFAULT 0;
	DECLARE m INT DEFAULT 1;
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
		SET m = 1;
		WHILE m <= 12 DO
			SET @month = CONCAT('2019', LPAD(m, 2, '0'));
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_timeline_v2_', db, '.status_cmt_', @month,
				' (status_id BIGINT NOT NULL, cmt_id BIGINT NOT NULL, uid BIGINT NOT NULL DEFAULT 0, vflag TINYINT NOT NULL DEFAULT 0,',
				' mflag INT NOT NULL DEFAULT 0, PRIMARY KEY (status_id, cmt_id))');
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_timeline_v2_', db, '.timeline_', @month,
				' (uid BIGINT NOT NULL, cmt_id BIGINT NOT NULL, type INT NOT NULL DEFAULT 0, state TINYINT NOT NULL DEFAULT 0,',
				' vflag TINYINT NOT NULL DEFAULT 0, mflag INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, cmt_id, type))');
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_trash_', db, '.trash_timeline_', @month,
				' (uid BIGINT NOT NULL, cmt_id BIGINT NOT NULL, type INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, cmt_id))');
			SET m = m + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
	WHILE t < 256 DO
		SET @tsf = LPAD(LOWER(HEX(t)), 2, '0');
		SET @cmt = CONCAT('cmt_', t % 8, '.');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', @cmt, 'cmt_base_', @tsf,
			' (id BIGINT NOT NULL PRIMARY KEY, mid VARCHAR(32) NOT NULL)');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', @cmt, 'mid_id_', @tsf,
			' (mid VARCHAR(32) NOT NULL PRIMARY KEY, id BIGINT NOT NULL)');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', @cmt, 'status_cmt_si_', @tsf,
			' (status_id BIGINT NOT NULL, stat_date DATE NOT NULL, min_cmt_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' PRIMARY KEY (status_id, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', @cmt, 'to_me_si_', @tsf,
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, min_cmt_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' count_by_friend INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', @cmt, 'by_me_si_', @tsf,
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, min_cmt_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' self_count INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_filter_', t % 8, '.ext_cmt_si_', @tsf,
			' (uid BIGINT NOT NULL, stat_date DATE NOT NULL, min_cmt_id BIGINT NOT NULL, count INT NOT NULL DEFAULT 0,',
			' type INT NOT NULL, PRIMARY KEY (uid, type, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_ext_', t % 8, '.cmt_mention_', @tsf,
			' (m_uid BIGINT NOT NULL, cmt_id BIGINT NOT NULL, PRIMARY KEY (m_uid, cmt_id))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS common_cmt_', t % 8, '.common_cmt_timeline_', @tsf,
			' (uid BIGINT NOT NULL, cid BIGINT NOT NULL, status_id BIGINT NOT NULL, s_uid BIGINT NOT NULL,',
			' PRIMARY KEY (uid, cid))');
		SET t = t + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_cmt_tables();
