/*
 * Records which users are excluded from a status's mentions in the excluded_mention table, and
 * reads them back by status id. Saving logs any database error and reports the outcome as a
 * boolean; reading collects the uids into a list.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.MentionDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.ExcludedMention;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class MentionDaoImpl implements MentionDao {
	/**
	 * Must be set through setJdbcTemplate before either method runs.
	 */
	private JdbcTemplate jdbcTemplate;

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	private static final String SAVE_EXCLUDED_MENTION = "insert into excluded_mention (status_id, uid) values(?,?)";
	
	@Override
	public boolean saveExcludedMention(ExcludedMention excludedMention) {
		try {
			// A positive root id takes precedence, so the row is keyed by the root status when
			// there is one; otherwise the item's own id is used.
			if (excludedMention.getRootId() > 0) {
				jdbcTemplate.update(SAVE_EXCLUDED_MENTION, new Long[] { excludedMention.getRootId(), excludedMention.getUid() });
			} else {
				jdbcTemplate.update(SAVE_EXCLUDED_MENTION, new Long[] { excludedMention.getId(), excludedMention.getUid() });
			}
			return true;
		} catch (DataAccessException e) {
			// A duplicate row is only logged at info level, yet the method still returns false for
			// it.
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert exMention, exm=").append(excludedMention));
			} else {
				ApiLogger.error(new StringBuilder(64).append("Error: when saveExcludedMention=")
						.append(excludedMention), e);
			}
		}

		// Returns false when the insert did not succeed.
		return false;
	}

	private static final String GET_EXCLUDED_UIDS_BY_STATUSID = "select uid from excluded_mention where status_id=?";

	@Override
	public List<Long> getUidByStatusId(long statusId) {
		final List<Long> results = new ArrayList<Long>();
		// The mapper fills results as a side effect and returns null for each row; the list is
		// what the method returns, and it is empty when no row matches.
		jdbcTemplate.query(GET_EXCLUDED_UIDS_BY_STATUSID, new Long[] { statusId }, new RowMapper() {

			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				results.add(rs.getLong("uid"));
				return null;
			}
		});

		return results;
	}
}
