/*
 * Reads a user's contact groups, group ordering, group membership and per-contact remark names
 * from MySQL tables through jdbcTemplateGroup. Each read passes an anonymous RowMapper or
 * ResultSetExtractor that appends into a local list or map, so the template's own return value is
 * ignored and empty results show up as empty collections or missing map keys. Batch reads widen an
 * IN clause with DaoUtil.createMutiGetSql and bind an id array as its parameters. Every write
 * method except updateMemberBatch, which returns false, throws UnsupportedOperationException, as
 * do getGroupById, getGroupFirstMember, getGroupsByIds, getGroupMember and the reverse-member
 * methods.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.GroupDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.GroupInfo;
import cn.galvevio.api.data.model.GroupMember;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

@Deprecated
public class GroupDaoImpl implements GroupDao {

    /**
     * The name column is converted to latin1, passed through hex and unhex to become raw binary,
     * then read as utf8, so the stored bytes are reinterpreted as UTF-8 text; the other name
     * queries and the remark query repeat this. Rows come back oldest first by addtime.
     */
    private static final String SELECT_GROUPS = "select gid, " +
            "convert(unhex(hex(convert(name using latin1))) using utf8) as name, display, addtime"
            + " from group_info where uid=? " + "order by addtime ";
    /**
     * group_order stores a user's ordering as a single comma-separated gids string, which
     * getGroupsOrder and getGroupsOrders split into a list.
     */
    private static final String SELECT_GROUPS_ORDER = "select gids from group_order  where uid=? ";
    /**
     * This string and the other batch strings end at the IN keyword; DaoUtil.createMutiGetSql adds
     * the placeholder list for the batch size.
     */
    private static final String SELECT_GROUPS_ORDER_MULTI = "select uid, gids from group_order  where uid in ";
    private static final String SELECT_GROUPS_MULTI = "select uid, gid, " +
            "convert(unhex(hex(convert(name using latin1))) using utf8) as name, display" + " from group_info where uid in";
    private static final String SELECT_GROUPS_BY_ID_MULTI = "select uid, gid, " +
            "convert(unhex(hex(convert(name using latin1))) using utf8) as name, display" + " from group_info where gid in";
    /**
     * Mixes one uid=? with a touid IN list, so the bound array must carry the owner uid first and
     * the touids after it.
     */
    private static final String SELECT_LISTED_GROUPS_MULTI = "select uid, gid, touid from group_member where uid=? and touid in";
    private static final String SELECT_GROUP_MEMBERS = "select touid from group_member where uid=? and gid=?";
    private static final String SELECT_GROUP_MEMBERS_MULTI = "select uid, gid, touid from group_member where gid in";
    /**
     * getRemark reads only the first row this returns.
     */
    private static final String SELECT_REMARK = "select convert(unhex(hex(convert(remarkname using latin1))) using utf8) as remarkname from attentionremark where fromuid=? and touid=?";
    /**
     * Has no default value and is injected through setJdbcTemplateGroup; every read goes through
     * it, so it must be set before any query runs.
     */
    private JdbcTemplate jdbcTemplateGroup;


    /**
     * Loads one user's groups in addtime order; the mapper stamps each group with the requested
     * uid, since SELECT_GROUPS does not select uid, and with its add time.
     */
    @Override
    public GroupInfo getGroups(final long uid) {
        final GroupInfo groupInfo = new GroupInfo();
        final List<GroupInfo.Group> groups = new ArrayList<GroupInfo.Group>();

        jdbcTemplateGroup.query(SELECT_GROUPS, new Long[]{uid}, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                GroupInfo.Group group = extractGroup(rs);
                group.uid = uid;
                // The timestamp becomes whole seconds by long division: 5123 ms gives 5.
                group.addTime = rs.getTimestamp("addtime").getTime() / 1000L;
                groups.add(group);
                // The mapper's return value is discarded; rows are gathered in the captured groups
                // list instead.
                return null;
            }
        });
        // With no rows, setGroups is never called, so the returned GroupInfo keeps whatever its
        // constructor put in groups.
        if (groups.size() > 0) {
            groupInfo.setGroups(groups);
        }
        return groupInfo;
    }

    /**
     * Batches many users into one IN query and buckets rows by uid; a user with no groups gets no
     * map entry, so a lookup for them returns null. Groups built here carry only gid, name and
     * display from extractGroup, without uid or addTime.
     */
    @Override
    public Map<Long, GroupInfo> getGroups(Long[] uids) {
        final Map<Long, GroupInfo> groupInfos = new HashMap<Long, GroupInfo>(uids.length);
        String sql = DaoUtil.createMutiGetSql(SELECT_GROUPS_MULTI, uids.length);
        jdbcTemplateGroup.query(sql, uids, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long uid = rs.getLong("uid");
                GroupInfo ginfo = groupInfos.get(uid);
                // The first row for a uid creates its GroupInfo with an empty list and later rows
                // append to it, so each list follows the database's row order, which this query
                // does not fix with ORDER BY.
                if (ginfo == null) {
                    ginfo = new GroupInfo();
                    ginfo.setGroups(new ArrayList<GroupInfo.Group>());
                    groupInfos.put(uid, ginfo);
                }
                GroupInfo.Group group = extractGroup(rs);
                ginfo.getGroups().add(group);
                return null;
            }
        });
        return groupInfos;
    }

    /**
     * Parses the user's comma-separated gids into a list that keeps their stored order; if several
     * rows match, their ids are appended one after another into the same list.
     */
    @Override
    public LinkedList<Long> getGroupsOrder(long uid) {
        final LinkedList<Long> gids = new LinkedList<Long>();


        jdbcTemplateGroup.query(SELECT_GROUPS_ORDER, new Long[]{uid}, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                String gidStr = rs.getString("gids");
                // A null or empty gids value adds nothing, leaving the list empty.
                if (gidStr != null && gidStr.length() > 0) {
                    String[] gidsAttr = gidStr.split(",");
                    for (String gid : gidsAttr) {
                        // Empty fragments are skipped, and unparsable ones are logged and dropped:
                        // "3,,x,5" yields [3, 5]. Tokens are not trimmed, so " 4" fails
                        // Long.parseLong and is dropped too.
                        if (gid != null && gid.length() > 0) {
                            try {
                                long gidLong = Long.parseLong(gid);
                                gids.add(gidLong);
                            } catch (NumberFormatException e) {
                                ApiLogger.warn("error gid in groups order: " + uid + " " + gid);
                            } catch (Exception e) {
                                ApiLogger.error("group id error:", e);
                            }
                        }
                    }
                }
                return null;
            }
        });
        return gids;
    }

    /**
     * Batch form of getGroupsOrder: uids with no row or with an empty gids string are absent from
     * the returned map.
     */
    @Override
    public Map<Long, LinkedList<Long>> getGroupsOrders(Long[] uids) {
        final Map<Long, LinkedList<Long>> groupInfos = new HashMap<Long, LinkedList<Long>>(uids.length);
        String sql = DaoUtil.createMutiGetSql(SELECT_GROUPS_ORDER_MULTI, uids.length);
        jdbcTemplateGroup.query(sql, uids, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long uid = rs.getLong("uid");
                String gidStr = rs.getString("gids");
                if (gidStr != null && gidStr.length() > 0) {
                    String[] gidsAttr = gidStr.split(",");
                    LinkedList<Long> gids = new LinkedList<Long>();
                    for (String gid : gidsAttr) {
                        if (gid != null && gid.length() > 0) {
                            try {
                                long gidLong = Long.parseLong(gid);
                                gids.add(gidLong);
                            } catch (NumberFormatException e) {
                                ApiLogger.warn("error gid in groups order: " + uid + " " + gid);
                            } catch (Exception e) {
                                ApiLogger.error("group id error:", e);
                            }
                        }
                    }
                    // The list is stored even when every token failed to parse, so a uid can map
                    // to an empty list; a second row for the same uid replaces the first list.
                    groupInfos.put(uid, gids);
                }
                return null;
            }
        });
        return groupInfos;
    }

    /**
     * Fetches groups by gid in one IN query; the list holds only the rows found, in database row
     * order, so its size can be smaller than ids.length.
     */
    @Override
    public List<GroupInfo.Group> getGroupsById(long uid, Long[] ids) {
        final List<GroupInfo.Group> groupInfos = new ArrayList<GroupInfo.Group>(ids.length);
        String sql = DaoUtil.createMutiGetSql(SELECT_GROUPS_BY_ID_MULTI, ids.length);
        jdbcTemplateGroup.query(sql, ids, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                GroupInfo.Group group = extractGroup(rs);
                groupInfos.add(group);
                return null;
            }
        });
        return groupInfos;
    }

    @Override
    public List<GroupInfo.Group> getGroupsById(Long[] ids) {
        return getGroupsById(0, ids);
    }

    /**
     * Lists the touids a user put in one group; members is assigned only when at least one row
     * comes back, otherwise it keeps the GroupMember constructor's value.
     */
    @Override
    public GroupMember getGroupMembers(long uid, long groupId) {
        final GroupMember groupMember = new GroupMember(uid, groupId);
        final List<Long> uids = new ArrayList<Long>();
        String sql = SELECT_GROUP_MEMBERS;
        jdbcTemplateGroup.query(sql, new Long[]{uid, groupId}, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                uids.add(rs.getLong("touid"));
                return null;
            }
        });
        if (uids.size() > 0) {
            groupMember.members = uids;
        }

        return groupMember;
    }

    /**
     * Only the map's keys are bound, as gids in the IN clause, and each GroupMember takes its uid
     * from the row rather than from the map's values. Results are keyed by gid; a gid with no
     * member rows has no entry, and the order of bound keys does not matter for an IN list.
     */
    @Override
    public Map<Long, GroupMember> getGroupMmebers(Map<Long, Long> groupidUids) {
        final Map<Long, GroupMember> groupMembers = new HashMap<Long, GroupMember>();
        String sql = DaoUtil.createMutiGetSql(SELECT_GROUP_MEMBERS_MULTI, groupidUids.size());
        jdbcTemplateGroup.query(sql, groupidUids.keySet().toArray(), new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long uid = rs.getLong("uid");
                long gid = rs.getLong("gid");
                GroupMember gmember = groupMembers.get(gid);
                if (gmember == null) {
                    gmember = new GroupMember(uid, gid);
                    gmember.members = new ArrayList<Long>();
                    groupMembers.put(gid, gmember);
                }
                gmember.members.add(rs.getLong("touid"));
                return null;
            }
        });
        return groupMembers;
    }

    /**
     * Reports which of the owner's groups each listed contact belongs to, as a map from touid to
     * gids; contacts in none of the owner's groups are absent.
     */
    @Override
    public Map<Long, List<Long>> getListedGroups(Long[] uids) {
        final Map<Long, List<Long>> userGroups = new HashMap<Long, List<Long>>();
        // the first element is the owner uid, the rest are the listed touids
        String sql = DaoUtil.createMutiGetSql(SELECT_LISTED_GROUPS_MULTI, uids.length - 1);
        jdbcTemplateGroup.query(sql, uids, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                // Rows are grouped by touid, not gid: rows (gid 7, touid 20) and (gid 8, touid 20)
                // give {20: [7, 8]}.
                long gid = rs.getLong("gid");
                long touid = rs.getLong("touid");
                List<Long> groups = userGroups.get(touid);
                if (groups == null) {
                    groups = new ArrayList<Long>();
                    userGroups.put(touid, groups);
                }
                groups.add(gid);
                return null;
            }
        });
        return userGroups;
    }

    /**
     * The extractor reads at most the first row; when there is no row, or the stored remark is
     * null, SinaUser.DEFAULT_REMARK is returned instead.
     */
    @Override
    public String getRemark(long fromuid, long touid) {
        String remark = (String) jdbcTemplateGroup.query(SELECT_REMARK, new Long[]{fromuid, touid},
                new ResultSetExtractor() {
                    @Override
                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                        if (rs.next()) {
                            return rs.getString("remarkname");
                        }
                        return null;
                    }
                });
        return remark != null ? remark : SinaUser.DEFAULT_REMARK;
    }

    public void setJdbcTemplateGroup(JdbcTemplate jdbcTemplateGroup) {
        this.jdbcTemplateGroup = jdbcTemplateGroup;
    }

    public JdbcTemplate getJdbcTemplateGroup() {
        return jdbcTemplateGroup;
    }

    /**
     * Shared by the three queries that select gid, name and display; name is the utf8-converted
     * alias from the SQL, not the raw column.
     */
    private GroupInfo.Group extractGroup(ResultSet rs) throws SQLException {
        long gid = rs.getLong("gid");
        String name = rs.getString("name");
        int display = rs.getInt("display");
        return new GroupInfo.Group(gid, name, display);
    }

    /**
     * Like the other write methods below it, this throws UnsupportedOperationException instead of
     * writing.
     */
    @Override
    public boolean addGroup(long uid, long gid, String name, int display, long addTime) {
        throw new UnsupportedOperationException("Unsupported method addGroup");
    }

    @Override
    public boolean updateGroup(long uid, long gid, String name, int display) {
        throw new UnsupportedOperationException("Unsupported method updateGroup");
    }

    @Override
    public boolean updateGroupName(long uid, long gid, String name) {
        throw new UnsupportedOperationException("Unsupported method updateGroupName");
    }

    @Override
    public boolean updateGroupDisplay(long uid, long gid, int display) {
        throw new UnsupportedOperationException("Unsupported method updateGroupDisplay");
    }

    @Override
    public boolean delGroup(long uid, long gid) {
        throw new UnsupportedOperationException("Unsupported method delGroup");
    }

    @Override
    public boolean delMember(long gid, long uid, long[] touids) {
        throw new UnsupportedOperationException("Unsupported method delMember");
    }

    @Override
    public boolean delMember(long gid, long uid, long touid) {
        throw new UnsupportedOperationException("Unsupported method delMember");
    }

    @Override
    public boolean addGroupOrder(long uid, String gids) {
        throw new UnsupportedOperationException("Unsupported method addGroupOrder");
    }

    @Override
    public boolean addGroupToOrder(long uid, long gid) {
        throw new UnsupportedOperationException("Unsupported method addGroupToOrder");
    }

    @Override
    public boolean removeGroupFromOrder(long uid, long gid) {
        throw new UnsupportedOperationException("Unsupported method removeGroupFromOrder");
    }

    @Override
    public boolean updateGroupOrder(long uid, String gids) {
        throw new UnsupportedOperationException("Unsupported method updateGroupOrder");
    }

    @Override
    public boolean delGroupOrder(long uid) {
        throw new UnsupportedOperationException("Unsupported method delGroupOrder");
    }

    @Override
    public boolean addGroup(long fromUid, GroupInfo.Group groupInfo) {
        throw new UnsupportedOperationException("Unsupported method addGroup");
    }

    @Override
    public boolean updateGroup(long fromUid, GroupInfo.Group groupInfo) {
        throw new UnsupportedOperationException("Unsupported method updateGroup");
    }

    @Override
    public boolean addMember(long groupId, long fromUid, long toUid, String reason, long addTime) {
        throw new UnsupportedOperationException("Unsupported method addMember");
    }

    @Override
    public boolean updateGroupStatus(long fromUid, long groupId, int status) {
        throw new UnsupportedOperationException("Unsupported method updateGroupStatus");
    }

    @Override
    public int addMember(long[] groupIds, long fromUid, long toUid, String reason, long addTime) {
        throw new UnsupportedOperationException("Unsupported method addMember");
    }

    @Override
    public int addMember(long groupId, long fromUid, GroupMember.Member[] toUids, long addTime) {
        throw new UnsupportedOperationException("Unsupported method addMember");
    }

    @Override
    public boolean addMember(long groupId, long fromUid, GroupMember.Member member, long addTime) {
        throw new UnsupportedOperationException("Unsupported method addMember");
    }

    @Override
    public int addMember(long fromUid, Map<Long, GroupMember.Member[]> groupIdsMember, long addTime) {
        throw new UnsupportedOperationException("Unsupported method addMember");
    }

    /**
     * These lookups throw as well; getGroupsById is the by-id read that actually queries.
     */
    @Override
    public GroupInfo.Group getGroupById(long fromUid, long groupId) {
        throw new UnsupportedOperationException("Unsupported method getGroupById");
    }

    @Override
    public long getGroupFirstMember(long fromUid, long groupId) {
        throw new UnsupportedOperationException("Unsupported method getGroupFirstMember");
    }

    @Override
    public boolean updateMember(long fromUid, long groupId, GroupMember.Member member) {
        throw new UnsupportedOperationException("Unsupported method updateMember");
    }

    @Override
    public List<GroupInfo.Group> getGroupsByIds(long fromUid, Long[] groupIds) {
        throw new UnsupportedOperationException("Unsupported method getGroupsByIds");
    }

    @Override
    public int addGroups(long userId, GroupInfo groups) {
        throw new UnsupportedOperationException("Unsupported method addGroups");
    }

    @Override
    public boolean addGroupsToOrder(long userId, GroupInfo groups) {
        throw new UnsupportedOperationException("Unsupported method addGroupsToOrder");
    }

    /**
     * Returns false without touching the database, unlike the methods around it, which throw.
     */
    @Override
    public boolean updateMemberBatch(long fromUid, long groupId, GroupMember.Member[] members) {
        return false;
    }

    /**
     * Throws, as do the three reverse-member methods after it.
     */
    @Override
    public Set<Long> getGroupMember(long uid) {
        throw new UnsupportedOperationException("Unsupported method getGroupMember");
    }

    @Override
    public boolean addMemberReverse(long groupId, long toUid, long fromUid, long addTime, int flag) {
        throw new UnsupportedOperationException("Unsupported method addMemberReverse");
    }

    @Override
    public boolean delMemberReverse(long groupId, long toUid, long fromUid) {
        throw new UnsupportedOperationException("Unsupported method delMemberReverse");
    }

    @Override
    public Map<Long, Long> listMemberReverse(long toUid, int cursor, int count, int flag) {
        throw new UnsupportedOperationException("Unsupported method listMemberReverse");
    }
}
