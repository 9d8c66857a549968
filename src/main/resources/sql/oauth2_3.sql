-- 006_auth OAuth2 shard 3: the tables of oauth2_0.sql
CREATE TABLE IF NOT EXISTS oauth2_access_token LIKE oauth2_0.oauth2_access_token;
CREATE TABLE IF NOT EXISTS oauth2_scope LIKE oauth2_0.oauth2_scope;
