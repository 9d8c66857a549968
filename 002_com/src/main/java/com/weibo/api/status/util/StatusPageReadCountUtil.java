/*
 * Supports read counts for page objects: decides by id prefix whether object ids belong to a known
 * page business, converts id lists, joins object-id-to-uuid and uuid-to-count maps, and renders
 * counts as JSON. pageBizMap is filled in a static block and read by isPageReadCountType; the
 * switchers are registered at class load. combinaObjectIdAndReadCountMap produces the kind of map
 * that toJson reads, and toJson writes zero for any id without a count.
 */
package com.weibo.api.status.util;

import cn.galvevio.api.commons.util.JsonBuilder;

import com.weibo.api.motan.util.CollectionUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class StatusPageReadCountUtil {
    
    public static final long TIMEOUT_OBJECT_RPC_GET_UUID = 100;
    
    /** 页面业务id前缀与业务名的映射 */
    public static Map<String, String> pageBizMap = new HashMap<String, String>();
    
    public static Switcher statusPageCountSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.status.page.readCount", true);
    
    public static Switcher statusDarwenPageCountSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.status.darwen.page.readCount", true);
    
    static {
        pageBizMap.put("1022:100120", "movie");
    }
    
    /**
     * 页面阅读数开关闭，不处理
     * @return
     */
    public static boolean isPageReadCountClosed() {
        return statusPageCountSwitcher.isClose();
    }
    
    
    
    public static boolean isAllPageReadCountType (String[] objectIds) {
        boolean result = false;
        // Null or empty input gives false; otherwise the result is true only if every id matches,
        // and the loop stops at the first miss.
        if (ArrayUtils.isEmpty(objectIds)) {
            return result;
        }
        
        for (String objectId : objectIds) {
            result = isPageReadCountType(objectId);
            
            if (!result) {
                break ; 
            }
        }
        
        return result;
    }
    
    public static boolean isPageReadCountType(String objectId) {
        boolean result = false;
        
        // Ids shorter than the 11-character prefix cannot match. For "1022:1001200042" the prefix
        // is "1022:100120", which is mapped, so the result is true.
        if (StringUtils.isBlank(objectId) || objectId.length() < 11) {
            return result;
        }
        
        String bizId = objectId.substring(0, 11);
        
        
        if (pageBizMap.containsKey(bizId)) {
            result = true;
        }
        
        return result;
    }
    
    
    /**
     * 转成String[]
     * @param pageObjectIds
     * @return
     */
    public static String[] getObjectIdsStringArray(List<String> pageObjectIds) {
        // Null or empty input returns the shared empty array rather than a new one; otherwise
        // elements are copied in list order.
        String[] result = ArrayUtils.EMPTY_STRING_ARRAY;
        
        if (CollectionUtils.isNotEmpty(pageObjectIds)) {
            
            result = new String[pageObjectIds.size()];
            
            int i = 0;
            for (String objectId : pageObjectIds) {
                result[i++] = objectId;
            }
            
        }
        
        return result;
    }
    
    public static Map<String, Integer> combinaObjectIdAndReadCountMap(Map<String, Long> pageUuidsMap, Map<Long, Integer> readCountMap) {
        // Either map being null or empty yields the unmodifiable MapUtils.EMPTY_MAP.
        if (MapUtils.isEmpty(pageUuidsMap) || MapUtils.isEmpty(readCountMap)) {
            return MapUtils.EMPTY_MAP;
        }
        
        Map<String, Integer> result = new HashMap<String, Integer>();
        
        for (Map.Entry<String, Long> entry : pageUuidsMap.entrySet()) {
            String objectId = entry.getKey();
            Long uuid = entry.getValue();
            
            // Entries with a blank object id, a null uuid, or a uuid missing from readCountMap are
            // left out; two object ids sharing a uuid both get its count.
            if(StringUtils.isBlank(objectId) || uuid == null) {
                continue;
            }
            
            Integer count = readCountMap.get(uuid);
            
            if (count != null) {
                result.put(objectId, count);
            }
        }
        
        return result;
    }
    
    public static String toJson(Map<String, Integer> countMap, List<String> idsList) {
        // A null or empty id list gives the output of an empty JsonBuilder.
        if (CollectionUtil.isEmpty(idsList)) {
            return new JsonBuilder().flip().toString();
        }
        
        JsonBuilder json = new JsonBuilder()  ;
        
        for (String id : idsList) {
            // Every requested id is written; a null or empty countMap, or an id missing from it,
            // yields 0. Ids [a, b] with counts {a: 5} produce a:5 and b:0.
            Integer count = 0;
            
            if (MapUtils.isNotEmpty(countMap)) {
                count = countMap.get(id);
                if(count == null) {
                    count = 0;
                }
            }
            
            json.append(id, count.intValue());
        }
        return  json.flip().toString();
    }
    
}
