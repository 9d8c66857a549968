/*
 * Picks bracketed type names out of topic strings and keeps only those in a fixed three-entry
 * whitelist. The list method calls the single-topic method for each topic, and that method relies
 * on the bracket extractor. Topics whose extracted name is blank or not whitelisted are dropped,
 * while duplicates and input order are kept.
 */
package cn.galvevio.api.wbobject;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class ObjectTopicUtil {
    /**
     * Filled once in the static block; lookups are exact, case-sensitive string matches.
     */
    private static final Set<String> KEYWORD_TYPE_WHITELIST = new HashSet<String>();
    static {
        KEYWORD_TYPE_WHITELIST.add("电影");
        KEYWORD_TYPE_WHITELIST.add("图书");
        KEYWORD_TYPE_WHITELIST.add("音乐");
    }

    public static List<String> getKeywordTypeNameList(List<String> topics) {
        if (CollectionUtils.isEmpty(topics)) {
            return Collections.emptyList();
        }

        List<String> result = new LinkedList<String>();
        String keywrodTypeName = null;
        for (String topic : topics) {
            keywrodTypeName = getKeywordTypeName(topic);
            if (keywrodTypeName != null) {
                result.add(keywrodTypeName);
            }
        }

        return result;
    }

    public static String getKeywordTypeName(String topic) {
        String keywordTypeName = extractKeywordTypeName(topic);
        if (StringUtils.isNotBlank(keywordTypeName) && KEYWORD_TYPE_WHITELIST.contains(keywordTypeName)) {
            return keywordTypeName;
        }

        return null;
    }

    /**
     * Uses the last '[' and the last ']', so "a[x]b[y]" yields "y" and "a]b[c" yields null; "[]"
     * gives an empty string, which getKeywordTypeName then rejects as blank.
     */
    public static String extractKeywordTypeName(String topic) {
        if (StringUtils.isBlank(topic)) {
            return null;
        }
        int prefix = topic.lastIndexOf('[');
        int suffix = topic.lastIndexOf(']');
        if (prefix == -1 || suffix == -1 || prefix >= suffix) {
            return null;
        }
        String innerTopic = topic.substring(prefix + 1, suffix);
        return innerTopic;
    }
}
