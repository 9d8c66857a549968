/*
 * Builds and clears cache keys for the first, default page of a user's own timeline and of their
 * status mentions, and reads, writes and deletes page entries through one shared StorageProxy.
 * Each build method returns a dotted key only when every paging and filter argument equals a
 * default in DefaultAggregatorParam, and returns null otherwise. The clear methods rebuild those
 * default keys for every format and variant and delete each one. deletePageCache instead reads a
 * per-user flag entry whose value names the page key to drop. get and set skip null keys, so
 * non-default requests never reach storage.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;

import com.weibo.api.status.service.PageCacheService;

import java.util.Date;
import java.util.List;

public class PageCacheServiceImpl implements PageCacheService{
    /**
     * A flag value equal to this constant means the flag names no page key, so deletePageCache
     * removes only the flag.
     */
    public static final String PAGE_FLAG_DEFAULT_VALUE = "";
    /**
     * Injected through setPageStorageProxy; every read, write and delete in this class goes
     * through it, so it must be set before any other call.
     */
    private StorageProxy<String> pageStorageProxy;
    
    /**
     * Argument values that a request must match exactly for its page to get a key; the clear
     * methods also pass these values to rebuild the keys they delete.
     */
    private static class DefaultAggregatorParam{
        public static long DEFAULT_SINCE_ID = 0L;
        public static long DEFAULT_MAX_ID = 0L;
        public static int DEFAULT_COUNT = 20;
        public static int DEFAULT_PAGE = 1;
        public static int DEFAULT_FEATURE = 0;
        public static boolean DEFAULT_HTMLESCAPE = false;
        
        public static int DEFALUT_FILTER_BY_AUTHOR_STATUS_MENTION = 0;
        public static int DEFALUT_FILTER_BY_AUTHOR_CMT = 0;
        public static int DEFALUT_FILTER_BY_AUTHOR_CMT_MENTION = 0;
    }
    
    /**
     * Short codes that open each page key; toString returns the code, so appending a constant to a
     * StringBuilder writes, for example, "sul" rather than the constant's name.
     */
    private enum AggregatorType{
        status_user_timeline("sul"), 
        status_mentions("sm"), 
        cmt_to_me("ctm"), 
        cmt_by_me("cbm"), 
        common_cmt_tl("cct"),
        common_cmt_tl_new("cctn"),
        cmt_mention("cm"),
        attitude_to_me("atm"),
        attitude_to_me_order_by_status("atms");
        
        private String value = "";
        private AggregatorType(String value){
            this.value = value;
        }
        
        @Override
        public String toString(){
            return value;
        }
    }
    
    /**
     * Deletes eight keys: JSON and XML, trimUser false and true, and a viewer of either the owner
     * (vuid = uid) or 0. A page cached under any of these variants would otherwise keep serving
     * the timeline from before the change.
     */
    @Override
    public void clearPageCacheForUserTimeline(long uid) {
        String jsonTrimKey = getPageKeyForUserTimeline(uid, uid, Constants.RETURN_TYPE_JSON, false);
        String jsonNotTrimKey = getPageKeyForUserTimeline(uid, uid, Constants.RETURN_TYPE_JSON, true);
        String jsonTrimSelfKey = getPageKeyForUserTimeline(uid, 0L, Constants.RETURN_TYPE_JSON, false);
        String jsonNotTrimSelKey = getPageKeyForUserTimeline(uid, 0L, Constants.RETURN_TYPE_JSON, true);
        
        String xmlTrimKey = getPageKeyForUserTimeline(uid, uid, Constants.RETURN_TYPE_XML, false);
        String xmlNotTrimKey = getPageKeyForUserTimeline(uid, uid, Constants.RETURN_TYPE_XML, true);
        String xmlTrimSelfKey = getPageKeyForUserTimeline(uid, 0L, Constants.RETURN_TYPE_XML, false);
        String xmlNotTrimSelfKey = getPageKeyForUserTimeline(uid, 0L, Constants.RETURN_TYPE_XML, true);
        
        pageStorageProxy.delete(jsonTrimKey);
        pageStorageProxy.delete(jsonNotTrimKey);
        pageStorageProxy.delete(jsonTrimSelfKey);
        pageStorageProxy.delete(jsonNotTrimSelKey);
        pageStorageProxy.delete(xmlTrimKey);
        pageStorageProxy.delete(xmlNotTrimKey);
        pageStorageProxy.delete(xmlTrimSelfKey);
        pageStorageProxy.delete(xmlNotTrimSelfKey);
        
    }
    
    /**
     * Fills every paging argument with its default, so the built key matches the one stored for a
     * default first-page request; DEFAULT_FEATURE is passed as the filter.
     */
    private static String getPageKeyForUserTimeline(long uid, long vuid, String type, boolean trimUser){
        return buildPageKeyForUserTimeline(type,
                                            uid, 
                                            DefaultAggregatorParam.DEFAULT_SINCE_ID, 
                                            DefaultAggregatorParam.DEFAULT_MAX_ID, 
                                            DefaultAggregatorParam.DEFAULT_COUNT, 
                                            DefaultAggregatorParam.DEFAULT_PAGE, 
                                            vuid, 
                                            DefaultAggregatorParam.DEFAULT_FEATURE, 
                                            trimUser, 
                                            DefaultAggregatorParam.DEFAULT_HTMLESCAPE);
    }
    
    /**
     * Returns null for any non-default query, and get and set ignore null keys, so only the
     * default first page is ever cached. trimUser and vuid are not checked here; they go into the
     * key and split one timeline into separate entries.
     */
    public static String buildPageKeyForUserTimeline(String type,
                                                long uid, 
                                                long sinceId, long maxId, 
                                                int count, int page, 
                                                long vuid, long filter, 
                                                boolean trimUser,
                                                boolean htmlEscape){
        // The comparison below uses the derived feature, not the raw filter, so different filter
        // values that give the default feature share one key.
        int feature = StatusFlagUtil.getFeature(filter);

        boolean isDefaultQuery = sinceId == DefaultAggregatorParam.DEFAULT_SINCE_ID &&
                maxId == DefaultAggregatorParam.DEFAULT_MAX_ID &&
                count == DefaultAggregatorParam.DEFAULT_COUNT &&
                page == DefaultAggregatorParam.DEFAULT_PAGE &&
                feature == DefaultAggregatorParam.DEFAULT_FEATURE &&
                htmlEscape == DefaultAggregatorParam.DEFAULT_HTMLESCAPE;
        
        if(isDefaultQuery){
            StringBuilder key = new StringBuilder(64);
            // With a placeholder <type>, uid 42, viewer 42 and a feature that resolves to 0, the
            // key is "sul.<type>.42.0.0.20.1.true.0.false.42.false". With viewer 0, the "true"
            // becomes "false" and the field after trimUser becomes 0.
            key.append(AggregatorType.status_user_timeline).append(".")
            .append(type).append(".")
            .append(uid).append(".")
            .append(sinceId).append(".")
            .append(maxId).append(".")
            .append(count).append(".")
            .append(page).append(".")
            .append(uid == vuid).append(".")
            .append(feature).append(".")
            .append(trimUser).append(".")
            .append(vuid).append(".")
            .append(htmlEscape);
            
            return key.toString();
        }
        
        return null;
    }

    /**
     * A null or empty list returns at once. Otherwise each mentioned user loses both the JSON and
     * the XML entry for their default mentions page.
     */
    @Override
    public void clearPageCacheForStatusMentions(List<Long> mentionUids) {
        if(mentionUids == null || mentionUids.size() == 0){
            return;
        }
        
        for(long mentionUid : mentionUids){
            String jsonKey = getPageKeyForStatusMention(mentionUid, Constants.RETURN_TYPE_JSON);
            String xmlKey = getPageKeyForStatusMention(mentionUid, Constants.RETURN_TYPE_XML);
            
            pageStorageProxy.delete(jsonKey);
            pageStorageProxy.delete(xmlKey);
        }
    }
    
    /**
     * Passes the default author filter as well as the default paging values, so the key matches
     * the one built for a default request.
     */
    private static String getPageKeyForStatusMention(long uid, String type){
        return buildPageKeyForStatusMention(type,
                                            uid, 
                                            DefaultAggregatorParam.DEFAULT_SINCE_ID, 
                                            DefaultAggregatorParam.DEFAULT_MAX_ID, 
                                            DefaultAggregatorParam.DEFAULT_COUNT, 
                                            DefaultAggregatorParam.DEFAULT_PAGE, 
                                            DefaultAggregatorParam.DEFAULT_FEATURE, 
                                            DefaultAggregatorParam.DEFALUT_FILTER_BY_AUTHOR_STATUS_MENTION, 
                                            DefaultAggregatorParam.DEFAULT_HTMLESCAPE);
    }
    
    /**
     * Returns null unless every argument is at its default, including filtByAuthor. Unlike the
     * timeline key, this key has no viewer or trimUser part.
     */
    public static String buildPageKeyForStatusMention(String type, 
                                       long uid, 
                                       long sinceId, long maxId, 
                                       int count, int page, 
                                       long filter, int filtByAuthor,
                                       boolean htmlEscape){
        int feature = StatusFlagUtil.getFeature(filter);
        // htmlEscape must match its default to be cached, so escaped and unescaped responses never
        // share one entry.
        boolean isDefaultQuery = sinceId == DefaultAggregatorParam.DEFAULT_SINCE_ID &&
                maxId == DefaultAggregatorParam.DEFAULT_MAX_ID &&
                count == DefaultAggregatorParam.DEFAULT_COUNT &&
                page == DefaultAggregatorParam.DEFAULT_PAGE &&
                feature == DefaultAggregatorParam.DEFAULT_FEATURE &&
                filtByAuthor == DefaultAggregatorParam.DEFALUT_FILTER_BY_AUTHOR_STATUS_MENTION &&
                htmlEscape == DefaultAggregatorParam.DEFAULT_HTMLESCAPE;
        
        if(isDefaultQuery){
            StringBuilder key = new StringBuilder(64);
            // With a placeholder <type>, uid 7 and a feature that resolves to 0, the key is
            // "sm.<type>.7.0.0.20.1.0.0": nine fields, with no htmlEscape.
            key.append(AggregatorType.status_mentions).append(".")
            .append(type).append(".")
            .append(uid).append(".")
            .append(sinceId).append(".")
            .append(maxId).append(".")
            .append(count).append(".")
            .append(page).append(".")
            .append(feature).append(".")
            .append(filtByAuthor);
            
            return key.toString();
        }
        
        return null;
    }
    
    /**
     * Removes the flag entry stored under StorageAble's key for this uid and type, then the page
     * entry that the flag names. Nothing is removed when page caching is switched off in Constants
     * or when no flag is stored.
     */
    @Override
    public void deletePageCache(long uid, StorageAble.Type type){
        if(!Constants.enablePageCache){
            return;
        }
        
        String flagKey = StorageAble.getCacheKey(uid, type);
        String value = pageStorageProxy.get(flagKey);
        String pageKey;
        if(value != null){
            pageStorageProxy.delete(flagKey);
            // Any flag value other than the default is taken as the page key to delete.
            if(!value.equals(PAGE_FLAG_DEFAULT_VALUE)){ 
                pageKey = value;
                pageStorageProxy.delete(pageKey);
            }
        }
    }
    
    public void setPageStorageProxy(StorageProxy<String> pageStorageProxy) {
        this.pageStorageProxy = pageStorageProxy;
    }

    /**
     * A null key, as returned for a non-default query, means no cached page, so null is returned
     * without a storage lookup.
     */
    @Override
    public String get(String pageKey) {
        if(pageKey != null){
            return pageStorageProxy.get(pageKey);
        }
        
        return null;
    }

    @Override
    public void set(String pageKey, String value, Date expTime) {
        // Null keys and null or empty values are dropped without writing, so an empty response
        // never replaces a cached page.
        if(pageKey == null || value == null || value.length() <= 0){
            return;
        }else{
            pageStorageProxy.set(pageKey, value, expTime);
        }
    }
}
