-- 001_cn cn.galvevio.api.data.dao: the friendship tables of the following, fans (and the AttentionDao over both),
-- blacklist and uninterested-user DAOs, with the names and shard counts that dataDao.xml sets.
-- following: split into 4 tables (following_00 .. following_03, hex of crc32(uid) % 4), rows keyed by the follower (fromuid)
CREATE TABLE IF NOT EXISTS following_00 (
	fromuid BIGINT NOT NULL, touid BIGINT NOT NULL, appid INT NOT NULL DEFAULT 0, ip BIGINT NOT NULL DEFAULT 0,
	addtime DATETIME NOT NULL, PRIMARY KEY (fromuid, touid), KEY idx_addtime (fromuid, addtime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS following_01 LIKE following_00;
CREATE TABLE IF NOT EXISTS following_02 LIKE following_00;
CREATE TABLE IF NOT EXISTS following_03 LIKE following_00;
-- fans: split into 4 tables (fans_00 .. fans_03), rows keyed by the followed user (touid)
CREATE TABLE IF NOT EXISTS fans_00 (
	fromuid BIGINT NOT NULL, touid BIGINT NOT NULL, appid INT NOT NULL DEFAULT 0, ip BIGINT NOT NULL DEFAULT 0,
	addtime DATETIME NOT NULL, PRIMARY KEY (touid, fromuid), KEY idx_addtime (touid, addtime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS fans_01 LIKE fans_00;
CREATE TABLE IF NOT EXISTS fans_02 LIKE fans_00;
CREATE TABLE IF NOT EXISTS fans_03 LIKE fans_00;
-- blacklist (BlacklistDaoImpl): fromuid put touid on the blacklist
CREATE TABLE IF NOT EXISTS blacklist (
	fromuid BIGINT NOT NULL, touid BIGINT NOT NULL, type INT NOT NULL DEFAULT 0, addtime BIGINT NOT NULL,
	PRIMARY KEY (fromuid, touid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- uninterested users (UninterestUserDaoImpl): uuid holds the comma list of uids uid is not interested in
CREATE TABLE IF NOT EXISTS user_unlike (
	uid BIGINT NOT NULL, uuid TEXT NOT NULL, PRIMARY KEY (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
