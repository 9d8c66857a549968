package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.BlacklistDao;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.Blacklist;
import cn.galvevio.api.data.model.BlacklistWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * 黑名单表blacklist（fromuid拉黑touid），按fromuid读写
 */
public class BlacklistDaoImpl implements BlacklistDao {

	private static final String SELECT_BLACKLIST = "select fromuid, touid, type, addtime from blacklist where fromuid=? order by addtime desc";
	private static final String INSERT_BLACKLIST = "insert ignore into blacklist (fromuid, touid, type, addtime) values (?, ?, ?, ?)";
	private static final String DELETE_BLACKLIST = "delete from blacklist where fromuid=? and touid=?";

	private JdbcTemplate jdbcTemplateBlacklist;

	public void setJdbcTemplateBlacklist(JdbcTemplate jdbcTemplateBlacklist) {
		this.jdbcTemplateBlacklist = jdbcTemplateBlacklist;
	}

	@Override
	public BlacklistWrapper getBlacklist(long uid) {
		final List<Blacklist> blacklists = new ArrayList<Blacklist>();
		jdbcTemplateBlacklist.query(SELECT_BLACKLIST, new Object[] { uid }, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				blacklists.add(new Blacklist(rs.getLong("fromuid"), rs.getLong("touid"), rs.getInt("type"), rs.getLong("addtime")));
			}
		});
		return new BlacklistWrapper(blacklists);
	}

	@Override
	public boolean addBlacklist(long fromuid, long touid, int type, long addtime) {
		try {
			return jdbcTemplateBlacklist.update(INSERT_BLACKLIST, fromuid, touid, type, addtime) > 0;
		} catch (RuntimeException e) {
			ApiLogger.error("add blacklist failed, fromuid=" + fromuid + ", touid=" + touid, e);
			return false;
		}
	}

	@Override
	public int addBlacklist(long fromuid, long[] touids, int type, long addtime) {
		int count = 0;
		for (long touid : touids) {
			if (addBlacklist(fromuid, touid, type, addtime)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean addBlacklist(long fromuid, long touid, int type) {
		return addBlacklist(fromuid, touid, type, System.currentTimeMillis());
	}

	@Override
	public boolean addBlacklist(long fromuid, long touid) {
		return addBlacklist(fromuid, touid, 0);
	}

	@Override
	public boolean delBlacklist(long fromuid, long touid) {
		try {
			return jdbcTemplateBlacklist.update(DELETE_BLACKLIST, fromuid, touid) > 0;
		} catch (RuntimeException e) {
			ApiLogger.error("del blacklist failed, fromuid=" + fromuid + ", touid=" + touid, e);
			return false;
		}
	}

	@Override
	public boolean delBlacklist(long fromuid, long[] touids) {
		boolean deleted = false;
		for (long touid : touids) {
			deleted |= delBlacklist(fromuid, touid);
		}
		return deleted;
	}
}
