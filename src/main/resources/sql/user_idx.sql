-- the user index (UserMappingDaoImpl, UserDaoImpl): nick, domain and weihao to uid
CREATE TABLE IF NOT EXISTS user_idx (
	uid bigint NOT NULL PRIMARY KEY,
	unick varchar(64) NULL,
	domain varchar(64) NULL,
	weihao varchar(32) NULL,
	KEY idx_unick (unick), KEY idx_domain (domain), KEY idx_weihao (weihao)
) DEFAULT CHARSET=utf8mb4;
