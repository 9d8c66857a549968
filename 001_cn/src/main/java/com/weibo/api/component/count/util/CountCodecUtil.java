/*
 * Parses a MiniCount string such as rule:10,disc:2 into a field-to-count map, splitting on commas
 * and then on colons.
 */
package com.weibo.api.component.count.util;

import cn.galvevio.api.commons.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CountCodecUtil {
    
    public static final char comma = ',';
    public static final char colon = ':';
    
    public static Map<String, Integer> toMap(String s) {
        // Null or empty input yields null rather than an empty map.
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        Map<String, Integer> counts = new HashMap<String, Integer>();
        String[] datas = StringUtils.split(s, comma);
        for (String data : datas) {
            String[] keyValue = StringUtils.split(data, colon);
            // A repeated field name keeps its last value.
            counts.put(keyValue[0], Util.convertInt(keyValue[1]));
        }
        return counts;
    }
}
