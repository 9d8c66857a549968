-- protected nicks (UserCheckDaoImpl): a nick kept for the user that owns it
CREATE TABLE IF NOT EXISTS protect_nick (
	nick varchar(64) NOT NULL PRIMARY KEY,
	uid bigint NOT NULL
) DEFAULT CHARSET=utf8mb4;
