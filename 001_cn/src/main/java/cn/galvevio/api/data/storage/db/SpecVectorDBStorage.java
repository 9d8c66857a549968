/*
 * Loads per-uid double-longitude vectors from the database through VectorDBHelper for keys ending
 * in .dlvl or .dvl, and never writes. get loads one uid's timeline capped at MAX_SPEC_VECTOR_SIZE.
 * getMulti either loops over the uids one at a time or, when the shared async switch is open,
 * hands the whole uid array to the helper in one call. Both batch paths key results as uid plus
 * the first key's suffix.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.db.helper.VectorDBHelper;
import cn.norvanor.memcached.CasValue;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * double维vectorItem的db存储 直接访问db，不做并发竞争保护
 * 支持异步或同步获取multiVector
 */
public class SpecVectorDBStorage extends StorageAble<DoubleLongitudeVectorItem> {
    /**
     * Shared by the single and batch paths; it must be set through setVectorDBHelper before any
     * read.
     */
    private VectorDBHelper vectorDBHelper;
    //异步开关
    private static SwitcherManager switcherManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
    /**
     * Registered once per class load with default false, so the one-by-one path runs until the
     * switch is opened at runtime; being static, it governs every instance.
     */
    private static final Switcher multiTimelineAsyncSwitcher = switcherManager.registerSwitcher("feature.status.dbdlvector.async", false);
    @Override
    public DoubleLongitudeVectorItem get(String key) {
        if (ApiLogger.isDebugEnabled()){
            ApiLogger.debug(new StringBuilder(32).append("Load DlVector from db, key=").append(key));
        }

        String sqlKey = getSqlKey(key);
        // A zero uid is logged as a warning and returned as a miss instead of querying.
        if ("0".equals(sqlKey)) {
            ApiLogger.warn(new StringBuilder(64).append("Warn: doubleDimVector sql key is zero:").append(key));
            return null;
        }
        // 只支持.dlvl和.dvl后缀的key
        if(key.endsWith(".dlvl") || key.endsWith(".dvl")){
            int loadCount = Constants.MAX_SPEC_VECTOR_SIZE;
            // The false flag differs from TailSpecVectorDBStorage, which passes true with
            // MAX_TAIL_VECTOR_SIZE for .tdvsl keys.
            return vectorDBHelper.getUserSpecTimeline(sqlKey, loadCount, false);
        }
        throw new IllegalArgumentException(new StringBuilder(32).append("Error: in SpecVectorDBStorage, unknow key:")
                .append(key).toString());
    }

    @Override
    public CasValue<DoubleLongitudeVectorItem> getCas(String key) {
        return null; // 不使用cas,无实现
    }

    @Override
    public Map<String, DoubleLongitudeVectorItem> getMulti(String[] keys) {
        if (ApiLogger.isDebugEnabled()){
            ApiLogger.debug(new StringBuilder(128).append("Load dlvectors frm db, keys=").append(Arrays.asList(keys)));
        }
        try {
            String[] sqlKeys = getSqlKeys(keys);
            String keySuffix = getKeySuffix(keys[0]);
            // count feeds only the one-by-one path; the async call takes no count argument.
            int count = Constants.MAX_RETURN_COUNT;

            // 原始key
            if (keys[0].endsWith(".dlvl") || keys[0].endsWith(".dvl")) {
                if(multiTimelineAsyncSwitcher.isOpen()){
                    return getMultiStatusIdFlagsAsync(sqlKeys, count,keySuffix);
                }else{
                    return getMultiStatusIdFlags(sqlKeys, count,keySuffix);
                }
            }
            // Thrown inside the try, so the catch below logs it and getMulti returns null. An
            // unsupported suffix in a batch therefore ends as null, while get throws for the same
            // key.
            throw new IllegalArgumentException("Error: unsupport type for get vectorItem, keys=" + Arrays.asList(keys));
        } catch (Exception e) {
            // Any failure, including one in getSqlKeys or the async helper call, turns the whole
            // batch into null rather than a partial map.
            ApiLogger.error(new StringBuffer(64).append("Error: when load vector, keys=").append(Arrays.toString(keys)), e);
            return null;
        }
    }

    @Override
    public boolean set(String key, DoubleLongitudeVectorItem value) {
        return true; // 目前不保存到db中
    }

    @Override
    public boolean set(String key, DoubleLongitudeVectorItem value, Date expdate) {
        return true; // 目前不保存到db中
    }

    @Override
    public boolean setCas(String key, CasValue<DoubleLongitudeVectorItem> value) {
        return true; // 目前不保存到db中
    }

    @Override
    public boolean setCas(String key, CasValue<DoubleLongitudeVectorItem> value, Date expdate) {
        return true; // 目前不保存到db中
    }

    @Override
    public boolean delete(String key) {
        return true; // 不支持删除cache
    }

    public void setVectorDBHelper(VectorDBHelper vectorDBHelper) {
        this.vectorDBHelper = vectorDBHelper;
    }

    private Map<String, DoubleLongitudeVectorItem> getMultiStatusIdFlags(String[] uids, int count,
            String keySuffix) {
        ApiLogger.info("SpecVectorDbStorage getMulti from db, uids:"+ Arrays.toString(uids));
        Map<String, DoubleLongitudeVectorItem> idFlags = new HashMap<String, DoubleLongitudeVectorItem>();
        for (String uid : uids) {
            try {
                // A uid that throws is logged and left out, so one bad uid costs only its own
                // entry; a null vector from the helper is still stored under its key.
                idFlags.put(uid+keySuffix, vectorDBHelper.getUserSpecTimeline(uid, count, false));
            } catch (Exception e) {
                ApiLogger.error(new StringBuilder(64).append("Error: in getMultiStatusIdFlags, uid=").append(uid), e);
            }
        }
        return idFlags;
    }
    /**
     * 并行查询
     */
    private Map<String, DoubleLongitudeVectorItem> getMultiStatusIdFlagsAsync(String[] uids, int count,
        String keySuffix){
        // Converts the uid strings to longs and lets getMultiDlVector fetch them together. The
        // returned Long keys are turned back into strings plus the suffix, so only uids the helper
        // returned appear.
        long[] longUids = ArrayUtil.toRawLongArr(uids);
        Map<Long, DoubleLongitudeVectorItem> vectorMap = vectorDBHelper.getMultiDlVector(longUids);
        Map<String, DoubleLongitudeVectorItem> resultMap = new HashMap<String, DoubleLongitudeVectorItem>();
        Set<Map.Entry<Long, DoubleLongitudeVectorItem>> entrySet = vectorMap.entrySet();
        for (Map.Entry<Long, DoubleLongitudeVectorItem> entry : entrySet) {
            resultMap.put(entry.getKey() + keySuffix, entry.getValue());
        }
        return resultMap;
    }

}
