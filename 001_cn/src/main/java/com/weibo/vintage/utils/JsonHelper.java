/*
 * Thin static wrapper over one shared Jackson ObjectMapper that parses text into JSON trees and
 * writes objects out as JSON.
 */
package com.weibo.vintage.utils;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * json的解析与生成（快照和服务器应答共用一种格式）
 */
public class JsonHelper {

    /**
     * A Jackson ObjectMapper is thread-safe once configured, so one instance serves every call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static JsonNode parserStringToJsonNode(String json) throws IOException {
        return MAPPER.readTree(json);
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            // Write failures are rethrown unchecked, so callers need not handle IOException.
            throw new IllegalArgumentException("can not write json of " + value, e);
        }
    }

    /**
     * 字段的文本值；字段不存在或为null时返回null
     */
    public static String getText(JsonNode node, String field) {
        JsonNode value = node.get(field);
        // getValueAsText gives the text of a value node, e.g. 5 becomes "5".
        return value == null || value.isNull() ? null : value.getValueAsText();
    }
}
