/*
 * Gathers long-status helpers: switch checks deciding whether long text may be published or shown,
 * JSON builders for long-text payloads, and list utilities that collect ids, merge fetched long
 * text back into Status objects and normalise whitespace. A read path can call getStatusesIds or
 * getStatusesLongTextIds to find what to fetch, then a mergeStatusLongTextContent overload to
 * write the results into each status and its retweet while setting isDisplayLongText. The
 * switchers are static fields registered once at class load and queried on each call.
 * standardizeTextForLongTextContent chains the two trim methods around a newline-collapsing regex.
 */
package com.weibo.api.status.util;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.model.CardInfo;
import cn.galvevio.api.data.model.LongTextContent;

import com.weibo.api.status.service.impl.LongTextStatusAppkeyWhiteList;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * 长微博工具类
 */
public class StatusLongTextContentUtil {

    /**
     * JSON key names used by the builders below.
     */
    public static final String contentJsonName = "longTextContent";
    public static final String midJsonName = "mid";
    public static final String fidJsonName = "longTextFid";
    
    /**
     * Registered with default open; as a private field it is read only through
     * isDisplayLongTextContent.
     */
    private static Switcher displayLongTextContentSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.statuses.displayLongText.enable", true);
    
    public static Switcher enablePublishLongText = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.status.enable_publish_long_text", true);
    
    public static Switcher enableAllLongTextLimitSource = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.status.long_text.enable_all.limit_source",false);
    
    public static Switcher enableAllLongText = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.status.long_text.enable_all",true);
    
    public static boolean isDisplayLongTextContent(){
        return displayLongTextContentSwitcher.isOpen();
    }
    
    /**
     * 是否允许发布长微博
     * @param user
     * @param source
     * @return
     */
    public static boolean isLongTextEnable(SinaUser user,String source){
    	boolean isLongTextEnable = false;
    	// Checks run in a fixed order: a closed publish switch refuses everyone, an open
    	// enable-all switch (default open) admits everyone, and only then are source and user
    	// checked.
    	if(enablePublishLongText.isClose()){
    	    return false;
    	}
    	if(enableAllLongText.isOpen()){
    	    return true;
    	}
    	// With the limit-source switch open, mobile API, PC and whitelisted-appkey requests pass
    	// even without a user.
    	if (enableAllLongTextLimitSource.isOpen()) {
            if (RequestTraceContext.isMAPI() || RequestTraceContext.isPC() || LongTextStatusAppkeyWhiteList.isWhiteListAppkey(source)) { // 直接返回true
                return true;
            }
        }
    	if(user == null){
    	    return false;
    	}
    	// Members, blue or orange verified users, or requests whose source appkey is whitelisted
    	// qualify; the whitelist check is repeated here because the limit-source switch may be
    	// closed.
    	isLongTextEnable = user.isMember() || StatusContentHighlightUtil.isBlueV(user) || StatusContentHighlightUtil.isOrangeV(user) ||
    	                   LongTextStatusAppkeyWhiteList.isWhiteListAppkey(source);
    	return isLongTextEnable;
    }
    

    public static String toJsonForOne(String fid, String value) {
        // Emits an object with the fid under longTextFid and the text under longTextContent.
        JsonBuilder json = new JsonBuilder();
        json.append(fidJsonName, fid);
        json.append(contentJsonName, value);
        return json.flip().toString();
    }
    
    /**
     * 生成包含长微博内容、url_objects及pic_ids的json
     * @param status
     * @return
     */
    public static String toJsonForOneWithObjects(Status status) {
        if (status == null){
            return  new JsonBuilder().flip().toString();
        }
        // Mutates the passed status: a null longText is stored back as an empty string, so the
        // content key is written with a string value.
        if (status.longText == null) {
            status.longText = "";
        }
        JsonBuilder json = new JsonBuilder();
        json.append(contentJsonName, status.longText);
        // A null card list omits url_objects entirely, an empty list passes null to appendJsonArr,
        // and a filled list serialises each card through toJsonObj in list order.
        if (status.getCardInfosLongText() != null) {
            if (status.getCardInfosLongText().isEmpty()) {
                json.appendJsonArr("url_objects", null);
            } else {
                List<JsonBuilder> cardJsons = new ArrayList<JsonBuilder>(status.getCardInfosLongText().size());
                for (CardInfo cardInfo : status.getCardInfosLongText()) {
                    cardJsons.add(cardInfo.toJsonObj());
                }
                json.appendJsonArr("url_objects", cardJsons);
            }
        }
        json.appendStrArr("pic_ids", status.getPicIDs());
        return json.flip().toString();
    }
    
    /**
     * 根据多个mid，生成json
     * 格式：
     * [
     *      {
     *          "mid":longtextJson
     *      },...
     * ]
     * @param map
     * @return
     */
    public static String toJsonForMultiBasedMid(Map<String, String> map) {
    	// A null or empty map yields the literal "[]" without touching JsonBuilder.
    	if (MapUtils.isEmpty(map)) {
    		return "[]";
    	}
    	// Tracks whether an object was already written so a comma goes only between emitted
    	// objects; a blank mid is skipped without leaving a stray comma. For the entries "1"->"x"
    	// and " "->"y" the result holds one object keyed "1". Object order follows the map's
    	// iteration order.
    	boolean isNotFirst = false;
    	StringBuilder builder = new StringBuilder();
    	builder.append("[");
    	for (Map.Entry<String, String> entry : map.entrySet()) {
    		String mid = entry.getKey();
	        JsonBuilder json = new JsonBuilder();
    		if (StringUtils.isNotBlank(mid)) {
                json.append(mid, entry.getValue());
                if (isNotFirst) {
                    builder.append(",");
                }
                isNotFirst = true;
                builder.append(json.flip().toString());
    		}
    	}
    	builder.append("]");
    	return builder.toString();
    }
    
    /**
     * 获取微博列表中的长微博ID
     * @param statuses
     * @return
     */
    public static Map<Long, String> getStatusesLongTextIds (List<Status> statuses){
        if (CollectionUtils.isEmpty(statuses)) {
            // Empty input returns MapUtils.EMPTY_MAP, an unmodifiable map, so callers must not add
            // to the result.
            return MapUtils.EMPTY_MAP;
        }
        Map<Long, String> result = new HashMap<Long, String>();
        for (Status status : statuses) {
            // Only statuses with a non-blank longTextFid are kept, keyed by status id; a repeated
            // id keeps the last fid seen.
            if (StringUtils.isNotBlank(status.longTextFid)) {
                result.put(status.id, status.longTextFid);
            }
        }
        return result;
    }
    
    /**
     * 获取筛选是长微博的微博ID数组
     * @param statuses
     * @return
     */
    public static long[] getStatusesIds(List<Status> statuses) {
        if (CollectionUtils.isEmpty(statuses)) {
            return new long[]{};
        }
        List<Long> resultList = new ArrayList<Long>();
        for (Status status : statuses) {
            // Adds the status id and its retweet's id each when flagged long; one id can appear
            // several times if a retweet is shared by several statuses.
            if(status.isLongText) {
                resultList.add(status.id);
            }
            if(status.rt != null && status.rt.isLongText) {
                resultList.add(status.rt.id);
            }
        }
        return ArrayUtil.toLongArr(resultList);
    }
    
    /**
     * 合并微博和其它微博长微博内容
     * @param statuses
     * @param idWithFidMap
     * @param longtextMap
     * @return
     */
    public static List<Status> mergeStatusLongTextContent(List<Status> statuses, Map<Long, String> idWithFidMap, Map<String, String> longtextMap) {
        if (CollectionUtils.isEmpty(statuses)) {
            // Returns the same list it receives, modified in place; null or empty input is
            // returned unchanged.
            return statuses;
            }
        for (Status status : statuses) {
            String longtext = null;
            // Two-step lookup: status id to fid, then fid to text. Every status, long or not, ends
            // with a non-null longText (empty when any lookup misses) and isDisplayLongText set to
            // true.
            if (MapUtils.isNotEmpty(idWithFidMap) && idWithFidMap.containsKey(status.id) && MapUtils.isNotEmpty(longtextMap)) {
                longtext = longtextMap.get(idWithFidMap.get(status.id));
            }
            if (longtext == null) {
                longtext = "";
            }
            status.longText = longtext;
            status.isDisplayLongText = true;
        }
        return statuses;
    }
    /**
     * 合并微博和其它微博长微博内容
     * @param statuses
     * @param longtextMap
     * @return
     */
    public static List<Status> mergeStatusLongTextContent(List<Status> statuses, Map<Long, LongTextContent> longtextMap) {
        if (CollectionUtils.isEmpty(statuses)) {
            return statuses;
        }
        for (Status status : statuses) {
            // Statuses where neither the status nor its retweet is long are left untouched.
            if(!status.isLongText && (status.rt == null || !status.rt.isLongText)) {
                continue;
            }
            LongTextContent longtext = null;
            // Fields are set only when the id is a key of the map; a key mapped to null, or to
            // content with null text, yields an empty string but still marks the status
            // displayable. Status and retweet are looked up independently, each by its own id.
            if(MapUtils.isNotEmpty(longtextMap) && longtextMap.containsKey(status.id)) {
                longtext = longtextMap.get(status.id);
                if (longtext != null && longtext.getLongtext()!= null) {
                    status.longText = longtext.getLongtext();
                } else {
                    status.longText = "";
                }
                status.isDisplayLongText = true;
            }
            if(MapUtils.isNotEmpty(longtextMap) && status.rt != null && longtextMap.containsKey(status.rt.id)) {
                longtext = longtextMap.get(status.rt.id);
                if (longtext != null && longtext.getLongtext() != null) {
                    status.rt.longText = longtext.getLongtext();
                } else {
                    status.rt.longText = "";
                }
                status.rt.isDisplayLongText = true;
            }
        }
        return statuses;
    }
    
    /**
     * 修剪长微博content 头尾空格换行过多的情况
     * @param text
     * @return
     */
    public static String standardizeTextForLongTextContent(String text){
      
        // Blank input, including null, is returned as given.
        if (StringUtils.isBlank(text)) {
            return text;
        }
        // Order matters: ends are trimmed first, pure newline runs of three or more are then cut
        // to two, and finally runs mixing spaces with more than two newlines are shortened. Any
        // exception is logged and the text as processed so far is returned.
        try {
            text = trimSpaceLR(text);
            // 连续三个及以上换行压缩为两个
            text = text.replaceAll("\n{3,}", "\n\n");
            text = trimSpaceLRCenter(text);
        } catch (Exception e) {
            ApiLogger.warn("standardize text for longtext content is error!", e);
        }
      
        return text;
    }
    
    /**
     *  修剪长微博content头尾空格换行
     * @param str
     * @return
     */
    public static String trimSpaceLR(String str) {
        if (StringUtils.isBlank(str)) {
            return str;
        }
        int start = 0;
        int end = str.length() - 1;

        // trim left space and new line
        while (start <= end) {
            // '\040' is the octal escape for a space; only spaces and '\n' are trimmed, so tabs
            // and '\r' stay. "  hi \n" becomes "hi".
            if ((str.charAt(start) == '\040') || (str.charAt(start) == '\n')) {
                start++;
            } else {
                break;
            }
        }

        // trim right space and new line
        while (end >= start) {
            if (str.charAt(end) == '\040' || str.charAt(end) == '\n') {
                end--;
            } else {
                break;
            }
        }
        if (start <= end) {
            return str.substring(start, end + 1);
        } else {
            return "";
        }
    }
    
    /**
     * 修剪长微博content中间多个空格，有多个换行的情况
     * @param content
     * @return
     */
    public static String trimSpaceLRCenter(String content) {
        if (StringUtils.isBlank(content)) {
            return content;
        }
        String str = content;
        int start = 0;
        // lastIndex starts at -1 so whitespace at index 0 counts as continuing an empty run and
        // gets num 1.
        int lastIndex = start - 1;
        int num = 0; // 连续空白字符次数
        int LRNum = 0;// 连续换行次数
        while (start < str.length()) {
            if (str.charAt(start) == '\n' || str.charAt(start) == '\040') {
                // A gap of one from the last whitespace means the run continues; otherwise a new
                // run starts and both counters reset. num counts all whitespace in the run, LRNum
                // only its newlines.
                if (start - lastIndex == 1)
                    num++;
                else {
                    num = 1;
                    LRNum = 0;
                }
                if (str.charAt(start) == '\n')
                        LRNum++;
                lastIndex = start;
            } else {
                // 当前字符非空白且连续换行次数大于2时，将这段空白压缩为两个换行
                if (LRNum > 2) {
                    // Triggered at the first non-whitespace character after a run with more than
                    // two newlines. The run's first character is kept and the remaining num-1
                    // characters become two newlines: in "a \n\n\nb" the run " \n\n\n" has num 4
                    // at start 5, giving "a \n\nb". start is moved so that after the increment it
                    // points at that same character in the shorter string.
                    LRNum = 0;
                    str = str.substring(0, start - num + 1)
                            + "\n\n"
                            + str.substring(start, str.length());
                    start = start - num + 2;
                    num = 0;
                    lastIndex = start;
                }
            }
            start++;
        }
        return str;
    }
    
    /**
     * Demo that prints the standardized sample next to the original input.
     */
    public static void main(String[] args) {
        Map<Long, String> map = new HashMap<Long, String>();
        map.put(111L, "nihao");
        map.put(222L, "hahah");
        String str = "媒体实地勘查真相是这样的http://weibo.com/1000000001/AbCdEf123;美国警察局微博证实";
        String last = StatusLongTextContentUtil.standardizeTextForLongTextContent(str);
        System.out.println(last);
        System.out.println(str);
    }
}
