-- the users' careers and the career classes (CareerDaoImpl); name (the company) and remark (the department) hold
-- UTF-8 bytes in latin1 columns, as the DAO's conversions read and write them
CREATE TABLE IF NOT EXISTS company (
	id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
	uid bigint NOT NULL,
	province int NOT NULL DEFAULT 0,
	city int NOT NULL DEFAULT 0,
	begintime int NOT NULL DEFAULT 0,
	endtime int NOT NULL DEFAULT 0,
	privacy int NOT NULL DEFAULT 0,
	name varchar(255) CHARACTER SET latin1 NOT NULL DEFAULT '',
	remark varchar(255) CHARACTER SET latin1 NOT NULL DEFAULT '',
	KEY idx_uid (uid)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS career_class (
	id int NOT NULL PRIMARY KEY,
	pid int NOT NULL DEFAULT 0,
	class_name varchar(255) NOT NULL DEFAULT '',
	status int NOT NULL DEFAULT 0,
	created_time int NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;
