-- schools, their departments, the users' schools and the schools users apply for (UserEduDaoImpl); name and
-- remark hold UTF-8 bytes in latin1 columns, as the DAO's conversions read and write them
CREATE TABLE IF NOT EXISTS schools (
	id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	type int NOT NULL DEFAULT 0,
	hashnum int NOT NULL DEFAULT 0,
	province int NOT NULL DEFAULT 0,
	city int NOT NULL DEFAULT 0,
	area int NOT NULL DEFAULT 0,
	ctime datetime NULL,
	name varchar(255) CHARACTER SET latin1 NOT NULL DEFAULT '',
	KEY idx_hashnum (hashnum)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS school_department (
	id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	school_id int NOT NULL,
	name varchar(255) NOT NULL DEFAULT '',
	KEY idx_school (school_id)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS school_userinfo (
	id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
	uid bigint NOT NULL,
	school_id int NOT NULL DEFAULT 0,
	begintime int NOT NULL DEFAULT 0,
	endtime int NOT NULL DEFAULT 0,
	privacy int NOT NULL DEFAULT 0,
	remark varchar(255) CHARACTER SET latin1 NOT NULL DEFAULT '',
	department_id int NOT NULL DEFAULT 0,
	KEY idx_uid (uid)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS school_apply (
	id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	uid bigint NOT NULL,
	type int NOT NULL DEFAULT 0,
	province int NOT NULL DEFAULT 0,
	city int NOT NULL DEFAULT 0,
	area int NOT NULL DEFAULT 0,
	begintime int NOT NULL DEFAULT 0,
	privacy int NOT NULL DEFAULT 0,
	status int NOT NULL DEFAULT 0,
	ctime datetime NULL,
	name varchar(255) CHARACTER SET latin1 NOT NULL DEFAULT '',
	remark varchar(255) CHARACTER SET latin1 NOT NULL DEFAULT '',
	name_en varchar(255) CHARACTER SET latin1 NOT NULL DEFAULT '',
	KEY idx_uid (uid)
) DEFAULT CHARSET=utf8mb4;
