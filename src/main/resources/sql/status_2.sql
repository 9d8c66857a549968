-- 001_cn status index database status_2 (MblogClusterDatabases.statusIdxJts in dataDao.xml): status_base_0 .. status_base_7,
-- the ids that CollectStatusIdFromDB and StatusCounterMaintConsole page through (instance 0 covers status_0 .. status_3).
CREATE TABLE IF NOT EXISTS status_base_0 (
	id BIGINT NOT NULL, uid BIGINT NOT NULL DEFAULT 0, PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS status_base_1 LIKE status_base_0;
CREATE TABLE IF NOT EXISTS status_base_2 LIKE status_base_0;
CREATE TABLE IF NOT EXISTS status_base_3 LIKE status_base_0;
CREATE TABLE IF NOT EXISTS status_base_4 LIKE status_base_0;
CREATE TABLE IF NOT EXISTS status_base_5 LIKE status_base_0;
CREATE TABLE IF NOT EXISTS status_base_6 LIKE status_base_0;
CREATE TABLE IF NOT EXISTS status_base_7 LIKE status_base_0;
