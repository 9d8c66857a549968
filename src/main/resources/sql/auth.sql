-- 006_auth: the TAuth tokens of each app (TAuthDaoImpl; time is the day of the token, yyMMdd) and the fans-service
-- authorizations (MessageAuthDaoImpl: one app a user)
CREATE TABLE IF NOT EXISTS tauth_token (
	appkey BIGINT NOT NULL,
	init_token VARCHAR(64),
	pre_token VARCHAR(64),
	token VARCHAR(64),
	time VARCHAR(8),
	PRIMARY KEY (appkey)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS message_auth_token (
	uid BIGINT NOT NULL,
	app_key VARCHAR(32) NOT NULL,
	intime DATETIME,
	PRIMARY KEY (uid)
) DEFAULT CHARSET=utf8mb4;

-- the OAuth 1.0 authorizations (OAuthValidateDaoImpl): one token and its secret a user and app, granted at intime,
-- valid expires_in seconds (0: no end)
CREATE TABLE IF NOT EXISTS oauth_access_token (
	uid BIGINT NOT NULL,
	app_key BIGINT NOT NULL,
	token VARCHAR(64) NOT NULL,
	token_secret VARCHAR(64) NOT NULL,
	expires_in BIGINT NOT NULL DEFAULT 0,
	intime DATETIME,
	PRIMARY KEY (uid, app_key),
	UNIQUE KEY (token)
) DEFAULT CHARSET=utf8mb4;
