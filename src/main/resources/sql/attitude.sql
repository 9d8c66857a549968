-- 001_cn attitudes and likes (cn.galvevio.api.data.dao.impl2.AttitudeShardDaoImpl; the attitude tables of
-- table-container.properties), all in attitude_{0..7}:
--   attitude_content                                   the protobuf of an attitude, by id
--   status_attitude_XX, attitude_to_me_XX, attitude_to_me_si_XX, attitude_to_me_by_status_XX, like_by_me_si_XX
--                                                      256 hash tables over the 8 databases (XX % 8)
--   attitude_to_me_ext_YYYYMM, like_by_me_YYYYMM, new_like_by_me_YYYYMM   the months of 2019 (the ids of the tests)
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_attitude_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE t INT DEFAULT 0;
	DECLARE m INT DEFAULT 1;
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS attitude_', db, ' DEFAULT CHARACTER SET utf8mb4');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS attitude_', db,
			'.attitude_content (id BIGINT NOT NULL PRIMARY KEY, content MEDIUMBLOB)');
		SET m = 1;
		WHILE m <= 12 DO
			SET @month = CONCAT('2019', LPAD(m, 2, '0'));
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS attitude_', db, '.attitude_to_me_ext_', @month,
				' (uid BIGINT NOT NULL, att_id BIGINT NOT NULL, type INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, att_id))');
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS attitude_', db, '.like_by_me_', @month,
				' (uid BIGINT NOT NULL, object_type INT NOT NULL DEFAULT 0, att_id BIGINT NOT NULL, object_id VARCHAR(64) NOT NULL,',
				' PRIMARY KEY (uid, object_id), KEY idx_att (uid, att_id))');
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS attitude_', db, '.new_like_by_me_', @month,
				' (uid BIGINT NOT NULL, object_type INT NOT NULL DEFAULT 0, att_id BIGINT NOT NULL, object_id VARCHAR(64) NOT NULL,',
				' PRIMARY KEY (uid, object_id), KEY idx_att (uid, att_id))');
			SET m = m + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
	WHILE t < 256 DO
		SET @a = CONCAT('attitude_', t % 8, '.');
		SET @tsf = LPAD(LOWER(HEX(t)), 2, '0');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', @a, 'status_attitude_', @tsf,
			' (status_id BIGINT NOT NULL, att_id BIGINT NOT NULL, uid BIGINT NOT NULL, type INT NOT NULL DEFAULT 0,',
			' PRIMARY KEY (status_id, att_id), KEY idx_uid (status_id, uid))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', @a, 'attitude_to_me_', @tsf,
			' (uid BIGINT NOT NULL, att_id BIGINT NOT NULL, type INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, att_id))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', @a, 'attitude_to_me_si_', @tsf,
			' (uid BIGINT NOT NULL, type INT NOT NULL DEFAULT 0, stat_date DATE NOT NULL, min_att_id BIGINT NOT NULL,',
			' count INT NOT NULL DEFAULT 0, PRIMARY KEY (uid, type, stat_date))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', @a, 'attitude_to_me_by_status_', @tsf,
			' (uid BIGINT NOT NULL, status_id BIGINT NOT NULL, att_id BIGINT NOT NULL, PRIMARY KEY (uid, status_id))');
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS ', @a, 'like_by_me_si_', @tsf,
			' (uid BIGINT NOT NULL, object_type INT NOT NULL DEFAULT 0, stat_date DATE NOT NULL, count INT NOT NULL DEFAULT 0,',
			' PRIMARY KEY (uid, object_type, stat_date))');
		SET t = t + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_attitude_tables();
