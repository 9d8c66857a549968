-- 001_cn DM backup (dmProc.xml, DirectMessageBakeContentDao): message.message_<yyMMdd>, one table a day, made from
-- this template by the day's DDL (CREATE TABLE message_<yyMMdd> LIKE message_template).
CREATE TABLE IF NOT EXISTS message_template (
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
