/*
 * Stores and reads long post bodies keyed by mid. Each body is wrapped in a LongTextContent,
 * encoded to protobuf bytes, and written to a DAO-backed database and a byte cache. Writes go to
 * the db first, and the cache is touched only after db success: synchronously, on a background
 * pool, with retries, or not at all, depending on the method. Reads go through the storage proxy,
 * straight to the cache, or straight to the DAO. Each public method except getOneSliceContent
 * checks the mid, times itself on the shared useTime monitor, and records a per-resource fail
 * statistic through failLog.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.ContentSliceDao;
import cn.galvevio.api.data.model.LongTextContent;
import cn.galvevio.api.data.model.LongTextContentPBUtil;
import cn.galvevio.api.data.model.SliceContent;
import cn.galvevio.api.data.service.ContentSliceStorageService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageAble.Type;
import cn.galvevio.api.data.storage.StorageProxy;

import com.weibo.api.annotations.Profile;
import com.weibo.api.commons.profile.ProfileType;
import com.weibo.api.commons.profile.ProfileUtil;
import com.weibo.api.data.status.util.StatusLongTextContentLogUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 微博正文服务，后端用mc和db存储微博的内容,只对应服务的超长的微博正文
 */
public class ContentSliceStorageServiceImpl implements ContentSliceStorageService{
    /**
     * Read path used by getContent, getContentNotSetBack and getMultiContent; unlike the other two
     * stores it has package access, and all three are filled only by the setters at the bottom.
     */
    StorageProxy<byte[]> contentSliceProxy;
    /**
     * Database store behind every db save, update and delete, and the only source for
     * getOneSliceContent.
     */
    private ContentSliceDao contentSliceDao;
    /**
     * Byte cache written after db writes and read directly by getContentOnlyCache; keys always
     * come from StorageAble.getCacheKey with Type.content_slice_pb, so writes and reads address
     * the same entry.
     */
    private StorageAble<byte[]> contentSliceCache;
    /**
     * Static, so timings from every instance go to one monitor; each timed method pairs
     * useTime.start with useTime.end in a finally block so the timer closes even on exceptions.
     */
    private static UseTimeStasticsMonitor useTime = new UseTimeStasticsMonitor("ContentSliceStorageRPCServiceImpl");
    /**
     * Nothing here changes this flag, so every useTime call receives false.
     */
    private boolean debug = false;
    private final int debugLimitTime = 20;
    /**
     * Read only by saveOnlyCache, where it caps cache set attempts at three.
     */
    private final int COUNT_MAX_TRY = 3;
    /**
     * The resource and operation labels below are joined by failLog into a statistic name such as
     * "longtext.mc.delete.fail".
     */
    private final String MC_NAME = "mc";
    private final String DB_NAME = "db";
    private final String SAVE_FAIL = "save";
    private final String DEL_FAIL = "delete";
    /**
     * 20 core threads, up to 40, idle threads reclaimed after 15 seconds, and 1000 queued tasks;
     * when all 40 threads are busy and the queue is full, DiscardOldestPolicy drops the oldest
     * queued cache write, and the caller is not told.
     */
    private static ThreadPoolExecutor contentSliceMCPool = new TraceableThreadExecutor(20, 40, 15L
            ,TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000), new ThreadPoolExecutor.DiscardOldestPolicy());

    static {
        // Registers the pool under this name so StatLog can report on it.
        StatLog.registerExecutor("contentSliceMCPool", contentSliceMCPool);
    }

    /**
     * Runtime switches, both registered as open; closing one skips that store without failing the
     * write.
     */
    private static Switcher mcRefreshSwitcher;
    private static Switcher dbRefreshSwitcher;
    static {
        // Registered once at class load, shared by all instances.
        mcRefreshSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
        .registerSwitcher("feature.content_slice.mc.refresh.enable", true);
        dbRefreshSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
                .registerSwitcher("feature.content_slice.db.refresh.enable", true);
    }

    /**
     * Returns the db outcome only, because the cache set result is ignored. Example: the db save
     * returns true and the cache set throws; the exception is caught, isSuccess stays true,
     * failLog is not called, and the method returns true.
     */
    @Profile
    public boolean saveContent(long mid, final String content) {
        // A null, empty or whitespace-only body, or an invalid mid, returns false before
        // startInfo, timing or failLog run.
        if(!UuidHelper.isValidId(mid) || StringUtils.isBlank(content)) {
            ApiLogger.warn("ContentSliceStorageRPCService saveContent fail," +
            		" mid or content is error, mid=\t" + mid + "\t;content=\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
            return false;
        }
        String logType = "saveContent";
        startInfo(logType, mid, content);
        LinkedList<Long> stamps = useTime.start(null, debug);
        boolean isSuccess = false;
        long start = System.currentTimeMillis();
        try {
            LongTextContent longtext = new LongTextContent(mid, content);
            // With the db switch closed the db is skipped and the save counts as successful, so
            // the cache may still be written when the mc switch is open.
            if(dbRefreshSwitcher.isOpen()) {
            	isSuccess = contentSliceDao.save(mid, LongTextContentPBUtil.toPB(longtext));
            }else{
            	ApiLogger.info("ContentSliceStorageRPCService save db switcher is close, mid=\t" + mid + "\t"
            			+ "content=" + "\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
            	isSuccess = true;
            }
            // A failed db save skips the cache, so that failure leaves no new cache entry.
            if(isSuccess && mcRefreshSwitcher.isOpen()){
            	final String key = StorageAble.getCacheKey(mid, Type.content_slice_pb);
            	//这里不做重试操作
            	contentSliceCache.set(key, LongTextContentPBUtil.toPB(longtext));
            }
        } catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService save content fail," + e);
        }finally{
            // A false DAO result and an exception thrown anywhere in the try both end here as a db
            // save failure.
            if(!isSuccess) {
                failLog(mid, content, DB_NAME, SAVE_FAIL, start);
            }
            useTime.end(stamps, logType, false, debug, debugLimitTime);
        }
        endInfo(logType, mid, content);
        return isSuccess;
    }
    
    /**
     * Same db step as saveContent, but the cache write is handed to contentSliceMCPool, so the
     * return value reflects the db alone and the caller does not wait for the cache.
     */
    @Profile
    public boolean saveContentWithAnsyncMC(long mid, final String content) {
        if(!UuidHelper.isValidId(mid) || StringUtils.isBlank(content)) {
            ApiLogger.warn("ContentSliceStorageRPCService saveContentWithAnsyncMC fail," +
                    " mid or content is error, mid=\t" + mid + "\t;content=\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
            return false;
        }
        String logType = "saveContentWithAnsyncMC";
        startInfo(logType, mid, content);
        LinkedList<Long> stamps = useTime.start(null, debug);
        boolean isSuccess = false;
        long start = System.currentTimeMillis();
        try {
            final LongTextContent longtext = new LongTextContent(mid, content);
            if(dbRefreshSwitcher.isOpen()) {
            	isSuccess = contentSliceDao.save(mid, LongTextContentPBUtil.toPB(longtext));
            }else{
            	ApiLogger.info("ContentSliceStorageRPCService save db switcher is close, mid=\t" + mid + "\t"
            			+ "content=" + "\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
            	isSuccess = true;
            }
            if(isSuccess && mcRefreshSwitcher.isOpen()){
                // The task captures longtext and the mid parameter; it may run after this method
                // returns, or be dropped if the pool discards it.
                contentSliceMCPool.submit(new Runnable() {
                    public void run() {
                        final String key = StorageAble.getCacheKey(mid, Type.content_slice_pb);
                        contentSliceCache.set(key, LongTextContentPBUtil.toPB(longtext));
                    }
                });
            }
        } catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService saveContentWithAnsyncMC content fail," + e);
        }finally{
            if(!isSuccess) {
                failLog(mid, content, DB_NAME, SAVE_FAIL, start);
            }
            // Timed under "saveContent" rather than logType, so these calls share saveContent's
            // timing bucket.
            useTime.end(stamps, "saveContent", false, debug, debugLimitTime);
        }
        endInfo(logType, mid, content);
        return isSuccess;
    }
    
    /**
     * Writes only the db; any cache entry for this mid is left as it was. Its warnings reuse the
     * saveContentWithAnsyncMC text, and it is timed under "saveContent".
     */
    @Profile
    public boolean saveContentOnlyDB(long mid, final String content) {
        if(!UuidHelper.isValidId(mid) || StringUtils.isBlank(content)) {
            ApiLogger.warn("ContentSliceStorageRPCService saveContentWithAnsyncMC fail," +
                    " mid or content is error, mid=\t" + mid + "\t;content=\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
            return false;
        }
        String logType = "saveContentOnlyDB";
        startInfo(logType, mid, content);
        LinkedList<Long> stamps = useTime.start(null, debug);
        boolean isSuccess = false;
        long start = System.currentTimeMillis();
        try {
            LongTextContent longtext = new LongTextContent(mid, content);
            if(dbRefreshSwitcher.isOpen()) {
            	isSuccess = contentSliceDao.save(mid, LongTextContentPBUtil.toPB(longtext));
            }else{
            	ApiLogger.info("ContentSliceStorageRPCService save db switcher is close, mid=\t" + mid + "\t"
            			+ "content=" + "\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
            	isSuccess = true;
            }
            //这里不设置缓存
        } catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService saveContentWithAnsyncMC content fail," + e);
        }finally{
            if(!isSuccess) {
                failLog(mid, content, DB_NAME, SAVE_FAIL, start);
            }
            useTime.end(stamps, "saveContent", false, debug, debugLimitTime);
        }
        endInfo(logType, mid, content);
        return isSuccess;
    }
    
    
    /**
     * Writes only the cache, retrying up to COUNT_MAX_TRY times; the db is not touched.
     */
    @Profile
    public boolean saveOnlyCache(long mid, final String content) {
        if(!UuidHelper.isValidId(mid) || StringUtils.isBlank(content)) {
            ApiLogger.warn("ContentSliceStorageRPCService saveOnlyCache fail," +
            		" mid or content is error, mid=\t" + mid 
            			+ "\t;content=\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
            return false;
        }
        String logType = "saveOnlyCache";
        startInfo(logType, mid, content);
        LinkedList<Long> stamps = useTime.start(null, debug);
        boolean isSuccess = false;
        long start = System.currentTimeMillis();
        try {
            LongTextContent longtext = new LongTextContent(mid, content);
            // With the mc switch closed the method returns true, but the finally block still runs
            // with isSuccess false, so an mc save fail is recorded; endInfo is not reached.
            if(mcRefreshSwitcher.isClose()){
            	ApiLogger.info("ContentSliceStorageRPCService cache switcher is closed, mid or content is error, mid=\t" + mid 
        			+ "\t;content=\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
            	return true;
            }
            int count = 0;
            final String key = StorageAble.getCacheKey(mid, Type.content_slice_pb);
            // count++ < 3 passes for count 0, 1 and 2, so set runs at most three times and stops
            // at the first true. Example: false then true gives two calls. An exception ends the
            // loop with no further tries.
            while(!isSuccess && count++ < COUNT_MAX_TRY){
                isSuccess = contentSliceCache.set(key, LongTextContentPBUtil.toPB(longtext));
            }
        } catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService saveContentWithAnsyncMC content fail," + e);
        }finally{
            if(!isSuccess) {
                failLog(mid, content, MC_NAME, SAVE_FAIL, start);
            }
            useTime.end(stamps, "saveOnlyCache", false, debug, debugLimitTime);
        }
        endInfo(logType, mid, content);
        return isSuccess;
    }
    
    /**
     * Deletes the db row first and clears the cache only when that succeeds; the cache delete
     * result does not affect the return value. Neither switch is checked here.
     */
    @Profile
    public boolean deleteContent(long mid) {
        if(!UuidHelper.isValidId(mid)) {
            ApiLogger.warn("ContentSliceStorageRPCService delete content fail,mid is blank!");
            return false;
        }
        ApiLogger.info("ContentSliceStorageRPCService delete content,mid=\t" + mid);
        LinkedList<Long> stamps = useTime.start(null, debug);
        boolean isSuccess = false;
        long start = System.currentTimeMillis();
        try {
            // A false result skips the cache delete, so a failed db delete leaves the cache
            // unchanged.
            isSuccess = contentSliceDao.delete(mid);
            if(isSuccess){
	            final String key = StorageAble.getCacheKey(mid, Type.content_slice_pb);
	            //这里不做重试操作，
	            contentSliceCache.delete(key);
            }
        }catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService delete content fail," + e);
        }finally{
            if(!isSuccess) {
                // No body exists on delete, so the fail log carries an empty content string.
                failLog(mid, "", DB_NAME, DEL_FAIL, start);
            }
            useTime.end(stamps, "deleteContent", false, debug, debugLimitTime);
        }
        ApiLogger.info("ContentSliceStorageRPCService delete content:\t" + isSuccess + "\t" + "mid=" + "\t" + mid);
        return isSuccess;
    }

    /**
     * Clears only the cache entry and returns the cache delete result directly; a false result and
     * an exception are both recorded as an mc delete fail.
     */
    @Profile
    public boolean deleteContentFromCache(long mid) {
        if(!UuidHelper.isValidId(mid)) {
            ApiLogger.warn("ContentSliceStorageRPCService delete cache fail,mid is valid:\t" + mid);
            return false;
        }
        ApiLogger.info("ContentSliceStorageRPCService delete cache content,mid=\t" + mid);
        LinkedList<Long> stamps = useTime.start(null, debug);
        boolean isSuccess = false;
        long start = System.currentTimeMillis();
        try {
            final String key = StorageAble.getCacheKey(mid, Type.content_slice_pb);
            //这里不做重试操作，
            isSuccess = contentSliceCache.delete(key);
        } catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService delete cache content fail," + e);
        }finally{
            if(!isSuccess) {
                failLog(mid, "", MC_NAME, DEL_FAIL, start);
            }
            useTime.end(stamps, "deleteContentFromCache", false, debug, debugLimitTime);
        }
        ApiLogger.info("ContentSliceStorageRPCService delete cache content:\t" + isSuccess + "\t" + "mid=" + "\t" + mid);
        return isSuccess;
    }
    
    /**
     * Like saveContent but calls the DAO update. The cache write after it checks only the db
     * result, not mcRefreshSwitcher.
     */
    @Profile
    public boolean updateContent(long mid, String content) {
        if(!UuidHelper.isValidId(mid) || StringUtils.isBlank(content)) {
            // This warning logs the raw content, without convertSpecialChar.
            ApiLogger.warn("ContentSliceStorageRPCService update content fail,mid or content is error, mid=\t" + mid + "\t;content=\t" + content);
            return false;
        }
        String logType = "updateContent";
        startInfo(logType, mid, content);
        LinkedList<Long> stamps = useTime.start(null, debug);
        boolean isSuccess = false;
        long start = System.currentTimeMillis();
        try {
            LongTextContent longtext = new LongTextContent(mid, content);
            if(dbRefreshSwitcher.isOpen()) {
            	isSuccess = contentSliceDao.update(mid, LongTextContentPBUtil.toPB(longtext));
            }else{
            	ApiLogger.info("ContentSliceStorageRPCService update db switcher is close, mid=\t" + mid + "\t"
            			+ "content=" + "\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
            	isSuccess = true;
            }
            // Marks an intermediate timestamp between the db step and the cache step.
            useTime.mark(stamps, debug);
            if(isSuccess){
            	final String key = StorageAble.getCacheKey(mid, Type.content_slice_pb);
            	//这里不做重试操作，
            	contentSliceCache.set(key, LongTextContentPBUtil.toPB(longtext));
            }
        } catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService update content fail," + e);
        }finally{
            if(!isSuccess) {
                // Update failures are passed DEL_FAIL, so they are counted under
                // "longtext.db.delete.fail".
                failLog(mid, content, DB_NAME, DEL_FAIL, start);
            }
            useTime.end(stamps, logType, false, debug, debugLimitTime);
        }
        endInfo(logType, mid, content);
        return isSuccess;
    }

    /**
     * An invalid mid returns null. Otherwise result starts as an empty LongTextContent, so an
     * exception in get or parse returns that empty object, while a successful parse returns
     * whatever parseFromPB gives.
     */
    @Profile
    public LongTextContent getContent(long mid) {
        if(!UuidHelper.isValidId(mid)) {
            ApiLogger.warn("ContentSliceStorageRPCService getContent fail,mid is valid:\t" + mid);
            return null;
        }
        LinkedList<Long> stamps = useTime.start(null, debug);
        LongTextContent result = new LongTextContent();
        try {
            String key = StorageAble.getCacheKey(mid, Type.content_slice_pb);
            byte[] pb = contentSliceProxy.get(key);
            result = LongTextContentPBUtil.parseFromPB(pb);
        }catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService getContent fail," + e);
        }finally{
            useTime.end(stamps, "getContent", false, debug, debugLimitTime);
        }
        return result;
    }

    /**
     * Same flow as getContent, but reads through the proxy's getNotSetBack.
     */
    @Profile
    public LongTextContent getContentNotSetBack(long mid) {
        if(!UuidHelper.isValidId(mid)) {
            ApiLogger.warn("ContentSliceStorageRPCService getContentNotSetBack fail,mid is blank!");
            return null;
        }
        LinkedList<Long> stamps = useTime.start(null, debug);
        LongTextContent result = new LongTextContent();
        try {
            String key = StorageAble.getCacheKey(mid, Type.content_slice_pb);
            byte[] pb = contentSliceProxy.getNotSetBack(key);
            result = LongTextContentPBUtil.parseFromPB(pb);
        }catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService getContentNotSetBack fail," + e);
        }finally{
            useTime.end(stamps, "getContentNotSetBack", false, debug, debugLimitTime);
        }
        return result;
    }
    
    
    /**
     * An empty or null array returns the shared MapUtils.EMPTY_MAP. Otherwise it returns a new
     * HashMap keyed by the mid found inside each parsed body, not by the cache key; an exception
     * returns whatever was collected before it.
     */
    @Profile
    public Map<Long, LongTextContent> getMultiContent(long[] mids) {
        if(ArrayUtils.isEmpty(mids)) {
            ApiLogger.warn("ContentSliceStorageRPCService getMultiContent fail,mids is empty!");
            return MapUtils.EMPTY_MAP;
        }
        LinkedList<Long> stamps = useTime.start(null, debug);
        Map<Long, LongTextContent> result = new HashMap<Long, LongTextContent>();
        try {
            String[] keys = StorageAble.getCacheKeys(mids, Type.content_slice_pb);
            Map<String, byte[]> pbMap = contentSliceProxy.getMulti(keys);
            // Returning from inside the try still runs the finally block, so the timer closes.
            if(MapUtils.isEmpty(pbMap)) {
                ApiLogger.warn("ContentSliceStorageRPCService getMultiContent fail,result is empty!");
                return MapUtils.EMPTY_MAP;
            }
            LongTextContent temp = null;
            for(Entry<String, byte[]> entry : pbMap.entrySet()) {
                temp = LongTextContentPBUtil.parseFromPB(entry.getValue());
                // Entries that parse to null are skipped, so they show up as missing below.
                if(temp != null) {
                    result.put(temp.getMid(), temp);
                }
            }
            
            // Sizes can differ even when every mid was found, because duplicate mids lengthen the
            // array but collapse in the map. Example: mids {5,5} with 5 found gives size 1 against
            // length 2, but sb stays empty and no warning is logged. With {1,2,3} and only 1 and 3
            // found, the warning lists "2".
            if(result.size() != mids.length) {
                StringBuilder sb = new StringBuilder();
                for(long mid : mids) {
                    if(!result.containsKey(mid)) {
                        if(sb.length() > 0) {
                            sb.append(',');
                        }
                        sb.append(mid);
                    }
                }
                if(sb.length() > 0) {
                    ApiLogger.warn(String.format("ContentSliceStorageRPCService getMultiContent fail,these keys (%s) result is empty!" ,sb.toString()));
                }
            }
        } catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService getMultiContent future get error!", e);
        } finally {
            useTime.end(stamps, "getMultiContent", false, debug, debugLimitTime);
        }
        return result;
    }

    /**
     * Reads only the cache, with no db fallback; result starts as null, so a miss or an exception
     * returns null.
     */
    @Profile
    public LongTextContent getContentOnlyCache(long mid) {
        if(!UuidHelper.isValidId(mid)) {
            ApiLogger.warn("ContentSliceStorageRPCService get content from cache fail,mid is valid:\t" + mid);
            return null;
        }
        LinkedList<Long> stamps = useTime.start(null, debug);
        LongTextContent result = null;
        try {
            String key = StorageAble.getCacheKey(mid, Type.content_slice_pb);
            byte[] pb = contentSliceCache.get(key);
            result = LongTextContentPBUtil.parseFromPB(pb);
        }catch (Exception e) {
            ApiLogger.warn("ContentSliceStorageRPCService get content from cache fail," + e);
        }finally{
            useTime.end(stamps, "getContentOnlyCache", false, debug, debugLimitTime);
        }
        return result;
    }

    /**
     * Reads one slice straight from the DAO, bypassing the proxy and cache, with no timing. An
     * invalid mid, an offset below 1, or an exception returns null.
     */
    @Override
	public byte[] getOneSliceContent(long mid, int offset) {
        //校验参数
    	if(!UuidHelper.isValidId(mid) || offset < 1) {
            ApiLogger.warn("ContentSliceStorageRPCService getOneSliceContent,mid =\t" + mid + " ;offset=" + "\t" + offset);
            return null;
        }
		
    	// Stays null if the DAO throws, so callers cannot tell a failure from an absent slice.
    	byte[] result = null;
		try {
			//构造切片数据
			SliceContent slice = new SliceContent(mid, 0, offset, null);
			//直接查询db 
			result = contentSliceDao.getOneSlice(slice);
		} catch (Exception e) {
			ApiLogger.warn("ContentSliceStorageRPCService get content from cache fail," + e);
		}
		return result;
	}

	//记录正文的开始log
    private void startInfo(String type, long mid, String content){
        ApiLogger.info("ContentSliceStorageRPCService " + type + " content start, mid="
                + "\t" + mid + "\t" + "content=" + "\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
    }
    //记录正文的结束log
    private void endInfo(String type, long mid, String content){
        ApiLogger.info("ContentSliceStorageRPCService " + type + " content end, mid="
                + "\t" + mid + "\t" + "content=" + "\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
    }
    //记录正文相关操作失败的时间
    private void failLog(long mid, String content, String resource, String type, long start){
        ApiLogger.info("ContentSliceStorageRPCService " + type + " " + resource + " fail, mid="
                + "\t" + mid + "\t" + "content=" + "\t"+ StatusLongTextContentLogUtil.convertSpecialChar(content));
        long end = System.currentTimeMillis();
        ProfileUtil.accessStatistic(ProfileType.SERVICE.value(), "longtext." + resource + "." + type + ".fail", end, end - start);
    }

    /**
     * Each setter replaces a store used by the methods above without any check, so each store
     * should be set before the first call that uses it.
     */
    public void setContentSliceProxy(StorageProxy<byte[]> contentSliceProxy) {
        this.contentSliceProxy = contentSliceProxy;
    }

    public void setContentSliceDao(ContentSliceDao contentSliceDao) {
        this.contentSliceDao = contentSliceDao;
    }

    public void setContentSliceCache(StorageAble<byte[]> contentSliceCache) {
        this.contentSliceCache = contentSliceCache;
    }

}
