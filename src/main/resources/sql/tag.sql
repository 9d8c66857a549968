-- tags (TagDaoImpl): the tag library, users' auth tags and the auth tag blacklist
CREATE TABLE IF NOT EXISTS tag (
	tagid bigint NOT NULL PRIMARY KEY,
	tag varchar(64) NOT NULL,
	weight int NOT NULL DEFAULT 0,
	flag int NOT NULL DEFAULT 0,
	UNIQUE KEY idx_tag (tag)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS user_auth_tag (
	uid bigint NOT NULL,
	tname varchar(64) NOT NULL,
	score float NOT NULL DEFAULT 0,
	ratio varchar(32) NOT NULL DEFAULT '',
	PRIMARY KEY (uid, tname)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS user_auth_tag_blacklist (
	tname varchar(64) NOT NULL,
	type int NOT NULL DEFAULT 0,
	PRIMARY KEY (tname, type)
) DEFAULT CHARSET=utf8mb4;
