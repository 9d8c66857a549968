/*
 * Adds a mentions array to a JSON builder, written as a raw JSON list, or as an empty list when
 * the input is null or empty.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.List;

public class BaseStatusJsonUtil {

    public static JsonBuilder addMentions(JsonBuilder extend, List<Long> mentions) {
        if (mentions != null && mentions.size() > 0) {
            StringBuilder mentionBuf = new StringBuilder(32).append("[");
            // A null element throws NullPointerException when it is unboxed.
            for( long mentionId : mentions) {
            	mentionBuf.append(mentionId).append(", ");
            } 
            // Cuts the trailing ", ", so ids 5 and 7 give "[5, 7]".
            String rawMentions = mentionBuf.substring(0, mentionBuf.length() - 2) + "]";
            extend.append("mentions", new JsonBuilder(rawMentions, true));
        } else {
            extend.append("mentions", new JsonBuilder("[]", true));
        }
        return extend;
    }
}
