-- user shard database user_0 (NewUserShardingPolicy in userServices.xml: prefix user_, 2 databases, 2 tables each)
CREATE TABLE IF NOT EXISTS user_00 (
	uid bigint NOT NULL PRIMARY KEY,
	level int NOT NULL DEFAULT 0,
	type int NOT NULL DEFAULT 0,
	gender int NOT NULL DEFAULT 0,
	nick varchar(64) NOT NULL DEFAULT '',
	unick varchar(64) NOT NULL DEFAULT '',
	domain varchar(64) NOT NULL DEFAULT '',
	weihao varchar(32) NOT NULL DEFAULT '',
	iconver bigint NOT NULL DEFAULT 0,
	region bigint NOT NULL DEFAULT 0,
	privacy bigint NOT NULL DEFAULT 0,
	settings text NOT NULL DEFAULT '',
	reg_ip bigint NOT NULL DEFAULT 0,
	reg_email varchar(128) NOT NULL DEFAULT '',
	reg_time datetime NULL,
	reg_source bigint NOT NULL DEFAULT 0,
	other text NOT NULL DEFAULT '',
	extra text NOT NULL DEFAULT '',
	update_time timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS objectuser_00 (
	nid bigint NOT NULL PRIMARY KEY,
	level int NOT NULL DEFAULT 0,
	type int NOT NULL DEFAULT 0,
	nick varchar(64) NOT NULL DEFAULT '',
	unick varchar(64) NOT NULL DEFAULT '',
	domain varchar(64) NOT NULL DEFAULT '',
	iconver bigint NOT NULL DEFAULT 0,
	owner_uid bigint NOT NULL DEFAULT 0,
	category bigint NOT NULL DEFAULT 0,
	privacy bigint NOT NULL DEFAULT 0,
	settings text NOT NULL DEFAULT '',
	create_time datetime NULL,
	other text NOT NULL DEFAULT '',
	extra text NOT NULL DEFAULT '',
	update_time timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS activity_privacy_00 (
	uid bigint NOT NULL,
	appkey varchar(32) NOT NULL,
	activityid varchar(64) NOT NULL,
	value blob,
	PRIMARY KEY (uid, appkey, activityid)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS user_01 (
	uid bigint NOT NULL PRIMARY KEY,
	level int NOT NULL DEFAULT 0,
	type int NOT NULL DEFAULT 0,
	gender int NOT NULL DEFAULT 0,
	nick varchar(64) NOT NULL DEFAULT '',
	unick varchar(64) NOT NULL DEFAULT '',
	domain varchar(64) NOT NULL DEFAULT '',
	weihao varchar(32) NOT NULL DEFAULT '',
	iconver bigint NOT NULL DEFAULT 0,
	region bigint NOT NULL DEFAULT 0,
	privacy bigint NOT NULL DEFAULT 0,
	settings text NOT NULL DEFAULT '',
	reg_ip bigint NOT NULL DEFAULT 0,
	reg_email varchar(128) NOT NULL DEFAULT '',
	reg_time datetime NULL,
	reg_source bigint NOT NULL DEFAULT 0,
	other text NOT NULL DEFAULT '',
	extra text NOT NULL DEFAULT '',
	update_time timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS objectuser_01 (
	nid bigint NOT NULL PRIMARY KEY,
	level int NOT NULL DEFAULT 0,
	type int NOT NULL DEFAULT 0,
	nick varchar(64) NOT NULL DEFAULT '',
	unick varchar(64) NOT NULL DEFAULT '',
	domain varchar(64) NOT NULL DEFAULT '',
	iconver bigint NOT NULL DEFAULT 0,
	owner_uid bigint NOT NULL DEFAULT 0,
	category bigint NOT NULL DEFAULT 0,
	privacy bigint NOT NULL DEFAULT 0,
	settings text NOT NULL DEFAULT '',
	create_time datetime NULL,
	other text NOT NULL DEFAULT '',
	extra text NOT NULL DEFAULT '',
	update_time timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS activity_privacy_01 (
	uid bigint NOT NULL,
	appkey varchar(32) NOT NULL,
	activityid varchar(64) NOT NULL,
	value blob,
	PRIMARY KEY (uid, appkey, activityid)
) DEFAULT CHARSET=utf8mb4;
-- micro-contacts tasks (MicroContactsTaskDaoImpl over NewUserShardingPolicy): pair tasks and operation records per
-- table, ignored input tasks and behaviours per database
CREATE TABLE IF NOT EXISTS uutask_00 (
	uid bigint NOT NULL,
	confirm_uid bigint NOT NULL,
	confirm_tasks blob,
	timestamp bigint NOT NULL,
	PRIMARY KEY (uid, confirm_uid)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS oprecord_00 (
	fromuid bigint NOT NULL,
	touid bigint NOT NULL,
	confirm_task blob,
	feedback int NOT NULL,
	createtime datetime NULL,
	appid int NOT NULL
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS uutask_01 (
	uid bigint NOT NULL,
	confirm_uid bigint NOT NULL,
	confirm_tasks blob,
	timestamp bigint NOT NULL,
	PRIMARY KEY (uid, confirm_uid)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS oprecord_01 (
	fromuid bigint NOT NULL,
	touid bigint NOT NULL,
	confirm_task blob,
	feedback int NOT NULL,
	createtime datetime NULL,
	appid int NOT NULL
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS ignore_record (
	uid bigint NOT NULL,
	type int NOT NULL,
	obj_id bigint NOT NULL,
	timestamp bigint NOT NULL,
	PRIMARY KEY (uid, type, obj_id)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS user_behavior (
	uid bigint NOT NULL,
	type int NOT NULL,
	obj_id bigint NOT NULL,
	value varchar(255),
	timestamp bigint NOT NULL
) DEFAULT CHARSET=utf8mb4;
