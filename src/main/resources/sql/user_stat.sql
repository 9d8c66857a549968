-- mail statistics (UserStatDaoImpl): the users' mails and the registration mails sent
CREATE TABLE IF NOT EXISTS user_mail_stat (
	uid bigint NOT NULL,
	mail varchar(128) NOT NULL,
	PRIMARY KEY (uid, mail)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS regmail_bysend (
	id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
	uid bigint NOT NULL,
	mail varchar(128) NOT NULL
) DEFAULT CHARSET=utf8mb4;
