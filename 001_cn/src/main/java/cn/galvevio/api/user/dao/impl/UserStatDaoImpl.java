/*
 * Writes user mail records through two injected templates: the mail-stat table takes deletes and
 * upserts, and the registration-mail table on the old user database takes inserts. The two add
 * methods turn a duplicate-key failure, as detected by UserDaoUtil, into a logged false return and
 * rethrow every other DataAccessException.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.UserStatDao;
import cn.galvevio.api.user.util.UserDaoUtil;

import org.springframework.dao.DataAccessException;

public class UserStatDaoImpl implements UserStatDao {
	private static final String DEL_USER_MAIL_STAT = "delete from user_mail_stat where uid = ? and mail = ?";
	private static final String ADD_USER_MAIL_STAT = "replace into user_mail_stat set uid = ? ,mail = ?";
	private static final String ADD_REG_MAIL_BYSEND = "insert into `regmail_bysend`(`uid`,`mail`) values(?,?)";	
	
	private JdbcTemplate jdbcTemplateMailStat;
	private JdbcTemplate jdbcTemplateOldUser;
	
	public void setJdbcTemplateOldUser(JdbcTemplate jdbcTemplateOldUser) {
		this.jdbcTemplateOldUser = jdbcTemplateOldUser;
	}

	public void setJdbcTemplateMailStat(JdbcTemplate jdbcTemplateMailStat) {
		this.jdbcTemplateMailStat = jdbcTemplateMailStat;
	}

	@Override
	public boolean deleteFromMailStat(long uid, String oldMail) {
		// Returns true only when exactly one row is deleted, so zero matches, and likewise several
		// matches, both report false.
		return jdbcTemplateMailStat.update(DEL_USER_MAIL_STAT, new Object[] {uid, oldMail}) == 1;
	}

	@Override
	public boolean addMailStat(long uid, String newMail) {
		try {
			// With "replace into", an existing row is replaced rather than rejected, and any
			// positive affected count counts as success.
			return jdbcTemplateMailStat.update(ADD_USER_MAIL_STAT, new Object[] {uid, newMail}) > 0;
        } catch (DataAccessException e) {
            // Only duplicate-key failures are absorbed; any other data-access error reaches the
            // caller unchanged.
            if (UserDaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate insert user_mail_stat, mail=")
                        .append(newMail));
                return false;
            } else {
                throw e;
            }
        }
	}

	@Override
	public boolean addRegMailForSend(long uid, String email) {
		try {
			// Uses the old-user template, not the mail-stat one. A duplicate (uid, mail) insert is
			// logged and returns false.
			return jdbcTemplateOldUser.update(ADD_REG_MAIL_BYSEND, new Object[] {uid, email}) > 0;
		} catch (DataAccessException e) {
            if (UserDaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate insert regmail_bysend, mail=")
                        .append(email).append(", uid=").append(uid));
                return false;
            } else {
                throw e;
            }
        }
	}

}
