-- 001_cn cn.galvevio.api.data.dao.impl.RegionDaoImpl: the regions by level (type 1 country, 2 province, 3 city; the code
-- is 3, 6 or 9 characters long), with the simplified, traditional and English names and the code of the level above.
CREATE TABLE IF NOT EXISTS region (
	type INT NOT NULL, code VARCHAR(16) NOT NULL, name VARCHAR(64) NOT NULL, tr_name VARCHAR(64) NOT NULL,
	en_name VARCHAR(128) NOT NULL, parent_code VARCHAR(16) NOT NULL DEFAULT '',
	PRIMARY KEY (code), KEY idx_parent (type, parent_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- the country codes of LocationDaoImpl.loadCountryCodeMapping (joined by name to mblog.city of province 400)
CREATE TABLE IF NOT EXISTS country (
	code VARCHAR(16) NOT NULL, name VARCHAR(64) NOT NULL, PRIMARY KEY (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
