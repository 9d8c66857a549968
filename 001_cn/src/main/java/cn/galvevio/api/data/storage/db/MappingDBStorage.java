/*
 * Resolves mapping keys from the database and never writes them. The suffix of each key picks the
 * lookup: status or comment id to mid, mid to id, id to author uid, heat-factor values, state, or
 * post source id. The part returned by getSqlKey is the id passed to that lookup. Status lookups
 * go through statusShardDao or feedStorageService, and comment lookups go through commentShardDao,
 * so all three must be injected through their setters before any read. Batch reads choose their
 * lookup from the first key's suffix alone and key each result as sql key plus that suffix.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.CommentShardDao;
import cn.galvevio.api.data.dao.StatusShardDao;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.status.service.FeedStorageService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据原始api的key的后缀，从db查询mapping类型key的数据，该类只用来提供该类型key的数据的查询。
 */
public class MappingDBStorage extends StorageAble<String> {
    /**
     * Used for mid-to-id, heat-factor and state lookups and for batch id-to-mid; single id-to-mid,
     * uid and post-source lookups go through feedStorageService instead.
     */
    private StatusShardDao statusShardDao;
    /**
     * Every comment-side lookup (.mi2mc, .mm2ic, .mi2uc, .mi2fvc) goes through this DAO.
     */
    private CommentShardDao commentShardDao;
    private FeedStorageService feedStorageService;

    @Override
    public String get(String key) {
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load mapping frm db, key=").append(key));
        }

        String sqlKey = getSqlKey(key);
        // The trim applies only to this check; the lookups receive the untrimmed sql key. A zero
        // id is logged and returned as a miss without reaching the database.
        if ("0".equals(sqlKey.trim())) {
            ApiLogger.info(new StringBuilder(32).append("Warn: Mapping sql key is zero:").append(key));
            return null;
        }

        // 按key的后缀分支
        if (key.endsWith(".mi2ms")) {
            return getStatusMidById(sqlKey);

        } else if (key.endsWith(".mm2is")) {
            return getStatusIdByMid(sqlKey);
        } else if (key.endsWith(".mi2us")) {
            return getStatusUidById(sqlKey);
        } else if (key.endsWith(".mi2mc")) {
            return getCmtMidById(sqlKey);

        } else if (key.endsWith(".mm2ic")) {
            return getCmtIdByMid(sqlKey);
        } else if (key.endsWith(".mi2uc")) {
            return getCmtUidById(sqlKey);
        }else if (key.endsWith(".mi2si")) {
            // Unlike most other branches, ".mi2si" looks up the whole status to read its post
            // source id.
            return getStatusPostSourceId(Util.convertLong(sqlKey));
        }
        //微博热度因子
        else if (key.endsWith(".mi2fv")) {
            // Parsed with Long.parseLong, so a non-numeric sql key throws NumberFormatException
            // here, whereas the other id branches convert through Util.convertLong.
            long id =  Long.parseLong(sqlKey);
            return statusShardDao.getFeatureById(id);
        }
        else if (key.endsWith(".mi2fvc") || key.endsWith(".mi2ste")) {
            // These suffixes are served by the batch DAO methods, so the key runs through getMulti
            // as a one-element batch. Its entry is read back under sqlKey + getKeySuffix(key), the
            // same form getMulti uses for its map keys; an absent entry yields null.
            Map<String, String> values = getMulti(new String[] { key });
            return values.get(sqlKey + getKeySuffix(key));
        }

        // 不支持其他类型
        throw new IllegalArgumentException("Error: unknown key:" + key);
    }

    @Override
    public Map<String, String> getMulti(String[] keys) {

        // null保护
        if (keys == null || keys.length == 0) {
            // This is the shared immutable empty map, so callers must not add to the result on
            // this path; the other paths return maps built by the DAOs or the loops below.
            return Collections.emptyMap();
        }
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(128).append("Load mappings frm db, keys.len=").append(keys.length).append(", keys[0]").append(keys[0]));
        }

        // Every key is converted, but only keys[0] decides the suffix and the branch, so a mixed
        // batch is looked up as if all keys had the first key's type.
        String[] sqlKeys = getSqlKeys(keys);
        String keySuffix = getKeySuffix(keys[0]);
        // 按第一个key的后缀分支
        if (keys[0].endsWith(".mi2ms")) {
            return getStatusMidsByIds(sqlKeys, keySuffix);
        } else if (keys[0].endsWith(".mm2is")) {
            return getStatusIdsByMids(sqlKeys, keySuffix);
        } else if (keys[0].endsWith(".mi2us")) {
            return getStatusUidByIds(sqlKeys, keySuffix);
        } else if (keys[0].endsWith(".mi2mc")) {
            return getCmtMidsByIds(sqlKeys, keySuffix);

        } else if (keys[0].endsWith(".mm2ic")) {
            return getCmtIdsByMids(sqlKeys, keySuffix);
        } else if (keys[0].endsWith(".mi2uc")) {
            return getCmtUidByIds(sqlKeys, keySuffix);

        } else if (keys[0].endsWith(".mi2fv")) {
            //微博热度因子
            return statusShardDao.getFeatureValuesByMblogIds(sqlKeys,keySuffix);
        }
        else if (keys[0].endsWith(".mi2fvc")) {
            //评论热度因子
            return commentShardDao.getFeatureValuesByCommentIds(sqlKeys, keySuffix);
        }
        else if (keys[0].endsWith(".mi2ste")) {
            //微博状态
            return statusShardDao.getStateFromIds(sqlKeys, keySuffix);
        }
        else if (keys[0].endsWith(".mi2si")) {
            // Statuses are looked up one at a time, and statuses not found are left out, so the
            // map may hold fewer entries than there were keys.
            Map<String, String> results = new HashMap<String, String>();
            for (String sqlKey : sqlKeys) {
                String sourceId = getStatusPostSourceId(Util.convertLong(sqlKey));
                if (sourceId != null) {
                    results.put(sqlKey + keySuffix, sourceId);
                }
            }
            return results;
        }
         // A suffix not matched above fails the whole batch rather than
         // skipping keys.
         throw new IllegalArgumentException("Error: unknown types:" + Arrays.asList(keys));
    }

    @Override
    public boolean set(String key, String value, Date expdate) {
        return true; // 不保存到db
    }

    @Override
    public boolean set(String key, String value) {
        return true; // 不保存到db
    }

    @Override
    public boolean delete(String key) {
        return true; // 不做删除动作
    }

    @Override
    public CasValue<String> getCas(String key) {
        // CAS reads always get null here, so they behave as a miss.
        return null;
    }

    @Override
    public boolean setCas(String key, CasValue<String> value) {
        return true; // 不保存到db
    }

    @Override
    public boolean setCas(String key, CasValue<String> value, Date expdate) {
        return true; // 不保存到db
    }

    public void setStatusShardDao(StatusShardDao statusShardDao) {
        this.statusShardDao = statusShardDao;
    }

    public void setFeedStorageService(FeedStorageService feedStorageService) {
        this.feedStorageService = feedStorageService;
    }

    public void setCommentShardDao(CommentShardDao commentShardDao) {
        this.commentShardDao = commentShardDao;
    }

    private String getStatusIdByMid(String midStr) {
        return statusShardDao.getIdByMid(midStr);
    }

    /**
     * Single id-to-mid goes through feedStorageService, while the batch form uses
     * statusShardDao.getMidsByIds.
     */
    private String getStatusMidById(String idStr) {
        long id = Util.convertLong(idStr);
        return feedStorageService.getMidById(id);
    }

    private String getStatusUidById(String idStr) {
        long id = Util.convertLong(idStr);
        // Loads the full raw status just to read uid_db; an absent status gives null, which get
        // passes back as a miss.
        Status status =  feedStorageService.getRawStatus(id, false);
        if(status != null){
            return String.valueOf(status.uid_db);
        }
        return null;
    }

    /**
     * Repeats getMulti's empty guard but returns a fresh mutable empty map.
     */
    private Map<String, String> getStatusIdsByMids(String[] mids, String keySuffix) {
        if (mids == null || mids.length == 0) {
            return new HashMap<String, String>(0);
        }
        return statusShardDao.getIdsByMids(mids, keySuffix);
    }

    private Map<String, String> getStatusMidsByIds(String[] ids, String keySuffix) {
        if (ids == null || ids.length == 0) {
            return new HashMap<String, String>(0);
        }
        return statusShardDao.getMidsByIds(ApiUtil.toRawLongArr(ids), keySuffix);
    }

    private Map<String, String> getStatusUidByIds(String[] ids, String keySuffix) {
        if (ids == null || ids.length == 0) {
            return new HashMap<String, String>(0);
        }
        // Results are keyed by the id each returned status carries plus the suffix, so ids with no
        // status are absent rather than mapped to null.
        long[] idsLong = ApiUtil.toRawLongArr(ids);
        List<cn.galvevio.api.Status> statuses =  feedStorageService.getRawStatuses(idsLong);

        Map<String,String> results = new HashMap<String,String>();
        for(cn.galvevio.api.Status status:statuses){
            results.put(status.id +keySuffix,String.valueOf(status.uid_db));
        }
        return results;
    }

    private String getCmtIdByMid(String midStr) {
        return commentShardDao.getIdByMid(midStr);
    }

    private String getCmtMidById(String idStr) {
        long id = Util.convertLong(idStr);
        return commentShardDao.getMidById(id);
    }

    private String getCmtUidById(String idStr) {
        long id = Util.convertLong(idStr);
        // Same pattern as getStatusUidById, reading the comment's uid_db.
        Comment comment =  commentShardDao.getRawComment(id, false);
        if(comment != null){
            return String.valueOf(comment.uid_db);
        }
        return null;
    }

    private Map<String, String> getCmtIdsByMids(String[] mids, String keySuffix) {
        if (mids == null || mids.length == 0) {
            return new HashMap<String, String>(0);
        }
        return commentShardDao.getIdsByMids(mids, keySuffix);
    }

    private Map<String, String> getCmtMidsByIds(String[] ids, String keySuffix) {
        if (ids == null || ids.length == 0) {
            return new HashMap<String, String>(0);
        }
        return commentShardDao.getMidsByIds(ApiUtil.toRawLongArr(ids), keySuffix);
    }

    private Map<String, String> getCmtUidByIds(String[] ids, String keySuffix) {

        if (ids == null || ids.length == 0) {
            return new HashMap<String, String>(0);
        }

        long[] idsLong = ApiUtil.toRawLongArr(ids);
        // Keyed by each returned comment's id plus the suffix, so comments not found leave no
        // entry.
        List<Comment> comments =  commentShardDao.getRawComments(idsLong);

        Map<String,String> results = new HashMap<String,String>();
        for(Comment comment:comments){
            results.put(comment.id +keySuffix,String.valueOf(comment.uid_db));
        }
        return results;
    }

    private String getStatusPostSourceId(long id) {
        Status status =  feedStorageService.getRawStatus(id, false);
        if(status != null){
            // Returns the post source id as a string, or null when no status exists for the id.
            return String.valueOf(status.postSource.id);
        }
        return null;
    }
}
