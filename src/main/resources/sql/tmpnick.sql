-- temporarily held nicks (UserCheckDaoImpl): the site's and the API's
CREATE TABLE IF NOT EXISTS user_tmpnick (
	nick varchar(64) NOT NULL PRIMARY KEY,
	uid bigint NOT NULL,
	ctime datetime NOT NULL
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS api_user_tmpnick (
	nick varchar(64) NOT NULL PRIMARY KEY,
	uid bigint NOT NULL,
	ctime datetime NOT NULL
) DEFAULT CHARSET=utf8mb4;
