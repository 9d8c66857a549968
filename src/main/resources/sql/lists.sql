-- 001_cn cn.galvevio.api.data.dao.impl: the list DAOs (ListObjectDaoImpl, ListMemberDaoImpl, ListSubscriberDaoImpl) and the
-- message bus DAO (IdcMessageBusDaoImpl), all on DAOBaseByJDBC (primary key column id), wired in dataDao.xml.
CREATE TABLE IF NOT EXISTS list_object (
	id BIGINT NOT NULL, name VARCHAR(64) NOT NULL, description VARCHAR(255) NULL, state INT NOT NULL DEFAULT 0,
	creater_uid BIGINT NOT NULL, delete_uid BIGINT NOT NULL DEFAULT 0, mode INT NOT NULL DEFAULT 0,
	in_time DATETIME NULL, mod_time DATETIME NULL, tags VARCHAR(255) NULL, activity INT NOT NULL DEFAULT 0,
	profile_image_id VARCHAR(255) NULL,
	PRIMARY KEY (id), KEY idx_creater (creater_uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS list_member (
	id BIGINT NOT NULL, list_id BIGINT NOT NULL, list_mode INT NOT NULL DEFAULT 0, uid BIGINT NOT NULL,
	state INT NOT NULL DEFAULT 0, in_time DATETIME NULL, mod_time DATETIME NULL, remark VARCHAR(255) NULL,
	PRIMARY KEY (id), KEY idx_list (list_id), KEY idx_uid (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS list_subscriber (
	id BIGINT NOT NULL, uid BIGINT NOT NULL, list_id BIGINT NOT NULL, state INT NOT NULL DEFAULT 0,
	in_time DATETIME NULL, mod_time DATETIME NULL,
	PRIMARY KEY (id), KEY idx_list (list_id), KEY idx_uid (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS idc_message_bus (
	`key` VARCHAR(255) NOT NULL, `value` TEXT NULL, PRIMARY KEY (`key`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
