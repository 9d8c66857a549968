/*
 * Stores and loads object users across sharded tables through Spring JDBC templates. A content
 * table is chosen per nid by a read or a write sharding policy. One objectuser_idx table holds the
 * lowercased unick and domain used for conflict checks, and object_manager tables are sharded by
 * manager uid. Writes run in a fixed order: the nick and domain conflict check (which also fills
 * unick), then the index row, then the content row, whose columns and bound values are built from
 * the non-null fields and non-empty maps. Content updates add each changed column's stored value
 * to the WHERE clause, so a stale read matches no row and causes one retry from the master. Batch
 * reads split nids by table and query each table on a shared 16-thread pool with a per-table
 * timeout.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.ObjectSinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.SimTraConvertUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.service.NodeCounterService;
import cn.galvevio.api.user.dao.ObjectUserDao;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;
import cn.galvevio.api.user.exception.UserExcepFactor;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.ModifiedObjectUser;
import cn.galvevio.api.user.model.OUserExt;
import cn.galvevio.api.user.model.OUserExtSettings;
import cn.galvevio.api.user.model.OUserExtra;
import cn.galvevio.api.user.model.OUserOther;
import cn.galvevio.api.user.model.ObjectUser;
import cn.galvevio.api.user.model.UserPrivacySettings;
import cn.galvevio.api.user.util.CommonUtil;
import cn.galvevio.api.user.util.UserDaoUtil;
import cn.galvevio.api.user.util.UserPrivacyFactor;
import cn.galvevio.api.util.PullOnOffController;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * 微博对象用户DAO实现
 */
public class ObjectUserDaoImpl implements ObjectUserDao {
    /**
     * Supplies per-node counters. It is consulted only while the USE_COUNTER_SERVICE switch is on,
     * so it must be injected before reads run with that switch enabled.
     */
    private NodeCounterService nodeCounterService;

    /**
     * Shared by every instance of this DAO, so at most 16 per-table batch queries run at once.
     * Further tasks wait in the pool's queue, and that waiting counts against the 200 ms each
     * caller spends per table.
     */
    private static final ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(16);
    /**
     * Each $tableName$ placeholder in these templates is filled by plain string replacement before
     * the statement is prepared. Only the ? markers are bound as parameters.
     */
    private static final String GET_NID_BY_MANAGERUID = "select nid from $tableName$ where manager_uid = ?";
    private static final String INSERT_OBJECT_MANAGER = "insert into $tableName$ (manager_uid,nid, privilege) values (?,?,?)";
    private static final String DEL_MANAGERUID_BY_NID = "DELETE FROM $tableName$ where manager_uid = ? and nid = ?";
    /**
     * The nid != ? condition excludes the node's own index row, so saving a node with its current
     * nick or domain is not reported as a conflict.
     */
    private static final String GET_NID_BY_NICK = "select nid, unick from objectuser_idx.objectuser_idx where unick=? and nid != ?";
    private static final String GET_NID_BY_DOMAIN =
            "select nid, domain from objectuser_idx.objectuser_idx where domain=? and nid != ?";
    /**
     * $param$ takes a comma list of column names and $value$ a matching list of ? markers. The two
     * builders that fill them must grow in step, one marker per column.
     */
    private static final String INSERT_TEMPLATE = "insert into $tableName$ ($param$) values ($value$)";
    private static final String QUERY_OBJECTUSER_BY_NID =
            "select nid,level,type,nick,unick,domain,iconver,owner_uid,category,privacy,settings,create_time,other,extra,update_time from $tableName$ where nid = ? ";
    /**
     * Ends with 'in ' and is completed by UserDaoUtil.createMutiGetSql from the size of each
     * table's group of nids.
     */
    private static final String QUERY_OBJECTUSER_BY_NIDS =
            "select nid,level,type,nick,unick,domain,iconver,owner_uid,category,privacy,settings,create_time,other,extra,update_time from $tableName$ where nid in ";

    /**
     * Shared by the content and index updates. Content updates append ' and column=?' conditions
     * after the nid marker, so the nid is bound right after the SET values in both cases.
     */
    private static final String UPDATE_OBJECTUSER = "update $tableName$ set $SETFIELDS$ where nid = ?";
    private static final String QUERY_OUSER_EXT_BY_NID = "select nid, other from $tableName$ where nid = ? ";

    /**
     * objectuser表分表策略
     */
    protected ShardingPolicy objectUserShardingPolicy_WRITE;
    /**
     * The WRITE policy serves every insert and update and any read from the master. The READ
     * policy serves ordinary reads and also names the object_manager tables in getTableName. Both
     * map an id to a table name and to the JdbcTemplate holding it.
     */
    protected ShardingPolicy objectUserShardingPolicy_READ;
    /**
     * objectuser_idx表读写使用同一个JdbcTemplate
     */
    protected JdbcTemplate jdbcTemplateObjectUserIdx_WRITE;


    /**
     * Loads the row from the read side and converts it. When the counter switch is on, it overlays
     * counters: positions 0 to 3 are statuses, followers, friends and bi_followers, and a fifth
     * entry, if present, is favourites. Exceptions are logged and swallowed: a parse failure
     * returns null, while a counter failure returns the converted user without counters.
     */
    @Override
    public ObjectSinaUser getObjectSinaUser(long nodeId) {
        ObjectUser ouser = this.getObjectUser(nodeId, false);
        if (ouser == null) {
            return null;
        }
        ObjectSinaUser objectSinaUser = null;
        try {
            objectSinaUser = UserDaoUtil.parseObjectSinaUser(ouser);
            if (PullOnOffController.USE_COUNTER_SERVICE.get()) {
                //获取用户计数信息
                List<Integer> counts = this.nodeCounterService.getNodeCounters(objectSinaUser.id);
                // Four entries are the minimum. A list [10, 20, 30, 5] fills four counts and
                // leaves favourites_count as parsed, while a shorter list leaves every count as
                // parsed.
                if (counts != null && counts.size() >= 4) {
                    objectSinaUser.statuses_count = counts.get(0);
                    objectSinaUser.followers_count = counts.get(1);
                    objectSinaUser.friends_count = counts.get(2);
                    objectSinaUser.bi_followers_count = counts.get(3);
                    if (counts.size() > 4) {
                        objectSinaUser.favourites_count = counts.get(4);
                    }
                }
            } else {
                ApiLogger.debug("[ObjectSinaUserDaoImpl.extractToObjectSinaUser] ignore load counterService: " + objectSinaUser.id);
            }
        } catch (Exception e) {
            ApiLogger.error("get ObjectsinaUser error:" + e.getMessage());
        }
        return objectSinaUser;
    }

    /**
     * Returns true without touching the database when there is nothing to write, whereas
     * updateObjectUserInfo returns false for the same empty input. A nick or domain conflict
     * surfaces as a UserException before any row is written. Otherwise the result is that of the
     * index insert followed by the content insert.
     */
    @Override
    public boolean insertObjectNormal(long nodeId,
                                      ModifiedObjectUser ouser,
                                      Map<UserPrivacyFactor, Integer> visiblePrivacyMap,
                                      Map<OUserOther.OUserOtherField, String> otherMap,
                                      Map<OUserExtra.OUserExtraField, String> extraMap,
                                      Map<OUserExtSettings.OUserExtSettingsFactor, String> extSettingsMap) throws UserException {
        // 没有需要更新的数据直接返回
        if (ouser == null &&
                !MapUtils.isNotEmpty(otherMap) &&
                !MapUtils.isNotEmpty(visiblePrivacyMap) &&
                !MapUtils.isNotEmpty(extraMap) &&
                !MapUtils.isNotEmpty(extSettingsMap)) {
            return true;
        }
        //检测objectuser_idx表中是否有冲突
        this.checkDuplicateForObjectIndex(ouser, nodeId);


        // The conflict check must come first: it derives unick from the nick, and the index insert
        // reads that unick.
        return this.insertObjectUser(ouser, visiblePrivacyMap, otherMap, extraMap, extSettingsMap, nodeId);
    }

    /**
     * The content row is inserted only after the index insert reports success. A null mouser skips
     * the index and goes straight to the content insert. Nothing here removes the index row if the
     * content insert then returns false.
     */
    private boolean insertObjectUser(ModifiedObjectUser mouser, Map<UserPrivacyFactor, Integer> visiblePrivacyMap,
                                     Map<OUserOther.OUserOtherField, String> otherMap,
                                     Map<OUserExtra.OUserExtraField, String> extraMap,
                                     Map<OUserExtSettings.OUserExtSettingsFactor, String> extSettingsMap,
                                     long nodeId) {
        boolean insert = false;
        if (this.insertObjectUserIdx(mouser, nodeId)) {
            insert = this.insertObjectUserCnt(mouser, visiblePrivacyMap, otherMap, extraMap, extSettingsMap, nodeId);
        }
        return insert;
    }

    /**
     * Builds the column list, the marker list, the ordered field list and the value map in
     * parallel. writeObjectUserCnt binds values by walking cntChangedFields, so the order fields
     * are added here is the order of the columns in the SQL. nid, other, settings and extra are
     * always written, each built from whatever map was passed. Privacy and category appear only
     * when supplied.
     */
    private boolean insertObjectUserCnt(ModifiedObjectUser user, Map<UserPrivacyFactor, Integer> visiblePrivacyMap,
                                        Map<OUserOther.OUserOtherField, String> otherMap,
                                        Map<OUserExtra.OUserExtraField, String> extraMap,
                                        Map<OUserExtSettings.OUserExtSettingsFactor, String> extSettingsMap,
                                        long nodeId) {
        StringBuilder key = new StringBuilder();
        StringBuilder value = new StringBuilder();
        Map<ObjectUser.ObjectUserField, Object> diffMap = new HashMap<>();
        List<ObjectUser.ObjectUserField> cntChangedFields = new ArrayList<>();

        // nid goes first, so for an insert the first marker always carries the node id.
        key.append(ObjectUser.ObjectUserField.nid.name() + ",");
        value.append("?,");
        cntChangedFields.add(ObjectUser.ObjectUserField.nid);
        diffMap.put(ObjectUser.ObjectUserField.nid, nodeId);
        if (user != null) {
            // Only non-null values from the base field set, and then from the insert-only set,
            // become columns. Null fields are left out of the statement.
            for (ObjectUser.ObjectUserField cntFd : ModifiedObjectUser.baseOUserField) {
                Object v = user.getValue(cntFd);
                if (v != null) {
                    cntChangedFields.add(cntFd);
                    key.append(cntFd.name()).append(",");
                    value.append("?,");
                    diffMap.put(cntFd, v);
                }
            }
        }

        if (user != null) {
            for (ObjectUser.ObjectUserField cntFd : ModifiedObjectUser.insertOUserField) {
                Object v = user.getValue(cntFd);
                if (v != null) {
                    cntChangedFields.add(cntFd);
                    key.append(cntFd.name()).append(",");
                    value.append("?,");
                    diffMap.put(cntFd, v);
                }
            }
        }

        // other
        key.append(ObjectUser.ObjectUserField.other.name()).append(",");
        value.append("?,");
        cntChangedFields.add(ObjectUser.ObjectUserField.other);
        // A fresh OUserOther is used rather than a stored one, since no row exists yet to merge
        // into.
        diffMap.put(ObjectUser.ObjectUserField.other, OUserOther.getOUserOther().setNewValue(otherMap).toHtmlEscapeJson());

        // privacy不为空
        if (MapUtils.isNotEmpty(visiblePrivacyMap)) {
            key.append(ObjectUser.ObjectUserField.privacy.name()).append(",");
            value.append("?,");
            cntChangedFields.add(ObjectUser.ObjectUserField.privacy);
            // The privacy value is computed from a starting value of 0, since there are no stored
            // bits to merge the new flags into.
            diffMap.put(ObjectUser.ObjectUserField.privacy, UserPrivacySettings.getNewPrivacy(visiblePrivacyMap, 0L));
        }

        // category不为空
        if (user != null && (user.getCategory1() != null || user.getCategory2() != null || user.getCategory3() != null
                || user.getCategory4() != null || user.getCategory5() != null)) {
            // The column is written when any of the five category parts is set, but getCategory
            // folds only parts one to three into the stored value. With a starting value of 0,
            // every unset part is 0.
            key.append(ObjectUser.ObjectUserField.category.name()).append(",");
            value.append("?,");
            cntChangedFields.add(ObjectUser.ObjectUserField.category);
            // getCategory also writes the packed value back onto user.
            diffMap.put(ObjectUser.ObjectUserField.category, this.getCategory(user, 0L));
        }

        // settings
        key.append(ObjectUser.ObjectUserField.settings.name()).append(",");
        value.append("?,");
        cntChangedFields.add(ObjectUser.ObjectUserField.settings);
        diffMap.put(ObjectUser.ObjectUserField.settings, OUserExtSettings.getOUserExtSettings()
                .setNewValue(extSettingsMap).toJson());

        // extra
        key.append(ObjectUser.ObjectUserField.extra.name()).append(",");
        value.append("?,");
        cntChangedFields.add(ObjectUser.ObjectUserField.extra);
        diffMap.put(ObjectUser.ObjectUserField.extra, OUserExtra.getOUserExtra()
                .setNewValue(extraMap).toHtmlEscapeJson());

        // Strips the trailing comma from both lists. nid is always added first, so neither list is
        // empty here.
        if (key.length() > 0 && key.lastIndexOf(",") == key.length() - 1) {
            key.deleteCharAt(key.lastIndexOf(","));
        }
        if (value.length() > 0 && value.lastIndexOf(",") == value.length() - 1) {
            value.deleteCharAt(value.lastIndexOf(","));
        }

        // The table comes from the write policy, and writeObjectUserCnt takes its JdbcTemplate
        // from the same policy and nid, so the statement runs on the shard that owns the table.
        String tableName = objectUserShardingPolicy_WRITE.getTableNameByNid(nodeId);
        final String sql = INSERT_TEMPLATE.replace("$tableName$", tableName)
                .replace("$param$", key.toString())
                .replace("$value$", value.toString());

        ApiLogger.debug("InsertCnt:" + sql);
        // With update=false only the new values are bound, with no nid or old-value conditions.
        return this.writeObjectUserCnt(sql, tableName, diffMap, null, cntChangedFields, nodeId, false);
    }

    /**
     * 更新 objectuserinfo
     */
    @Override
    public boolean updateObjectUserInfo(ModifiedObjectUser mouser,
                                        Map<UserPrivacyFactor, Integer> privacyMap,
                                        Map<OUserOther.OUserOtherField, String> otherMap,
                                        Map<OUserExtra.OUserExtraField, String> extraMap,
                                        Map<OUserExtSettings.OUserExtSettingsFactor, String> extSettingsMap,
                                        long nid) throws UserException {
        // Returns false when nothing is supplied. Otherwise the order is fixed: conflict check
        // (which also fills unick), then the index update or insert, then the content update. The
        // index write is not undone here if the content update returns false.
        if (mouser == null &&
                !MapUtils.isNotEmpty(otherMap) &&
                !MapUtils.isNotEmpty(privacyMap) &&
                !MapUtils.isNotEmpty(extraMap) &&
                !MapUtils.isNotEmpty(extSettingsMap)) {
            return false;
        }

        //检测objectuser_idx表中是否有冲突
        this.checkDuplicateForObjectIndex(mouser, nid);
        //更新objectuser_idx数据
        if (this.updateObjectUserIdx(mouser, nid)) {
            // The first attempt compares against a row read through the READ policy. If that copy
            // lags the master, the old-value conditions match no row and the update reports false.
            boolean update = false;
            //更新objectuser数据
            update = this.updateObjectUserCnt(mouser, privacyMap, otherMap, extraMap, extSettingsMap, getObjectUser(nid, false), nid);
            if (!update) {
                // 修改失败从主库中获取数据进行重试
                ApiLogger.debug("update objectuserinfo for " + nid + " failed, retry and get from master.");
                // The retry reloads the row through the WRITE policy, so its old values match the
                // current row unless another writer changed it in between. A second false is
                // returned as is.
                update = this.updateObjectUserCnt(mouser, privacyMap, otherMap, extraMap, extSettingsMap, getObjectUser(nid, true), nid);
            }
            return update;
        }
        // Reached when the index write returns false, for example after a data-integrity violation
        // on objectuser_idx. The content row is then left untouched.
        return false;
    }

    /**
     * 更新基本数据信息
     *
     * @param oldouser      原数据,作为更新条件
     */
    private boolean updateObjectUserCnt(ModifiedObjectUser ouser,
                                        Map<UserPrivacyFactor, Integer> privacyMap,
                                        Map<OUserOther.OUserOtherField, String> otherMap,
                                        Map<OUserExtra.OUserExtraField, String> extraMap,
                                        Map<OUserExtSettings.OUserExtSettingsFactor, String> extSettingMap,
                                        ObjectUser oldouser, long nid) {
        // A missing stored row (null from getObjectUser) counts as a failed update, which leads to
        // the master retry in updateObjectUserInfo.
        if (oldouser == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder oldver = new StringBuilder();
        Map<ObjectUser.ObjectUserField, Object> diffMap = new HashMap<>();
        Map<ObjectUser.ObjectUserField, Object> oldverMap = new HashMap<>();
        List<ObjectUser.ObjectUserField> cntChangedFields = new ArrayList<>();

        // For every changed field three things grow together: 'col=?' in the SET list, ' and
        // col=?' in the condition list, and the stored value in oldverMap. Changing only nick
        // gives 'set nick=? where nid = ? and nick=?', bound as new nick, nid, old nick.
        if (ouser != null) {
            for (ObjectUser.ObjectUserField cntFd : ModifiedObjectUser.baseOUserField) {
                Object v = ouser.getValue(cntFd);
                if (v != null) {
                    cntChangedFields.add(cntFd);
                    sb.append(cntFd.name()).append("=?,");
                    oldver.append(" and ").append(cntFd.name()).append("=?");
                    oldverMap.put(cntFd, ModifiedObjectUser.getObjectValue(oldouser, cntFd));
                    diffMap.put(cntFd, v);
                }
            }
        }
        // other不为空
        if (MapUtils.isNotEmpty(otherMap)) {
            cntChangedFields.add(ObjectUser.ObjectUserField.other);
            sb.append(ObjectUser.ObjectUserField.other.name()).append("=?,");
            oldver.append(" and ").append(ObjectUser.ObjectUserField.other.name()).append("=?");
            // The condition uses the stored JSON text exactly as read, while the new value is
            // built by applying otherMap to the stored object.
            oldverMap.put(ObjectUser.ObjectUserField.other, oldouser.getOther().getOriginalString());
            diffMap.put(ObjectUser.ObjectUserField.other, oldouser.getOther().setNewValue(otherMap).toHtmlEscapeJson());
        }

        // privacy不为空
        if (MapUtils.isNotEmpty(privacyMap)) {
            cntChangedFields.add(ObjectUser.ObjectUserField.privacy);
            sb.append(ObjectUser.ObjectUserField.privacy.name()).append("=?,");
            oldver.append(" and ").append(ObjectUser.ObjectUserField.privacy.name()).append("=?");
            oldverMap.put(ObjectUser.ObjectUserField.privacy, oldouser.getPrivacy());
            // The new privacy is derived from the stored privacy and privacyMap, and the condition
            // compares against the stored value.
            diffMap.put(ObjectUser.ObjectUserField.privacy, UserPrivacySettings.getNewPrivacy(privacyMap, oldouser.getPrivacy()));
        }

        // category不为空
        if (ouser != null && (ouser.getCategory1() != null || ouser.getCategory2() != null || ouser.getCategory3() != null)) {
            // Unlike the insert path, only parts one to three trigger this column. The new value
            // starts from the stored packed category, so unset parts keep their stored digits.
            cntChangedFields.add(ObjectUser.ObjectUserField.category);
            sb.append(ObjectUser.ObjectUserField.category.name()).append("=?,");
            oldver.append(" and ").append(ObjectUser.ObjectUserField.category.name()).append("=?");
            oldverMap.put(ObjectUser.ObjectUserField.category, oldouser.getCategory());
            diffMap.put(ObjectUser.ObjectUserField.category, this.getCategory(ouser, oldouser.getCategory()));
        }

        // settings不为空
        if (MapUtils.isNotEmpty(extSettingMap)) {
            cntChangedFields.add(ObjectUser.ObjectUserField.settings);
            sb.append(ObjectUser.ObjectUserField.settings.name()).append("=?,");
            oldver.append(" and ").append(ObjectUser.ObjectUserField.settings.name()).append("=?");
            oldverMap.put(ObjectUser.ObjectUserField.settings, oldouser.getSettings().getOriginalString());
            diffMap.put(ObjectUser.ObjectUserField.settings, oldouser.getSettings().setNewValue(extSettingMap).toJson());
        }

        // extra不为空
        if (MapUtils.isNotEmpty(extraMap)) {
            cntChangedFields.add(ObjectUser.ObjectUserField.extra);
            sb.append(ObjectUser.ObjectUserField.extra.name()).append("=?,");
            oldver.append(" and ").append(ObjectUser.ObjectUserField.extra.name()).append("=?");
            oldverMap.put(ObjectUser.ObjectUserField.extra, oldouser.getExtra().getOriginalString());
            diffMap.put(ObjectUser.ObjectUserField.extra, oldouser.getExtra().setNewValue(extraMap).toHtmlEscapeJson());
        }
        if (sb.length() > 0 && sb.lastIndexOf(",") == sb.length() - 1) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }

        // An empty list means no column changed, and the method reports success without a
        // statement. This happens when ouser is non-null but all its fields are null and every map
        // is empty.
        if (CollectionUtils.isEmpty(cntChangedFields)) {
            ApiLogger.debug("[updateObjectUserCnt]no content field changed to update for " + nid);
            return true;
        }

        // The shard is always taken from the write policy, even when oldouser came from the read
        // policy.
        String tableName = objectUserShardingPolicy_WRITE.getTableNameByNid(nid);
        String sql = UPDATE_OBJECTUSER.replace("$tableName$", tableName)
                .replace("$SETFIELDS$", sb.toString()) + oldver.toString();

        ApiLogger.debug("ObjectUserCntUpdate:" + sql);
        // With update=true the binding order is the new values in cntChangedFields order, then
        // nid, then the old values in the same order. This matches 'SET ... where nid = ? and
        // ...'.
        return writeObjectUserCnt(sql, tableName, diffMap, oldverMap, cntChangedFields, nid, true);
    }


    /**
     * 根据nid获取ObjectUser
     */
    @Override
    public ObjectUser getObjectUser(final long nodeId, boolean readfromMaster) {

        // Non-positive ids are rejected without a query.
        if (nodeId <= 0L) {
            return null;
        }

        // readfromMaster selects the WRITE policy, which is how updates re-read the current row
        // after a stale read.
        ShardingPolicy policy = readfromMaster ? this.objectUserShardingPolicy_WRITE : this.objectUserShardingPolicy_READ;

        String tableName = policy.getTableNameByNid(nodeId);

        // The row mapper fills this single holder rather than returning new objects. With no
        // matching row its nid stays null, and each further row overwrites the fields.
        final ObjectUser ouser = new ObjectUser();

        policy.getJdbcTemplateById(nodeId).query(QUERY_OBJECTUSER_BY_NID.replace("$tableName$", tableName),
                new Object[]{nodeId}, new RowMapper() {
                    @Override
                    public Object mapRow(ResultSet rs, int i) throws SQLException {
                        try {
                            ouser.setNid(rs.getLong("nid"));
                            ouser.setLevel(rs.getInt("level"));
                            ouser.setType(rs.getInt("type"));
                            // Text columns are read as raw bytes, decoded as UTF-8 and passed once
                            // through Util.htmlUnEscapeOnce. The write path stores these columns
                            // as UTF-8 bytes as well.
                            ouser.setNick(Util.htmlUnEscapeOnce(new String(rs.getBytes("nick"), "UTF-8")));
                            ouser.setUnick(Util.htmlUnEscapeOnce(new String(rs.getBytes("unick"), "UTF-8")));
                            ouser.setDomain(Util.htmlUnEscapeOnce(new String(rs.getBytes("domain"), "UTF-8")));
                            ouser.setIconver(rs.getLong("iconver"));
                            ouser.setOwner_uid(rs.getLong("owner_uid"));
                            ouser.setCategory(rs.getLong("category"));
                            ouser.setPrivacy(rs.getLong("privacy"));
                            ouser.setSettings(new OUserExtSettings(new String(rs.getBytes("settings"), "UTF-8")));
                            ouser.setCreate_at(rs.getTimestamp("create_time"));
                            ouser.setOther(new OUserOther(new String(rs.getBytes("other"), "UTF-8")));
                            ouser.setExtra(new OUserExtra(new String(rs.getBytes("extra"), "UTF-8")));
                            ouser.setUpdate_time(rs.getTimestamp("update_time"));
                            return ouser;
                        } catch (Exception e) {
                            // Fields set before a failure stay set. Because nid is set first, such
                            // a row still passes the nid check below and is returned partly
                            // filled.
                            ApiLogger.error("Could not load objectuser [" + nodeId
                                    + "] due to : " + e.getMessage());
                            return null;
                        }
                    }
                });
        // nid is only set by the mapper, so a null nid means no row was mapped.
        if (ouser.getNid() != null) {
            return ouser;
        }
        return null;
    }

    /**
     * 根据nid列表获取ObjectSinaUsers
     */
    @Override
    public Map<Long, ObjectSinaUser> getObjectSinaUsers(final long[] nids) {

        // An empty array yields null rather than an empty map, so callers must check for null.
        if (nids.length <= 0) {
            return null;
        }
        final long starttime = System.currentTimeMillis();
        // Reads always go through the READ policy here. Tables that time out or return null are
        // absent from mpOUser, so their users are missing from the result.
        final Map<String, List<ObjectSinaUser>> mpOUser = this.getObjectUsers(nids, false);

        final Map<Long, ObjectSinaUser> objectSinaUsers = new HashMap<>();
        // Flattens the per-table lists into a single map keyed by the converted user's id.
        for (Map.Entry<String, List<ObjectSinaUser>> entry : mpOUser.entrySet()) {
            for (ObjectSinaUser osu : entry.getValue()) {
                objectSinaUsers.put(osu.id, osu);
            }
        }

        CommonUtil.printTimeLog(starttime, 1000L, "daoget objectusercount :, cost time=", 256);
        return objectSinaUsers;
    }

    /**
     * 获取objectsinauser,按表名分组
     */
    @Override
    public Map<String, List<ObjectSinaUser>> getObjectUsers(final long[] nids, boolean readfromMaster) {
        // Groups the nids by table, runs one IN query per table on the shared pool, then waits on
        // each table's future in turn. For example nids 101, 102 and 205 mapping to tables A, A
        // and B give two tasks: A with [101, 102] and B with [205]. Only tables whose task
        // finished in time with a non-null list appear in the result.
        final long start = System.currentTimeMillis();

        // Empty input returns null. The start time above is taken before this check but is logged
        // only on the full path.
        if (nids.length <= 0) {
            return null;
        }

        final ShardingPolicy policy = readfromMaster ? this.objectUserShardingPolicy_WRITE :
                this.objectUserShardingPolicy_READ;

        // Each group keeps the input order, and its size sets how many IN markers the SQL gets.
        Map<String, List<Long>> tbnid = new HashMap<>();
        for (long nid : nids) {
            String tableName = policy.getTableNameByNid(nid);
            if (tbnid.get(tableName) != null) {
                tbnid.get(tableName).add(nid);
            } else {
                List<Long> nidList = new ArrayList<>();
                nidList.add(nid);
                tbnid.put(tableName, nidList);
            }
        }

        Map<String, Future<List<ObjectSinaUser>>> objectUserFuture = new HashMap<>();
        for (final Map.Entry<String, List<Long>> entry : tbnid.entrySet()) {
            final List<ObjectSinaUser> result = new ArrayList<>();
            // Built once per group from its size. The table name itself is substituted inside the
            // task.
            final String sql = UserDaoUtil.createMutiGetSql(QUERY_OBJECTUSER_BY_NIDS, entry.getValue().size());

            Future<List<ObjectSinaUser>> future = pool.submit(
                    new Callable<List<ObjectSinaUser>>() {
                        @Override
                        public List<ObjectSinaUser> call() throws Exception {
                            try {
                                // The JdbcTemplate is picked from the first nid of the group, so
                                // all nids sharing a table name are taken to live behind that same
                                // template.
                                policy.getJdbcTemplateById(entry.getValue().get(0)).query(sql.replace("$tableName$", entry.getKey()),
                                        entry.getValue().toArray(), new ResultSetExtractor() {
                                            @Override
                                            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                                                // Each row is mapped on its own and appended to
                                                // result. A bad row is logged and skipped without
                                                // stopping the rest of the table.
                                                while (rs.next()) {
                                                    try {
                                                        ObjectUser ouser = new ObjectUser();
                                                        ObjectSinaUser osu = null;

                                                        ouser.setNid(rs.getLong("nid"));
                                                        ouser.setLevel(rs.getInt("level"));
                                                        ouser.setType(rs.getInt("type"));
                                                        ouser.setNick(Util.htmlUnEscapeOnce(
                                                                new String(rs.getBytes("nick"), "UTF-8")));
                                                        ouser.setUnick(Util.htmlUnEscapeOnce(
                                                                new String(rs.getBytes("unick"), "UTF-8")));
                                                        ouser.setDomain(Util.htmlUnEscapeOnce(
                                                                new String(rs.getBytes("domain"), "UTF-8")));
                                                        ouser.setIconver(rs.getLong("iconver"));
                                                        ouser.setOwner_uid(rs.getLong("owner_uid"));
                                                        ouser.setCategory(rs.getLong("category"));
                                                        ouser.setPrivacy(rs.getLong("privacy"));
                                                        ouser.setSettings(new OUserExtSettings(new String(rs.getBytes("settings"), "UTF-8")));
                                                        ouser.setCreate_at(rs.getTimestamp("create_time"));
                                                        ouser.setOther(new OUserOther(new String(rs.getBytes("other"), "UTF-8")));
                                                        ouser.setExtra(new OUserExtra(new String(rs.getBytes("extra"), "UTF-8")));
                                                        ouser.setUpdate_time(rs.getTimestamp("update_time"));
                                                        try {
                                                            osu = UserDaoUtil.parseObjectSinaUser(ouser);
                                                            if (PullOnOffController.USE_COUNTER_SERVICE.get()) {
                                                                //获取用户计数信息
                                                                List<Integer> counts = nodeCounterService.getNodeCounters(osu.id);
                                                                if (counts != null && counts.size() >= 4) {
                                                                    osu.statuses_count = counts.get(0);
                                                                    osu.followers_count = counts.get(1);
                                                                    osu.friends_count = counts.get(2);
                                                                    osu.bi_followers_count = counts.get(3);
                                                                    if (counts.size() > 4) {
                                                                        osu.favourites_count = counts.get(4);
                                                                    }
                                                                }
                                                            } else {
                                                                ApiLogger.debug("[ObjectUserDaoImpl.extractToObjectSinaUser] ignore load counterService: " + osu.id);
                                                            }
                                                        } catch (Exception e) {
                                                            ApiLogger.error("get ObjectsinaUser error:" + e.getMessage());
                                                        }
                                                        // If the counter lookup throws, osu can be half
                                                        // filled, and it is still added. If parsing throws,
                                                        // osu is null and the row is skipped.
                                                        if (osu != null) {
                                                            result.add(osu);
                                                        }
                                                    } catch (Exception e) {
                                                        //ignore the row character encoding incorrect
                                                        ApiLogger.error("Could not load objectuser due to : " + e.getMessage());
                                                    }
                                                }
                                                return null;
                                            }
                                        });
                                if (result == null) {
                                    return null;
                                }
                                return result;
                            } catch (Exception e) {
                                // A failure of the whole table query is logged and turned into
                                // null, which the waiting loop drops. The ExecutionException catch
                                // below is reached only through a Throwable that is not an
                                // Exception.
                                ApiLogger.warn("getObjectSinaUser have exception:" + e);
                                return null;
                            }
                        }
                    });
            // Futures are keyed by table name, one per group built above.
            objectUserFuture.put(entry.getKey(), future);
        }

        Map<String, List<ObjectSinaUser>> tbOUser = new HashMap<>();
        for (Map.Entry<String, Future<List<ObjectSinaUser>>> entry : objectUserFuture.entrySet()) {
            try {
                // Each table gets 200 ms measured from when its wait starts, so the total wait can
                // grow with the number of tables. A table that times out is cancelled and left out
                // of the map. A task that failed inside returns null and is also left out.
                List<ObjectSinaUser> users = entry.getValue().get(200, TimeUnit.MILLISECONDS);
                if (users != null) {
                    tbOUser.put(entry.getKey(), users);
                }
            } catch (InterruptedException e) {
                ApiLogger.error("getObjectSinaUser error,", e);
            } catch (ExecutionException e) {
                ApiLogger.error("getObjectSinaUser error,", e);
            } catch (TimeoutException e) {
                // cancel(true) requests interruption of the worker thread running that table's
                // query.
                entry.getValue().cancel(true);
            }
        }
        CommonUtil.printTimeLog(start, 1000L, "daoget ObjectSinaUser :, cost time=", 256);
        // Once nids is non-empty the returned map is never null, though it may be empty.
        return tbOUser;
    }

    /**
     * 插入或更新objectuser表中的基本数据部分
     */
    private boolean writeObjectUserCnt(final String sql, final String tableName,
                                       final Map<ObjectUser.ObjectUserField, Object> diffMap,
                                       final Map<ObjectUser.ObjectUserField, Object> oldverMap,
                                       final List<ObjectUser.ObjectUserField> cntChangedFields,
                                       final long uid, final boolean update) {
        // Binds one value per changed field by column type: level and type as int, text and JSON
        // columns as UTF-8 bytes, ids and packed values as long, create_time as Timestamp. Values
        // in diffMap and oldverMap must be Integer, String, Long or Timestamp to match these
        // casts; a ClassCastException is caught by the generic handler and gives false. Returns
        // true when at least one row changed.
        boolean ret = false;
        try {
            ret = objectUserShardingPolicy_WRITE.getJdbcTemplateById(uid).update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    // JDBC parameter indexes start at 1. i advances once per field, keeping it in
                    // step with the markers in the SQL.
                    int i = 1;
                    for (ObjectUser.ObjectUserField ccf : cntChangedFields) {
                        if (ccf.equals(ObjectUser.ObjectUserField.level) || ccf.equals(ObjectUser.ObjectUserField.type)) {
                            ps.setInt(i, (Integer) diffMap.get(ccf));
                        } else if (ccf.equals(ObjectUser.ObjectUserField.nick) || ccf.equals(ObjectUser.ObjectUserField.unick)
                                || ccf.equals(ObjectUser.ObjectUserField.domain) || ccf.equals(ObjectUser.ObjectUserField.settings)
                                || ccf.equals(ObjectUser.ObjectUserField.other) || ccf.equals(ObjectUser.ObjectUserField.extra)) {
                            try {
                                // These columns need a String value. The other and extra JSON
                                // arrive already HTML-escaped from the callers.
                                ps.setBytes(i, ((String) diffMap.get(ccf)).getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                ApiLogger.error("UnsupportedEncodingException occurred when excuting \"" + sql +
                                        "\" while set [" + ccf.name() + "] to " + diffMap.get(ccf) + " for " + uid, e);
                            }
                        } else if (ccf.equals(ObjectUser.ObjectUserField.iconver) || ccf.equals(ObjectUser.ObjectUserField.privacy)
                                || ccf.equals(ObjectUser.ObjectUserField.nid) || ccf.equals(ObjectUser.ObjectUserField.owner_uid)
                                || ccf.equals(ObjectUser.ObjectUserField.category)) {
                            ps.setLong(i, (Long) diffMap.get(ccf));
                        } else if (ccf.equals(ObjectUser.ObjectUserField.create_time)) {
                            ps.setTimestamp(i, (Timestamp) diffMap.get(ccf));
                        }
                        i++;
                    }
                    // Only updates bind the nid and then the old values, in the same field order,
                    // for the ' and col=?' conditions after 'where nid = ?'.
                    if (update) {
                        ps.setLong(i, uid);
                        i++;
                        for (ObjectUser.ObjectUserField ccf : cntChangedFields) {
                            if (ccf.equals(ObjectUser.ObjectUserField.level) || ccf.equals(ObjectUser.ObjectUserField.type)) {
                                ps.setInt(i, (Integer) oldverMap.get(ccf));
                            } else if (ccf.equals(ObjectUser.ObjectUserField.nick) || ccf.equals(ObjectUser.ObjectUserField.unick)
                                    || ccf.equals(ObjectUser.ObjectUserField.domain) || ccf.equals(ObjectUser.ObjectUserField.settings)
                                    || ccf.equals(ObjectUser.ObjectUserField.other) || ccf.equals(ObjectUser.ObjectUserField.extra)) {
                                try {
                                    ps.setBytes(i, ((String) oldverMap.get(ccf)).getBytes("UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    ApiLogger.error("UnsupportedEncodingException occurred when excuting \"" + sql +
                                            "\" while set [" + ccf.name() + "] to " + oldverMap.get(ccf) + " for " + uid, e);
                                }
                            } else if (ccf.equals(ObjectUser.ObjectUserField.iconver) || ccf.equals(ObjectUser.ObjectUserField.privacy)
                                    || ccf.equals(ObjectUser.ObjectUserField.nid) || ccf.equals(ObjectUser.ObjectUserField.owner_uid)
                                    || ccf.equals(ObjectUser.ObjectUserField.category)) {
                                ps.setLong(i, (Long) oldverMap.get(ccf));
                            } else if (ccf.equals(ObjectUser.ObjectUserField.create_time)) {
                                ps.setTimestamp(i, (Timestamp) oldverMap.get(ccf));
                            }
                            i++;
                        }
                    }
                    ApiLogger.debug(ps);
                }
            }) > 0;
        } catch (DataIntegrityViolationException e) {
            // A DataIntegrityViolationException, such as a duplicate key on insert, is logged as a
            // conflict and gives false instead of propagating.
            ApiLogger.warn(new StringBuilder().append("[UPDATE OR INSERT FAILED DUE TO CONFLICT] ")
                    .append(tableName).append(" ").append(uid).append(" , ").append(" sql")
                    .append(sql).append(e.getMessage()).toString());
        } catch (Exception e) {
            // Every other exception, including one thrown inside setValues, is logged with the
            // statement and also gives false.
            ApiLogger.error("Error when insert or update " + tableName + " sql " + sql, e);
        }

        return ret;
    }

    /**
     * 在objectuser_idx表中检测重复昵称和二级域名
     */
    private void checkDuplicateForObjectIndex(final ModifiedObjectUser mouser, final long nid)
            throws UserException {
        // There is nothing to check when no user fields are supplied. Nick is checked before
        // domain, and a nick conflict throws at once, so the shared flag is still false when the
        // domain query starts.
        if (mouser == null) {
            return;
        }
        final AtomicBoolean duplicated = new AtomicBoolean(false);
        if (StringUtils.isNotBlank(mouser.getNick())) {
            // As a side effect, unick is recomputed from the nick (converted with
            // TargetType.simplify, then lowercased) and stored on mouser. The later index insert
            // or update reads it, so this check must run before them.
            mouser.setUnick(SimTraConvertUtil.conver(mouser.getNick(), SimTraConvertUtil.TargetType.simplify).toLowerCase());
            //检查昵称冲突unick=? and nid != ?
            jdbcTemplateObjectUserIdx_WRITE.query(GET_NID_BY_NICK, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    try {
                        // The unick is matched as raw UTF-8 bytes, the same encoding
                        // writeObjectUserIdx uses when storing it.
                        ps.setBytes(1, mouser.getUnick().getBytes("UTF-8"));
                        ps.setLong(2, nid);
                    } catch (UnsupportedEncodingException e) {
                        throw new SQLException("UnsupportedEncodingException", e);
                    }
                }
            }, new RowMapper() {
                @Override
                public Object mapRow(ResultSet rs, int i) throws SQLException {
                    // Any returned row means another nid already holds this unick; the row content
                    // itself is not needed.
                    duplicated.compareAndSet(false, true);
                    return null;
                }
            });

            if (duplicated.get()) {
                // Thrown before any write, so a conflicting nick leaves both tables unchanged.
                throw new UserException(UserExcepFactor.E_DUPLICATED_NICK);
            }
        }

        if (StringUtils.isNotBlank(mouser.getDomain())) {
            //检查domain冲突domain=? and nid != ?
            jdbcTemplateObjectUserIdx_WRITE.query(GET_NID_BY_DOMAIN, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    try {
                        // The domain is lowercased for the lookup, and writeObjectUserIdx
                        // lowercases it when storing, so domains compare without case. 'MyPage' is
                        // looked up and stored as 'mypage'.
                        ps.setBytes(1, mouser.getDomain().toLowerCase().getBytes("UTF-8"));
                        ps.setLong(2, nid);
                    } catch (UnsupportedEncodingException e) {
                        throw new SQLException("UnsupportedEncodingException", e);
                    }
                }
            }, new RowMapper() {
                @Override
                public Object mapRow(ResultSet rs, int i) throws SQLException {
                    duplicated.compareAndSet(false, true);
                    return null;
                }
            });

            if (duplicated.get()) {
                throw new UserException(UserExcepFactor.E_DUPLICATED_DOMAIN);
            }
        }
    }

    /**
     * 插入objectuser_idx记录
     */
    private boolean insertObjectUserIdx(ModifiedObjectUser mouser, long nid) {
        // A null mouser means no index fields were supplied and counts as success. Otherwise a row
        // is inserted with nid and whichever of unick and domain are non-null. For a nid with only
        // a domain this gives 'insert into objectuser_idx.objectuser_idx (nid,domain) values
        // (?,?)'.
        if (mouser == null) {
            return true;
        }
        StringBuilder idx_key = new StringBuilder();
        StringBuilder idx_value = new StringBuilder();
        // idxValues holds the bind values in column order. writeObjectUserIdx binds each one by
        // its runtime type, String or Long.
        final List<Object> idxValues = new ArrayList<>();

        idx_key.append(ObjectUser.ObjectUserField.nid.name() + ",");
        idx_value.append("?,");
        idxValues.add(nid);

        // A non-null but blank string still gets a column here and is stored as NULL by
        // writeObjectUserIdx.
        if (mouser.getUnick() != null) {
            idx_key.append(ObjectUser.ObjectUserField.unick.name() + ",");
            idx_value.append("?,");
            idxValues.add(mouser.getUnick());
        }
        if (mouser.getDomain() != null) {
            idx_key.append(ObjectUser.ObjectUserField.domain.name() + ",");
            idx_value.append("?,");
            idxValues.add(mouser.getDomain());
        }
        if (idx_key.length() > 0 && idx_key.lastIndexOf(",") == idx_key.length() - 1) {
            idx_key.deleteCharAt(idx_key.lastIndexOf(","));
        }
        if (idx_value.length() > 0 && idx_value.lastIndexOf(",") == idx_value.length() - 1) {
            idx_value.deleteCharAt(idx_value.lastIndexOf(","));
        }

        String sql = INSERT_TEMPLATE.replace("$tableName$",
                "objectuser_idx.objectuser_idx")
                .replace("$param$", idx_key.toString())
                .replace("$value$", idx_value.toString());

        ApiLogger.debug("InsertObjectIdx:" + sql);
        // With update=false no trailing nid is bound.
        return writeObjectUserIdx(sql, idxValues, nid, false);
    }

    /**
     * 更新objectuser_idx记录
     */
    private boolean updateObjectUserIdx(ModifiedObjectUser mouser, long nid) {
        // Acts as update-or-insert on the index row. A null mouser or no index fields counts as
        // success; otherwise the update runs, and if it changes no row an insert is tried.
        if (mouser == null) {
            return true;
        }
        StringBuilder idx_sb = new StringBuilder();
        final List<Object> idxValues = new ArrayList<>();

        // nid is not in the SET list; it is bound last, for the 'where nid = ?' of the template.
        if (mouser.getUnick() != null) {
            idx_sb.append(ObjectUser.ObjectUserField.unick.name()).append("=?,");
            idxValues.add(mouser.getUnick());
        }
        if (mouser.getDomain() != null) {
            idx_sb.append(ObjectUser.ObjectUserField.domain.name()).append("=?,");
            idxValues.add(mouser.getDomain());
        }
        if (idx_sb.length() > 0 && idx_sb.lastIndexOf(",") == idx_sb.length() - 1) {
            idx_sb.deleteCharAt(idx_sb.lastIndexOf(","));
        }
        if (CollectionUtils.isEmpty(idxValues)) {
            ApiLogger.debug("[updateUserObjectIdx]no index field changed to update for " + nid);
            return true;
        }

        String sql = UPDATE_OBJECTUSER
                .replace("$tableName$", "objectuser_idx.objectuser_idx")
                .replace("$SETFIELDS$", idx_sb.toString());

        ApiLogger.debug("UpdateObjectIdx:" + sql);
        // When the update changes no row or returns false, the insert is attempted, and the result
        // is true if either succeeds.
        return writeObjectUserIdx(sql, idxValues, nid, true) || insertObjectUserIdx(mouser, nid);
    }


    /**
     * 写入objectuser_idx表
     */
    private boolean writeObjectUserIdx(final String sql, final List<Object> idxValues,
                                       final long nid, final boolean update) {
        // Binds each value by type: blank strings become VARBINARY NULL, other strings are
        // lowercased and sent as UTF-8 bytes, and Long values are bound as longs. The nid is
        // appended last only for updates. Returns true when at least one row changed.
        boolean ret = false;
        try {
            ApiLogger.debug("ObjectUserIdxWrite:" + sql);
            ret = jdbcTemplateObjectUserIdx_WRITE.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    int i = 1;
                    for (Object val : idxValues) {
                        if (val instanceof String) {
                            String strVal = (String) val;
                            if (StringUtils.isBlank(strVal)) {
                                // Blank values go in as SQL NULL rather than as empty bytes.
                                ps.setNull(i, Types.VARBINARY);
                            } else {
                                try {
                                    //增加小写处理
                                    ps.setBytes(i, strVal.toLowerCase().getBytes("UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    ApiLogger.error("UnsupportedEncodingException occurred when excuting \"" + sql +
                                            "\" while set [" + i + "] to " + val + " for " + nid, e);
                                }
                            }
                        } else if (val instanceof Long) {
                            ps.setLong(i, (Long) val);
                        }
                        i++;
                    }
                    if (update) {
                        // The single ? in 'where nid = ?' comes after all SET values.
                        ps.setLong(i, nid);
                    }
                }
            }) > 0;
        } catch (DataIntegrityViolationException e) {
            ApiLogger.warn(new StringBuilder().append("[UPDATE OR INSERT FAILED DUE TO CONFLICT] ")
                    .append("objectuser_idx ").append(nid).append(" , ")
                    .append("sql ").append(sql).append(e.getMessage()).toString());
            // A conflict, such as a duplicate key in the index, is reported as false rather than
            // as an exception.
            ret = false;
        } catch (Exception e) {
            ApiLogger.error("Error when update objectuser_idx sql " + sql, e);
        }

        return ret;
    }

    /**
     * These getters and setters are the injection points. Both sharding policies, the index
     * template and, when counters are on, the counter service must be set before the DAO methods
     * run.
     */
    public ShardingPolicy getObjectUserShardingPolicy_WRITE() {
        return objectUserShardingPolicy_WRITE;
    }

    public void setObjectUserShardingPolicy_WRITE(ShardingPolicy objectUserShardingPolicy_WRITE) {
        this.objectUserShardingPolicy_WRITE = objectUserShardingPolicy_WRITE;
    }

    public ShardingPolicy getObjectUserShardingPolicy_READ() {
        return objectUserShardingPolicy_READ;
    }

    public void setObjectUserShardingPolicy_READ(ShardingPolicy objectUserShardingPolicy_READ) {
        this.objectUserShardingPolicy_READ = objectUserShardingPolicy_READ;
    }

    public JdbcTemplate getJdbcTemplateObjectUserIdx_WRITE() {
        return jdbcTemplateObjectUserIdx_WRITE;
    }

    public void setJdbcTemplateObjectUserIdx_WRITE(JdbcTemplate jdbcTemplateObjectUserIdx_WRITE) {
        this.jdbcTemplateObjectUserIdx_WRITE = jdbcTemplateObjectUserIdx_WRITE;
    }

    public NodeCounterService getNodeCounterService() {
        return nodeCounterService;
    }

    public void setNodeCounterService(NodeCounterService nodeCounterService) {
        this.nodeCounterService = nodeCounterService;
    }

    /**
     * Reads only the nid and other columns from the read-side shard, and lets
     * UserDaoUtil.setOUserExt fill the result from the parsed other JSON. The holder is returned
     * even when no row matches or mapping throws, so absence is not signalled by null.
     */
    @Override
    public OUserExt getOUserExt(long nid) {
        String tableName = objectUserShardingPolicy_READ.getTableNameByNid(nid);
        final OUserExt rst = new OUserExt();

        objectUserShardingPolicy_READ.getJdbcTemplateById(nid)
                .query(QUERY_OUSER_EXT_BY_NID.replace("$tableName$", tableName),
                        new Object[]{nid}, new RowMapper() {
                    @Override
                    public Object mapRow(ResultSet rs, int i) throws SQLException {
                        try {
                            rst.setNid(rs.getLong("nid"));
                            String otherStr = new String(rs.getBytes("other"), "UTF-8");
                            OUserOther other = new OUserOther(otherStr);

                            UserDaoUtil.setOUserExt(nid, rst, other);
                        } catch (Exception e) {
                            ApiLogger.error("Could not load OUserExt " + nid + " due to : " + e.getMessage());
                        }
                        // The holder is filled through side effects, so the mapper's return value
                        // is not used.
                        return null;
                    }
                });
        return rst;
    }

    /**
     * Manager links are sharded by manager_uid, not by nid: both the table and the JdbcTemplate
     * come from manager_uid. The table name uses the READ policy's naming while the statement runs
     * on the WRITE policy's template, so both policies must map a uid alike. Returns true for
     * exactly one inserted row, false for a duplicate insert as judged by
     * UserDaoUtil.isDuplicateInsert, and rethrows any other data-access error.
     */
    @Override
    public boolean insertObjectManager(final long nid, final long manager_uid, final long privilege) {
        final String sql = INSERT_OBJECT_MANAGER.replace("$tableName$",
                getTableName(manager_uid));
        try {
            boolean result = objectUserShardingPolicy_WRITE.getJdbcTemplateById(manager_uid).update(new PreparedStatementCreator() {
                @Override
                public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
                    PreparedStatement ps = conn.prepareStatement(sql);
                    ps.setLong(1, manager_uid);
                    ps.setLong(2, nid);
                    ps.setLong(3, privilege);
                    return ps;
                }
            }) == 1;
            return result;
        } catch (DataAccessException e) {
            if (UserDaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate insert nid and manager"));
                return false;
            } else {
                throw e;
            }
        }
    }


    /**
     * Lists every nid linked to the manager from the read-side shard. Returns an empty list, not
     * null, when there are none.
     */
    @Override
    public List<Long> getObjectByUid(final long manager_uid) {
        final List<Long> nidsList = new ArrayList<>();

        String sql = GET_NID_BY_MANAGERUID.replace("$tableName$",
                getTableName(manager_uid));
        objectUserShardingPolicy_READ.getJdbcTemplateById(manager_uid).query(sql,
                new Object[]{manager_uid}, new ResultSetExtractor() {
                    @Override
                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                        while (rs.next()) {
                            long nid = rs.getLong("nid");
                            nidsList.add(nid);
                        }
                        return null;
                    }
                });
        return nidsList;
    }

    /**
     * Returns true only when exactly one row was removed, so a missing link gives false.
     */
    @Override
    public boolean deleteObjectManager(final long nid, long manager_uid) {
        String sql = DEL_MANAGERUID_BY_NID.replace("$tableName$",
                getTableName(manager_uid));
        return objectUserShardingPolicy_WRITE.getJdbcTemplateById(manager_uid).
                update(sql, new Object[]{manager_uid, nid}) == 1;
    }

    /**
     * Builds '<db>.object_manager_<suffix>' from the READ policy. A database name 'db3' and suffix
     * '12' give 'db3.object_manager_12'.
     */
    public String getTableName(long uid) {
        return objectUserShardingPolicy_READ.getDBName(uid) + ".object_manager_" + objectUserShardingPolicy_READ.getTableSuffix(uid);
    }

    /**
     * 构造category字段
     */
    private Long getCategory(ModifiedObjectUser ouser, Long nid) {
        // Packs three category parts into one long as part1 * 1000000 + part2 * 1000 + part3. It
        // starts from the stored value and overrides only the parts the user set, then stores the
        // result on ouser. A stored 12003004 splits into 12, 3 and 4; setting category2 to 7 gives
        // 12 * 1000000 + 7 * 1000 + 4 = 12007004.
        if (ouser == null) {
            return null;
        }

        // The second argument carries the stored packed category. Inserts pass 0, so all three
        // parts start at 0.
        long category_old = nid == null ? 9000000000000000000L : nid.longValue();
        int category1 = (int) (category_old / 1000000L);
        // Parts two and three each take three decimal digits, so each is kept in the range 0 to
        // 999 by the modulo steps.
        int category2 = (int) ((category_old % 1000000L) / 1000L);
        int category3 = (int) ((category_old % 1000L));

        if (ouser.getCategory1() != null) {
            category1 = ouser.getCategory1();
        }
        if (ouser.getCategory2() != null) {
            category2 = ouser.getCategory2();
        }
        if (ouser.getCategory3() != null) {
            category3 = ouser.getCategory3();
        }

        long category = category1 * 1000000 + category2 * 1000 + category3;
        ouser.setCategory(category);
        return category;
    }
}
