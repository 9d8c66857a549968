-- delivery addresses (DeliverAddressDaoImpl) and the account's shipping address (AccountShipDaoImpl); name and
-- address hold UTF-8 bytes in latin1 columns, as the DAOs' conversions read and write them
CREATE TABLE IF NOT EXISTS deliver_addr (
	id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
	uid bigint NOT NULL,
	name varchar(255) CHARACTER SET latin1 NOT NULL DEFAULT '',
	address varchar(1024) CHARACTER SET latin1 NOT NULL DEFAULT '',
	city int NOT NULL DEFAULT 0,
	province int NOT NULL DEFAULT 0,
	district int NOT NULL DEFAULT 0,
	zipcode int NOT NULL DEFAULT 0,
	mobile varchar(32) NOT NULL DEFAULT '',
	area_code varchar(16) NOT NULL DEFAULT '',
	phone_num varchar(32) NOT NULL DEFAULT '',
	ext_phone_num varchar(16) NOT NULL DEFAULT '',
	is_default int NOT NULL DEFAULT 0,
	KEY idx_uid (uid), KEY idx_mobile (mobile)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS receive_info (
	uid bigint NOT NULL PRIMARY KEY,
	cardtype int NOT NULL DEFAULT 0,
	cardnum varchar(64) NOT NULL DEFAULT '',
	name varchar(255) CHARACTER SET latin1 NOT NULL DEFAULT '',
	country int NOT NULL DEFAULT 0,
	province int NOT NULL DEFAULT 0,
	city int NOT NULL DEFAULT 0,
	address varchar(1024) CHARACTER SET latin1 NOT NULL DEFAULT '',
	zipcode int NOT NULL DEFAULT 0,
	mobile varchar(32) NOT NULL DEFAULT '',
	receive_type int NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;
