/*
 * Reads and writes user nick data through three injected JdbcTemplates: one for temporary nicks,
 * one for protected nicks and one for protection rules. Temporary nicks are bound and read as
 * UTF-8 byte arrays, so the same encoding is used in both directions. Lookups try the
 * api_user_tmpnick table before the older user_tmpnick table, and batch deletes clear both.
 * Protection rules of type 2 are matched against every substring of a domain. Inserts report
 * duplicate keys as false rather than throwing, and writes return whether the expected number of
 * rows changed.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.UserCheckDao;
import cn.galvevio.api.user.model.TmpNick;
import cn.galvevio.api.user.util.UserDaoUtil;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * Holds no state besides the three templates, which must all be set through the setters before the
 * matching methods are called.
 */
public class UserCheckDaoImpl implements UserCheckDao {

    /**
     * The nick condition ends with the fragment returned by UserDaoUtil.CONVERT_LATIN1_2_UTF8(),
     * built once when the class loads.
     */
    private static final String GET_PROTECTED_NICK =
            "SELECT uid FROM user.protect_nick WHERE nick = "
                    + UserDaoUtil.CONVERT_LATIN1_2_UTF8();

    private static final String GET_OLD_TMP_NICK =
            "SELECT nick, ctime, uid FROM tmpnick.user_tmpnick WHERE nick = ?";

    /**
     * Newer temporary nick table; getTmpNick reads it before the older table and writes go to it.
     */
    private static final String GET_TMP_NICK =
            "SELECT nick, ctime, uid FROM tmpnick.api_user_tmpnick WHERE nick = ?";

    private static final String ADD_TMP_NICK =
            "INSERT INTO tmpnick.api_user_tmpnick (nick,uid,ctime) values(?,?,?)";

    /**
     * Ends at IN with no list; delTmpNickBatch completes it with UserDaoUtil.createMutiGetSql
     * sized to the batch, as it does for the older table's statement below.
     */
    private static final String DEL_TMP_NICK_MULTI =
            "DELETE FROM tmpnick.api_user_tmpnick WHERE nick IN";

    private static final String DEL_TMP_NICK_OLD_MULTI =
            "DELETE FROM tmpnick.user_tmpnick WHERE nick IN";

    private static final String UPDATE_TMP_NICK =
            "UPDATE tmpnick.api_user_tmpnick SET uid = ?,ctime = ? WHERE nick = ?";

    /**
     * The trailing space lets getProtectRule append its parenthesised placeholder list and type
     * filter.
     */
    private static final String GET_PROTECT_RULE =
            "SELECT keyword,rule FROM user_extend.protect_rule WHERE keyword IN ";
    
    private static final String ADD_PROTECT_RULE = 
            "INSERT INTO user_extend.protect_rule(keyword,type,rule) values(?,?,?)";
    
    private static final String DEL_PROTECT_RULE = 
            "DELETE FROM user_extend.protect_rule WHERE keyword = ? AND type = ?";

    private JdbcTemplate jdbcTemplateTmpNick;

    private JdbcTemplate jdbcTemplateProtectNick;

    private JdbcTemplate jdbcTemplateProtectRule;

    public void setJdbcTemplateProtectRule(JdbcTemplate jdbcTemplateProtectRule) {
        this.jdbcTemplateProtectRule = jdbcTemplateProtectRule;
    }

    public void setJdbcTemplateProtectNick(JdbcTemplate jdbcTemplateProtectNick) {
        this.jdbcTemplateProtectNick = jdbcTemplateProtectNick;
    }

    public void setJdbcTemplateTmpNick(JdbcTemplate jdbcTemplateTmpNick) {
        this.jdbcTemplateTmpNick = jdbcTemplateTmpNick;
    }

    @Override
    public long getUidByProtectedNick(String unick) {
        // Only the first matching row is read; the extractor's return value is converted below.
        Object result = jdbcTemplateProtectNick.query(GET_PROTECTED_NICK, new Object[] {unick},
                new ResultSetExtractor() {
                    @Override
                    public Object extractData(ResultSet rs) throws SQLException,
                            DataAccessException {
                        if (rs.next()) {
                            return rs.getLong("uid");
                        }
                        // -1 marks a nick with no protected owner.
                        return -1;
                    }
                });
        // The extractor returns either a boxed long from the row or a boxed int -1; going through
        // String.valueOf and Long.parseLong turns both into a long.
        return Long.parseLong(String.valueOf(result));
    }

    @Override
    public TmpNick getTmpNick(String unick) {
        byte[] contentBytes = null;
        try {
            // The Java platform requires UTF-8 support, so the catch below is reached only in
            // theory.
            contentBytes = unick.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            ApiLogger.error(getClass().getName() + ".getTmpNick() error; " + unick
                    + ".getBytes(\"utf-8\") exception");
            return null;
        }
        // Looks in the newer table first, binding the nick bytes.
        TmpNick tmpnick = (TmpNick) jdbcTemplateTmpNick.query(GET_TMP_NICK,
                new Object[] {contentBytes}, new ResultSetExtractor() {
                    @Override
                    public Object extractData(ResultSet rs) throws SQLException,
                            DataAccessException {
                        // At most one row is mapped; further rows are ignored.
                        if (rs.next()) {
                            TmpNick tNick = new TmpNick();
                            // * nick
                            String content = "";
                            try {
                                // The nick column is read as raw bytes and decoded as UTF-8,
                                // matching how it is bound on write.
                                content = new String(rs.getBytes("nick"), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                ApiLogger.error(getClass().getName() + ".getTmpNick() error; " + e);
                                return null;
                            }
                            tNick.setNick(content);
                            // * uid
                            tNick.setUid(rs.getLong("uid"));
                            // * createTime
                            Timestamp cTime = rs.getTimestamp("ctime");
                            // Copies the SQL timestamp's milliseconds into a plain java.util.Date.
                            Date createTime = new Date(cTime.getTime());
                            tNick.setCreateTime(createTime);
                            return tNick;
                        }
                        return null;
                    }
                });
        // A hit in the newer table wins; the older table is queried only when nothing was found.
        if (tmpnick != null) {
            return tmpnick;
        }
        // Same mapping as above, applied to the older user_tmpnick table.
        tmpnick = (TmpNick) jdbcTemplateTmpNick.query(GET_OLD_TMP_NICK, new Object[] {contentBytes},
                new ResultSetExtractor() {
                    @Override
                    public Object extractData(ResultSet rs) throws SQLException,
                            DataAccessException {
                        if (rs.next()) {
                            TmpNick tNick = new TmpNick();
                            // * nick
                            String content = "";
                            try {
                                content = new String(rs.getBytes("nick"), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                ApiLogger.error(getClass().getName() + ".getTmpNick() error; " + e);
                                return null;
                            }
                            tNick.setNick(content);
                            // * uid
                            tNick.setUid(rs.getLong("uid"));
                            // * createTime
                            Timestamp cTime = rs.getTimestamp("ctime");
                            Date createTime = new Date(cTime.getTime());
                            tNick.setCreateTime(createTime);

                            return tNick;
                        }
                        return null;
                    }
                });
        return tmpnick;
    }

    /**
     * 把临时微号的信息写入到 tmpnick.api_user_tmpnick 库中.
     */
    @Override
    public boolean addTmpNick(TmpNick tmpNick) {
        String unick = tmpNick.getNick();
        long uid = tmpNick.getUid();
        // Requires a non-null create time; its milliseconds become the SQL timestamp.
        Timestamp createTime = new Timestamp(tmpNick.getCreateTime().getTime());
        byte[] contentBytes = null;
        try {
            contentBytes = unick.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            ApiLogger.error(getClass().getName() + ".addTmpNick() error; " + unick
                    + ".getBytes(\"utf-8\") exception");
            return false;
        }
        try {
            Object[] paramAry = new Object[] {contentBytes, uid, createTime};
            // Succeeds only when exactly one row was inserted.
            return (jdbcTemplateTmpNick.update(ADD_TMP_NICK, paramAry) == 1);
        } catch (DataAccessException e) {
            // A duplicate nick, as judged by UserDaoUtil.isDuplicateInsert, returns false; any
            // other database error is rethrown to the caller.
            if (UserDaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append(
                        "Duplicate insert user_tmpnick, nick=").append(unick));
                return false;
            }
            throw e;
        }
    }

    @Override
    public Map<String, Integer> getProtectRule(String domain) {
        // Each substring becomes one bind parameter; for "abc" the keywords are a, ab, abc, b, bc,
        // c, giving "(?,?,?,?,?,?)". A domain of length n yields n(n+1)/2 parameters.
        List<String> keywords = domainSubstrings(domain);
        StringBuilder inClause = new StringBuilder();
        inClause.append("(");
        for (int i = 0; i < keywords.size(); i++) {
            if (i > 0)
                inClause.append(',');
            inClause.append('?');
        }
        inClause.append(')');
        // Only rules of type 2 are read here, whatever type addProtectRule stored others with.
        String sql = GET_PROTECT_RULE + inClause.toString() + " AND type = 2";

        final Map<String,Integer> rstMap = new HashMap<String, Integer>();
        // The mapper fills rstMap as a side effect and returns null, so the list that query builds
        // is discarded.
        jdbcTemplateProtectRule.query(sql, keywords.toArray(), new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                String keyword = rs.getString("keyword");
                int rule = rs.getInt("rule");
                // If several rows share a keyword, the last one read overwrites the earlier rule.
                rstMap.put(keyword, rule);
                return null;
            }
        });
        return rstMap;
    }

    // Lists every substring of the domain, in the same order as formatDomains.
    private static List<String> domainSubstrings(String domain) {
        List<String> items = new ArrayList<String>();
        int len = domain.length();
        // i is the start index and j the length, from 1 up to the rest of the string; for "ab"
        // this gives "a", "ab", then "b".
        for (int i = 0; i < len; i++) {
            for (int j = 1; j < len - i + 1; j++) {
                items.add(domain.substring(i, i + j));
            }
        }
        return items;
    }

    // Builds an SQL IN list of every substring of the domain, quoted and escaped.
    private static String formatDomains(String domain) {
        char[] chArr = domain.toCharArray();
        StringBuilder itemlist = new StringBuilder();
        itemlist.append("(");
        boolean appended = false;
        for (int i = 0; i < chArr.length; i++) {
            StringWriter out = null;
            // j starts at 0, but the test below skips that empty substring, so lengths run from 1
            // to len - i as in domainSubstrings.
            for (int j = 0; j < chArr.length - i + 1; j++) {
                if (i < i + j) {
                    if (appended)
                        itemlist.append(',');
                    // A fresh writer per substring keeps each quoted item separate.
                    out = new StringWriter();
                    for (int k = i; k < i + j; k++) {
                        appendIfNeedSlash(chArr[k], out);
                    }
                    // For "ab'" the whole list becomes ('a','ab','ab\'','b','b\'','\'').
                    itemlist.append('\'').append(out.toString()).append('\'');
                    appended = true;
                }
            }
        }
        itemlist.append(')');
        return itemlist.toString();
    }

    private static void appendIfNeedSlash(char c, StringWriter out) {
        // Quotes, backslash and the listed control characters become a backslash plus a letter or
        // the character itself; a tab, for example, becomes the two characters \t. All other
        // characters are copied unchanged.
        switch (c) {
            case '"':
                out.write('\\');
                out.write('"');
                return;
            case '\\':
                out.write('\\');
                out.write('\\');
                return;
            case '\b':
                out.write('\\');
                out.write('b');
                break;
            case '\f':
                out.write('\\');
                out.write('f');
                break;
            case '\n':
                out.write('\\');
                out.write('n');
                break;
            case '\r':
                out.write('\\');
                out.write('r');
                break;
            case '\t':
                out.write('\\');
                out.write('t');
                break;
            case '\'':
                out.write('\\');
                out.write('\'');
                break;
            default:
                out.write(c);
                break;
        }
    }

    /**
     * 批量删除临时微号接口.
     * 
     * @param nickNameAry
     * @return true 表删除成功，各种原因失败返回 false.
     */
    @Override
    public boolean delTmpNickBatch(String[] nickNameAry) {
        List<byte[]> contentBytesList = new ArrayList<byte[]>();
        byte[] contentBytes = null;
        // Every nick is encoded before any delete runs, so an encoding failure returns false with
        // both tables untouched.
        for (int i = 0; i < nickNameAry.length; i++) {
            String nick = nickNameAry[i];
            try {
                contentBytes = nick.getBytes("utf-8");
                contentBytesList.add(contentBytes);
            } catch (UnsupportedEncodingException e) {
                ApiLogger.error(getClass().getName() + ".delTmpNickBatch() error; " + nick
                        + ".getBytes(\"utf-8\") exception");
                return false;
            }
        }
        String sql = UserDaoUtil.createMutiGetSql(DEL_TMP_NICK_OLD_MULTI, nickNameAry.length);
        // The older table is cleared first and its row count is not checked.
        jdbcTemplateTmpNick.update(sql, contentBytesList.toArray());

        sql = UserDaoUtil.createMutiGetSql(DEL_TMP_NICK_MULTI, nickNameAry.length);
        // Both statements reuse the same byte parameters; true only if the newer table lost
        // exactly as many rows as nicks were given, so a nick missing there yields false even when
        // other rows were removed.
        return (jdbcTemplateTmpNick.update(sql, contentBytesList.toArray()) == nickNameAry.length);
    }

    /**
     * 更新临时微号接口.
     * 
     * @param tmpNick
     * @return true 表更新成功，各种原因失败返回 false.
     */
    @Override
    public boolean updateTmpNick(TmpNick tmpNick) {
        String nick = tmpNick.getNick();
        long uid = tmpNick.getUid();
        Timestamp createTime = new Timestamp(tmpNick.getCreateTime().getTime());

        byte[] contentBytes = null;
        try {
            contentBytes = nick.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            ApiLogger.error(getClass().getName() + ".updateTmpNick() error; " + nick
                    + ".getBytes(\"utf-8\") exception");
            return false;
        }
        // Order follows the SQL: the new uid and ctime, then the nick bytes for the WHERE clause.
        Object[] param = new Object[] {uid, createTime, contentBytes};
        // A nick with no row updates nothing and returns false.
        return (jdbcTemplateTmpNick.update(UPDATE_TMP_NICK, param) == 1);
    }

    public static void main(String[] args) {
        // Prints the IN list built for a sample domain, showing the single quote escaped as \'.
        System.out.println(formatDomains("abc'def"));
    }

    @Override
    public boolean addProtectRule(String keyword, int type, int rule) {
        try {
            Object[] paramAry = new Object[] { keyword, type, rule };
            // True only when exactly one rule row was inserted.
            return (jdbcTemplateProtectRule.update(ADD_PROTECT_RULE, paramAry) == 1);
        } catch (DataAccessException e) {
            // Duplicate rules return false as in addTmpNick; other database errors propagate.
            if (UserDaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate insert addProtectRule, keyword=")
                        .append(keyword));
                return false;
            } else {
                throw e;
            }
        }
    }

    @Override
    public boolean delProtectRule(String keyword, int type) {
        // True only when exactly one row matched the keyword and type; zero or several matches
        // return false.
        return (jdbcTemplateProtectRule.update(DEL_PROTECT_RULE, new Object[] {keyword, type}) == 1);
    }
}
