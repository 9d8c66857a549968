-- 001_cn graph (com.weibo.graph): the tables of the follower, block, mute, private, tourist-following
-- and alias DAOs, with the names and shard counts that graph.xml's DAO configurators set.
-- followers: split into 4 tables (followers_00 .. followers_03), rows keyed by the followed user (touid)
CREATE TABLE IF NOT EXISTS followers_00 (
	fromuid BIGINT NOT NULL, touid BIGINT NOT NULL, appid INT NOT NULL DEFAULT 0, ip BIGINT NOT NULL DEFAULT 0,
	addtime DATETIME NOT NULL, PRIMARY KEY (touid, fromuid), KEY idx_addtime (touid, addtime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS followers_01 LIKE followers_00;
CREATE TABLE IF NOT EXISTS followers_02 LIKE followers_00;
CREATE TABLE IF NOT EXISTS followers_03 LIKE followers_00;
-- blocks (blacklist) of a user
CREATE TABLE IF NOT EXISTS blocks (
	fromuid BIGINT NOT NULL, touid BIGINT NOT NULL, type TINYINT NOT NULL DEFAULT 0, addtime DATETIME NOT NULL,
	PRIMARY KEY (fromuid, touid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- mutes (flag: the scope's id), privates (flag: secret) and tourist followings (flag 8): one user filter table each
CREATE TABLE IF NOT EXISTS mutes (
	uid BIGINT NOT NULL, filteruid BIGINT NOT NULL, ctime DATETIME NOT NULL, flag TINYINT NOT NULL,
	PRIMARY KEY (uid, flag, filteruid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS privates LIKE mutes;
CREATE TABLE IF NOT EXISTS tourist_followings LIKE mutes;
-- aliases (remark names) a user gave
CREATE TABLE IF NOT EXISTS aliases (
	fromuid BIGINT NOT NULL, touid BIGINT NOT NULL, remarkname VARCHAR(64) NOT NULL, addtime DATETIME NOT NULL,
	PRIMARY KEY (fromuid, touid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- the remarks a user gave to its fans and to others (dataServiceFriends.xml's remark DAOs)
CREATE TABLE IF NOT EXISTS fan_aliases LIKE aliases;
CREATE TABLE IF NOT EXISTS none_aliases LIKE aliases;
