-- 001_cn member comments cmt_member_0 .. cmt_member_7 (com.weibo.api.data.comment.dao.impl.MemberCommentDaoImpl,
-- dataService.xml's memberCommentService; crc32(status id) % 8): the newest member-visible comment ids of a status
-- (comma-separated) and the version its updates check, one table a month of the status id, status_cmt_yyMM: the
-- months of 2019 (the ids of the tests).
DELIMITER ;;
CREATE PROCEDURE IF NOT EXISTS create_cmt_member_tables()
BEGIN
	DECLARE db INT DEFAULT 0;
	DECLARE m INT;
	WHILE db < 8 DO
		EXECUTE IMMEDIATE CONCAT('CREATE DATABASE IF NOT EXISTS cmt_member_', db, ' DEFAULT CHARACTER SET utf8mb4');
		SET m = 1;
		WHILE m <= 12 DO
			EXECUTE IMMEDIATE CONCAT('CREATE TABLE IF NOT EXISTS cmt_member_', db, '.status_cmt_19', LPAD(m, 2, '0'),
				' (status_id BIGINT NOT NULL PRIMARY KEY, version INT NOT NULL DEFAULT 0, cmt_ids VARCHAR(255) NOT NULL)');
			SET m = m + 1;
		END WHILE;
		SET db = db + 1;
	END WHILE;
END;;
DELIMITER ;
CALL create_cmt_member_tables();
