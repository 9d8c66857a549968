-- 001_cn ids mapping database cmt_index_5 (IdsMappingDaoImpl over clusterDatabases.idsMappingJts, dataDao.xml): the
-- comment api id <-> uuid tables apiid_uuid_index_XX and uuid_apiid_index_XX, XX = crc32(id) % 256 in two hex digits;
-- table t lies in database t % 8 (DaoUtil.getShardDbTblHash), so this database holds t = 5, 13, ... 255.
DROP PROCEDURE IF EXISTS ids_mapping_tables;
DELIMITER //
CREATE PROCEDURE ids_mapping_tables()
BEGIN
	DECLARE t INT DEFAULT 5;
	WHILE t < 256 DO
		SET @s = CONCAT('CREATE TABLE IF NOT EXISTS apiid_uuid_index_', LPAD(LOWER(HEX(t)), 2, '0'),
			' (apiid BIGINT NOT NULL, uuid BIGINT NOT NULL, PRIMARY KEY (apiid)) ENGINE=InnoDB');
		PREPARE st FROM @s; EXECUTE st; DEALLOCATE PREPARE st;
		SET @s = CONCAT('CREATE TABLE IF NOT EXISTS uuid_apiid_index_', LPAD(LOWER(HEX(t)), 2, '0'),
			' (uuid BIGINT NOT NULL, apiid BIGINT NOT NULL, PRIMARY KEY (uuid)) ENGINE=InnoDB');
		PREPARE st FROM @s; EXECUTE st; DEALLOCATE PREPARE st;
		SET t = t + 8;
	END WHILE;
END//
DELIMITER ;
CALL ids_mapping_tables();
DROP PROCEDURE ids_mapping_tables;
