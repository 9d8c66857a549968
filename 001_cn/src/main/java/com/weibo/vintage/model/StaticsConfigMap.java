/*
 * Holds one group's key/value pairs and signature, parsed from and written to the same JSON shape
 * through JsonHelper.
 */
package com.weibo.vintage.model;

import com.weibo.vintage.utils.JsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/**
 * 配置服务一个分组下的全部key/value，带服务器给出的签名（内容变则签名变）。
 * json格式（服务器应答与本地快照相同）：{"group":"..","sign":"..","maps":{"key":"value"}}
 */
public class StaticsConfigMap {

    private final String groupId;
    private final Map<String, String> maps;
    private String sign;

    public StaticsConfigMap(String groupId, Map<String, String> maps) {
        this.groupId = groupId;
        // The given map is kept, not copied, and getMaps returns it, so changes are shared; null
        // becomes an empty HashMap.
        this.maps = maps == null ? new HashMap<String, String>() : maps;
    }

    public static StaticsConfigMap parser(String json) throws IOException {
        // Null text gives null rather than an empty config.
        if (json == null) {
            return null;
        }
        JsonNode root = JsonHelper.parserStringToJsonNode(json);
        Map<String, String> maps = new HashMap<String, String>();
        JsonNode values = root.get("maps");
        if (values != null) {
            for (Iterator<Map.Entry<String, JsonNode>> it = values.getFields(); it.hasNext();) {
                Map.Entry<String, JsonNode> e = it.next();
                // A JSON null is kept as a key with a null value; other scalars become text, so
                // {"n":5} stores "5".
                maps.put(e.getKey(), e.getValue().isNull() ? null : e.getValue().getValueAsText());
            }
        }
        StaticsConfigMap config = new StaticsConfigMap(JsonHelper.getText(root, "group"), maps);
        config.setSign(JsonHelper.getText(root, "sign"));
        return config;
    }

    public String toJson() {
        // Keys come out in the order group, sign, maps, with maps written as a nested object.
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        root.put("group", groupId);
        root.put("sign", sign);
        root.put("maps", maps);
        return JsonHelper.toJson(root);
    }

    public String getGroupId() {
        return groupId;
    }

    public Map<String, String> getMaps() {
        return maps;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
