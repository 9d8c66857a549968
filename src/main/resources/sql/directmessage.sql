-- 001_cn direct messages (dm.xml): the database of every share strategy (shareDBCount 1, dm.db.splitCount 4).
-- message_<yyMM>: DateShareStrategy, ids below 3000000000000000 in message_0909.
CREATE TABLE IF NOT EXISTS message_0909 (
	msgid BIGINT NOT NULL PRIMARY KEY,
	senderid BIGINT NOT NULL,
	recipientid BIGINT NOT NULL,
	msg_content TEXT,
	ctime DATETIME,
	appid BIGINT NOT NULL DEFAULT 0,
	ip BIGINT NOT NULL DEFAULT 0,
	props TEXT,
	msg_status INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;
-- dm_friendsOpera_<1..4>, mid2uuid_<1..4>, uuid2mid_<1..4>: HashShareStrategy over 4 splits
CREATE TABLE IF NOT EXISTS dm_friendsOpera_1 (
	owneruid BIGINT NOT NULL,
	otheruid BIGINT NOT NULL,
	friendType TINYINT NOT NULL,
	operaType TINYINT NOT NULL,
	time BIGINT NOT NULL,
	PRIMARY KEY (owneruid, otheruid, friendType),
	KEY (owneruid, time)
);
CREATE TABLE IF NOT EXISTS dm_friendsOpera_2 LIKE dm_friendsOpera_1;
CREATE TABLE IF NOT EXISTS dm_friendsOpera_3 LIKE dm_friendsOpera_1;
CREATE TABLE IF NOT EXISTS dm_friendsOpera_4 LIKE dm_friendsOpera_1;
CREATE TABLE IF NOT EXISTS mid2uuid_1 (mid BIGINT NOT NULL PRIMARY KEY, uuid BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS mid2uuid_2 LIKE mid2uuid_1;
CREATE TABLE IF NOT EXISTS mid2uuid_3 LIKE mid2uuid_1;
CREATE TABLE IF NOT EXISTS mid2uuid_4 LIKE mid2uuid_1;
CREATE TABLE IF NOT EXISTS uuid2mid_1 (uuid BIGINT NOT NULL PRIMARY KEY, mid BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS uuid2mid_2 LIKE uuid2mid_1;
CREATE TABLE IF NOT EXISTS uuid2mid_3 LIKE uuid2mid_1;
CREATE TABLE IF NOT EXISTS uuid2mid_4 LIKE uuid2mid_1;
