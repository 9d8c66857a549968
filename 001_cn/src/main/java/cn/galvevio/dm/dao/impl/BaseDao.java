/*
 * Gives subclasses a JdbcTemplate lookup by id and strategy type; setDmClusterDatabases must run
 * before getJt is called.
 */
package cn.galvevio.dm.dao.impl;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

public class BaseDao {

	protected DMClusterDatabases dmClusterDatabases;

	protected JdbcTemplate getJt(long id, String type) {
		return dmClusterDatabases.getIdxJdbcTemplate(id, type);
	}

	public DMClusterDatabases getDmClusterDatabases() {
		return dmClusterDatabases;
	}

	public void setDmClusterDatabases(DMClusterDatabases dmClusterDatabases) {
		this.dmClusterDatabases = dmClusterDatabases;
	}

}
