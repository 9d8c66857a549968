/*
 * Carries the switches and inputs for one feed filtering pass as a serializable bean, with each
 * field read and written through its own getter and setter and no logic linking fields. Most
 * filter switches default to on: advancedFilter, needFeedFilter, isNeedResetGroupCount and the
 * four isFilterBy flags start true, pageType starts as PageType.ALL, and every other field starts
 * false, zero or null. The three constructors differ only in which of these defaults they
 * override, and callers fill the rest through setters.
 */
package com.weibo.api.feed.framework.model;

import cn.galvevio.api.data.Constants;

import java.io.Serializable;
import java.util.Set;

/**
 * Feed流过滤参数
 * 
 */
public class FeedFilterParam implements Serializable {
    private static final long serialVersionUID = -552550045818760760L;
    /**
     * Filter value supplied by callers; this class never inspects it, so its meaning lives with
     * the code that reads it.
     */
    private long filter;
    private boolean forAllFriends;
    private boolean forbidFeed;
    /**
     * Starts true; the no-arg and one-arg constructors keep that, while the five-arg constructor
     * overwrites it with its argument.
     */
    private boolean advancedFilter = true;
    private boolean needFeedFilter = true;
    private boolean isForFriendTimeline;// 是否来自好友feed
    private boolean isForMoments;// 是否来自朋友圈feed
    private boolean isForGroupTimeline;// 是否来自好友圈feed
    private int feedType;
    /**
     * Stored by reference: setFilterIds keeps the caller's array, so later writes to that array
     * are seen through getFilterIds.
     */
    private long[] filterIds;
    /**
     * Both sets start null and are kept by reference; to serialize this object, the sets supplied
     * must themselves be serializable.
     */
    private Set<Long> appIdsSet;
    private Set<Long> statusIdsSet;
    private boolean foreign = false;
    private boolean isNeedResetGroupCount = true;
    /**
     * These four filters are opt-out: they start true and stay on unless a caller sets them false.
     */
    private boolean isFilterByExplosureScale = true;
    private boolean isFilterBySimilarStatus = true;
    private boolean isFilterByOrdinaryUser = true;
    private boolean isFilterByStrctOptmz = true;
    /**
     * Defaults to ALL rather than null, so a caller that never calls setPageType still gets a
     * non-null page type.
     */
    private Constants.PageType pageType = Constants.PageType.ALL;
    private String pushParam;
    private boolean isFilterByAppkey;
    private boolean needFeedControl;
    //打标信息
    private int feature;

    public FeedFilterParam() {

    }

    /**
     * Sets only the filter value; advancedFilter and the other true-by-default switches stay on.
     */
    public FeedFilterParam(long filter) {
        this.filter = filter;
    }

    /**
     * Overrides four flags in one call, while needFeedFilter, the page type and the remaining
     * filters keep their defaults. For example, new FeedFilterParam(5L, true, false, false, true)
     * yields filter 5, advancedFilter false and isForFriendTimeline true, while isForMoments stays
     * false.
     */
    public FeedFilterParam(long filter, boolean forAllFriends, boolean forbidFeed, boolean advancedFilter, boolean isForFriendTimeline) {
        this.filter = filter;
        this.forAllFriends=forAllFriends;
        this.forbidFeed = forbidFeed;
        this.advancedFilter = advancedFilter;
        this.isForFriendTimeline = isForFriendTimeline;
    }
    
    public long getFilter() {
        return filter;
    }

    public void setFilter(long filter) {
        this.filter = filter;
    }


    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public long[] getFilterIds() {
        return filterIds;
    }

    public void setFilterIds(long[] filterIds) {
        this.filterIds = filterIds;
    }

    public boolean isForAllFriends() {
        return forAllFriends;
    }

    public void setForAllFriends(boolean forAllFriends) {
        this.forAllFriends = forAllFriends;
    }

    public boolean isForbidFeed() {
        return forbidFeed;
    }

    public void setForbidFeed(boolean forbidFeed) {
        this.forbidFeed = forbidFeed;
    }

    public boolean isAdvancedFilter() {
        return advancedFilter;
    }

    public void setAdvancedFilter(boolean advancedFilter) {
        this.advancedFilter = advancedFilter;
    }

    public boolean isNeedFeedFilter() {
        return needFeedFilter;
    }

    public void setNeedFeedFilter(boolean needFeedFilter) {
        this.needFeedFilter = needFeedFilter;
    }

    public boolean isForFriendTimeline() {
        return isForFriendTimeline;
    }

    public void setForFriendTimeline(boolean isForFriendTimeline) {
        this.isForFriendTimeline = isForFriendTimeline;
    }

    public boolean isForMoments() {
        return isForMoments;
    }

    public void setForMoments(boolean isForMoments) {
        this.isForMoments = isForMoments;
    }

    public Set<Long> getAppIdsSet() {
        return appIdsSet;
    }

    public void setAppIdsSet(Set<Long> appIdsSet) {
        this.appIdsSet = appIdsSet;
    }

    public Set<Long> getStatusIdsSet() {
        return statusIdsSet;
    }

    public void setStatusIdsSet(Set<Long> statusIdsSet) {
        this.statusIdsSet = statusIdsSet;
    }

    public boolean isForeign() {
        return foreign;
    }

    public void setForeign(boolean foreign) {
        this.foreign = foreign;
    }

    public boolean isNeedResetGroupCount() {
        return isNeedResetGroupCount;
    }

    public void setNeedResetGroupCount(boolean isNeedResetGroupCount) {
        this.isNeedResetGroupCount = isNeedResetGroupCount;
    }

    public boolean isForGroupTimeline() {
        return isForGroupTimeline;
    }

    public void setForGroupTimeline(boolean isForGroupTimeline) {
        this.isForGroupTimeline = isForGroupTimeline;
    }

    public boolean isFilterByExplosureScale() {
        return isFilterByExplosureScale;
    }

    public void setFilterByExplosureScale(boolean isFilterByExplosureScale) {
        this.isFilterByExplosureScale = isFilterByExplosureScale;
    }

    public boolean isFilterBySimilarStatus() {
        return isFilterBySimilarStatus;
    }

    public void setFilterBySimilarStatus(boolean isFilterBySimilarStatus) {
        this.isFilterBySimilarStatus = isFilterBySimilarStatus;
    }

    public boolean isFilterByOrdinaryUser() {
        return isFilterByOrdinaryUser;
    }

    public void setFilterByOrdinaryUser(boolean isFilterByOrdinaryUser) {
        this.isFilterByOrdinaryUser = isFilterByOrdinaryUser;
    }

    public boolean isFilterByStrctOptmz() {
        return isFilterByStrctOptmz;
    }

    public void setFilterByStrctOptmz(boolean isFilterByStrctOptmz) {
        this.isFilterByStrctOptmz = isFilterByStrctOptmz;
    }

    public Constants.PageType getPageType() {
        return pageType;
    }

    public void setPageType(Constants.PageType pageType) {
        this.pageType = pageType;
    }

    public String getPushParam() {
        return pushParam;
    }

    public void setPushParam(String pushParam) {
        this.pushParam = pushParam;
    }

    public boolean isFilterByAppkey() {
        return isFilterByAppkey;
    }

    public void setIsFilterByAppkey(boolean isFilterByAppkey) {
        this.isFilterByAppkey = isFilterByAppkey;
    }

    public boolean isNeedFeedControl() {
        return needFeedControl;
    }

    public void setNeedFeedControl(boolean needFeedControl) {
        this.needFeedControl = needFeedControl;
    }

    public int getFeature() {
        return feature;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }
}
