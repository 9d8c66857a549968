-- 006_auth OAuth2 authorizations, sharded by uid (OAuth2ValidateDaoImpl: database oauth2_<crc32(uid) % 8>, DaoUtil's
-- shards): one access token a user and app (accesstoken, the app's secret, granted at intime, valid expires_in
-- seconds, auth_info), and the scopes granted (scope: comma-separated names). oauth2_1 .. oauth2_7 copy these tables.
CREATE TABLE IF NOT EXISTS oauth2_access_token (
	uid BIGINT NOT NULL,
	app_key BIGINT NOT NULL,
	accesstoken VARCHAR(128) NOT NULL,
	app_secret VARCHAR(64),
	expires_in BIGINT NOT NULL DEFAULT 0,
	intime DATETIME,
	auth_info VARCHAR(255),
	PRIMARY KEY (uid, app_key)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS oauth2_scope (
	uid BIGINT NOT NULL,
	app_key BIGINT NOT NULL,
	scope VARCHAR(1024),
	PRIMARY KEY (uid, app_key)
) DEFAULT CHARSET=utf8mb4;
