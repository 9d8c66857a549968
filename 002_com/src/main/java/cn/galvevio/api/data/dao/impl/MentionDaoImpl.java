/*
 * Records which users are excluded from a status's mentions in the excluded_mention table and
 * lists them by status id, all through one injected JdbcTemplate. Saving reports success as a
 * boolean and only logs failures, while lookups let database errors propagate.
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

    private JdbcTemplate jdbcTemplate;

    private static final String SAVE_EXCLUDED_MENTION =
      "insert into excluded_mention (status_id, uid) values(?,?)";

    private static final String GET_EXCLUDED_UIDS_BY_STATUSID =
      "select uid from excluded_mention where status_id=?";

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * A positive root id takes the place of the status's own id, so exclusions on a repost are
     * stored against the root status. A duplicate insert is logged at info level and any other
     * data error at error level.
     */
    public boolean saveExcludedMention(ExcludedMention excludedMention) {
        try {
            if (excludedMention.getRootId() > 0) {
                jdbcTemplate.update(
                    SAVE_EXCLUDED_MENTION,
                    new Long[] { excludedMention.getRootId(), excludedMention.getUid() });
            } else {
                jdbcTemplate.update(
                    SAVE_EXCLUDED_MENTION,
                    new Long[] { excludedMention.getId(), excludedMention.getUid() });
            }
            return true;
        } catch (DataAccessException e) {
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate insert exMention, exm=")
                    .append(excludedMention));
            } else {
                ApiLogger.error(new StringBuilder(64).append("Error: when saveExcludedMention=")
                    .append(excludedMention), e);
            }
        }
        // The result is false when the insert did not succeed.
        return false;
    }

    /**
     * No exception is caught here; a status with no exclusions yields an empty list.
     */
    public List<Long> getUidByStatusId(long statusId) {
        final List<Long> results = new ArrayList<Long>();
        jdbcTemplate.query(
            GET_EXCLUDED_UIDS_BY_STATUSID,
            new Long[] { statusId },
            new RowMapper() {
                public Object mapRow(ResultSet rs, int i) throws SQLException {
                    results.add(rs.getLong("uid"));
                    return null;
                }
            });

        return results;
    }
}
