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
-- top friends (TopFriendsDaoImpl): split into 4 tables like following, rows keyed by fromuid
CREATE TABLE IF NOT EXISTS topfriends_00 LIKE following_00;
CREATE TABLE IF NOT EXISTS topfriends_01 LIKE following_00;
CREATE TABLE IF NOT EXISTS topfriends_02 LIKE following_00;
CREATE TABLE IF NOT EXISTS topfriends_03 LIKE following_00;
-- both-friends (BothFriendDaoImpl): always split into 128 tables bothfriends_00 .. bothfriends_7f (hex of crc32(uid) % 128)
-- over 4 templates; dataDao.xml points the four at this database
CREATE TABLE IF NOT EXISTS bothfriends_00 (
	fromuid BIGINT NOT NULL, touid BIGINT NOT NULL, addtime DATETIME NOT NULL, flag VARCHAR(32) NULL,
	PRIMARY KEY (fromuid, touid), KEY idx_addtime (fromuid, addtime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS bothfriends_01 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_02 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_03 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_04 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_05 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_06 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_07 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_08 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_09 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_0a LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_0b LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_0c LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_0d LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_0e LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_0f LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_10 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_11 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_12 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_13 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_14 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_15 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_16 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_17 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_18 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_19 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_1a LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_1b LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_1c LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_1d LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_1e LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_1f LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_20 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_21 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_22 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_23 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_24 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_25 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_26 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_27 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_28 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_29 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_2a LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_2b LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_2c LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_2d LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_2e LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_2f LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_30 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_31 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_32 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_33 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_34 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_35 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_36 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_37 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_38 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_39 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_3a LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_3b LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_3c LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_3d LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_3e LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_3f LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_40 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_41 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_42 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_43 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_44 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_45 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_46 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_47 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_48 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_49 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_4a LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_4b LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_4c LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_4d LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_4e LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_4f LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_50 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_51 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_52 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_53 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_54 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_55 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_56 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_57 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_58 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_59 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_5a LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_5b LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_5c LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_5d LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_5e LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_5f LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_60 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_61 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_62 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_63 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_64 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_65 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_66 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_67 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_68 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_69 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_6a LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_6b LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_6c LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_6d LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_6e LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_6f LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_70 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_71 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_72 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_73 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_74 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_75 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_76 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_77 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_78 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_79 LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_7a LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_7b LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_7c LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_7d LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_7e LIKE bothfriends_00;
CREATE TABLE IF NOT EXISTS bothfriends_7f LIKE bothfriends_00;
-- groups (GroupCoreDaoImpl): one template, so unsplit: group_info, member (uid put touid into group gid)
CREATE TABLE IF NOT EXISTS group_info (
	gid BIGINT NOT NULL, uid BIGINT NOT NULL, name VARBINARY(255) NOT NULL, display INT NOT NULL DEFAULT 0,
	addtime DATETIME NOT NULL, status INT NOT NULL DEFAULT 0, description VARBINARY(1024) NOT NULL,
	tags VARBINARY(1024) NOT NULL, type INT NOT NULL DEFAULT 0, flag INT NOT NULL DEFAULT 0, other VARBINARY(1024) NOT NULL,
	PRIMARY KEY (uid, gid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS member (
	uid BIGINT NOT NULL, touid BIGINT NOT NULL, gid BIGINT NOT NULL, addtime DATETIME NULL,
	PRIMARY KEY (uid, touid, gid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- page follows (PageFollowingDaoImpl) and page fans (PageFansDaoImpl): split into 4 tables each, rows with the page type
CREATE TABLE IF NOT EXISTS page_following_00 (
	fromid BIGINT NOT NULL, toid BIGINT NOT NULL, appid INT NOT NULL DEFAULT 0, ip BIGINT NOT NULL DEFAULT 0,
	addtime DATETIME NOT NULL, type INT NOT NULL DEFAULT 0, PRIMARY KEY (fromid, toid), KEY idx_addtime (fromid, addtime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS page_following_01 LIKE page_following_00;
CREATE TABLE IF NOT EXISTS page_following_02 LIKE page_following_00;
CREATE TABLE IF NOT EXISTS page_following_03 LIKE page_following_00;
CREATE TABLE IF NOT EXISTS page_fans_00 (
	fromid BIGINT NOT NULL, toid BIGINT NOT NULL, appid INT NOT NULL DEFAULT 0, ip BIGINT NOT NULL DEFAULT 0,
	addtime DATETIME NOT NULL, type INT NOT NULL DEFAULT 0, PRIMARY KEY (toid, fromid), KEY idx_addtime (toid, addtime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS page_fans_01 LIKE page_fans_00;
CREATE TABLE IF NOT EXISTS page_fans_02 LIKE page_fans_00;
CREATE TABLE IF NOT EXISTS page_fans_03 LIKE page_fans_00;
-- feed filters (FeedFilteredDaoImpl, split into 4 tables feedfilter_user_00 .. _03): the users filtered out of uid's feed,
-- and its secret follows, by flag
CREATE TABLE IF NOT EXISTS feedfilter_user_00 (
	uid BIGINT NOT NULL, filteruid BIGINT NOT NULL, ctime DATETIME NOT NULL, flag TINYINT NOT NULL,
	PRIMARY KEY (uid, flag, filteruid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS feedfilter_user_01 LIKE feedfilter_user_00;
CREATE TABLE IF NOT EXISTS feedfilter_user_02 LIKE feedfilter_user_00;
CREATE TABLE IF NOT EXISTS feedfilter_user_03 LIKE feedfilter_user_00;
-- dataServiceFriends.xml: strong ties (StrongTiesDaoImpl, unsplit strong_ties)
CREATE TABLE IF NOT EXISTS strong_ties (
	fromuid BIGINT NOT NULL, touid BIGINT NOT NULL, type INT NOT NULL, addtime DATETIME NOT NULL,
	PRIMARY KEY (fromuid, touid, type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- the groups of groupService (GroupDaoSplitImpl, one template, 4 tables by uid: info_00 .. info_03 a user's groups,
-- member_ the members of each group, order_ a user's gids in order, member_reverse_ the groups a user was put in)
CREATE TABLE IF NOT EXISTS info_00 (
	gid BIGINT NOT NULL, uid BIGINT NOT NULL, name VARBINARY(255) NOT NULL, display INT NOT NULL DEFAULT 0,
	addtime DATETIME NOT NULL, status INT NOT NULL DEFAULT 0, description VARBINARY(1024) NOT NULL DEFAULT '',
	tags VARBINARY(1024) NOT NULL DEFAULT '', PRIMARY KEY (uid, gid), KEY idx_gid (gid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS info_01 LIKE info_00;
CREATE TABLE IF NOT EXISTS info_02 LIKE info_00;
CREATE TABLE IF NOT EXISTS info_03 LIKE info_00;
CREATE TABLE IF NOT EXISTS member_00 (
	gid BIGINT NOT NULL, uid BIGINT NOT NULL, touid BIGINT NOT NULL, addtime DATETIME NOT NULL,
	reason VARCHAR(255) NULL, PRIMARY KEY (uid, gid, touid), KEY idx_gid (gid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS member_01 LIKE member_00;
CREATE TABLE IF NOT EXISTS member_02 LIKE member_00;
CREATE TABLE IF NOT EXISTS member_03 LIKE member_00;
CREATE TABLE IF NOT EXISTS order_00 (
	uid BIGINT NOT NULL, gids VARCHAR(4096) NOT NULL, PRIMARY KEY (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS order_01 LIKE order_00;
CREATE TABLE IF NOT EXISTS order_02 LIKE order_00;
CREATE TABLE IF NOT EXISTS order_03 LIKE order_00;
CREATE TABLE IF NOT EXISTS member_reverse_00 (
	id BIGINT NOT NULL AUTO_INCREMENT, touid BIGINT NOT NULL, uid BIGINT NOT NULL, gid BIGINT NOT NULL,
	addtime DATETIME NOT NULL, flag INT NOT NULL DEFAULT 0, PRIMARY KEY (id), UNIQUE KEY uk (touid, uid, gid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS member_reverse_01 LIKE member_reverse_00;
CREATE TABLE IF NOT EXISTS member_reverse_02 LIKE member_reverse_00;
CREATE TABLE IF NOT EXISTS member_reverse_03 LIKE member_reverse_00;
