/*
 * Finds numeric ids in an XML or JSON response body and either collects them by field or tag name
 * or rewrites old ids to new ones. parseText and replaceText pick the format from the first
 * non-whitespace character. Parsing then uses either a hand-written XML scanner or a Jackson tree
 * walk in parseNode; replacing uses a hand-written XML or JSON scanner. An id found inside a
 * tracked container element is keyed as the container name and id name joined by
 * IDS_TOOL_SEP_CHAR, and one under a filtered container is dropped. All methods are static and
 * keep their working state in locals, so each call builds a fresh map or string.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class IdsConvertTool {
    /**
     * Joins a container name and an id name in result keys, e.g. "retweeted_status" and "id" give
     * "retweeted_status.id".
     */
    public static final String IDS_TOOL_SEP_CHAR = ".";

    /**
     * 解析单个text中指定type的Id
     * 
     * @param text
     * @param types id、rt等的type名称
     * @param dataTypes 带有转发的微博
     * @param filterTypes 忽略的type例如user
     * @return
     */
    public static Map<String, List<Long>> parseText(String text, List<String> types,
            List<String> dataTypes, List<String> filterTypes) {
        // Each list is copied into a HashSet, so duplicate names collapse; a null list makes the
        // HashSet constructor throw before the checks of the Set overload run.
        return parseText(text, new HashSet<String>(types), new HashSet<String>(dataTypes),
                new HashSet<String>(filterTypes));
    }

    /**
     * With empty container and filter sets nothing is tracked or dropped, so every id is keyed by
     * its own field or tag name.
     */
    public static Map<String, List<Long>> parseText(String text, List<String> types) {
        return parseText(text, new HashSet<String>(types), new HashSet<String>(),
                new HashSet<String>());
    }

    /**
     * Ids inside a filtered container are dropped, but no key is ever prefixed.
     */
    public static Map<String, List<Long>> parseTextWithFilter(String text, List<String> types,
            List<String> filterDataTypes) {
        return parseText(text, new HashSet<String>(types), new HashSet<String>(),
                new HashSet<String>(filterDataTypes));
    }

    /**
     * Ids inside a subDataTypes container get that container's name as a key prefix, and nothing
     * is filtered.
     */
    public static Map<String, List<Long>> parseTextWithSubList(String text, List<String> types,
            List<String> subDataTypes) {
        return parseText(text, new HashSet<String>(types), new HashSet<String>(subDataTypes),
                new HashSet<String>());
    }


    /**
     * 解析单个text中指定type的Id
     * 
     * @param text
     * @param types id、rt等的type名称
     * @param subDataTypes 带有转发的微博
     * @param filteDataType 忽略的type例如user
     * @return
     */
    public static Map<String, List<Long>> parseText(String text, Set<String> types,
            Set<String> subDataTypes, Set<String> filteDataType) {

        // Null, blank or type-less input gives an empty modifiable map, never null.
        if (text == null || "".equals(text.trim()) || types == null || types.isEmpty()) {
            return new HashMap<String, List<Long>>();
        }
        // Only space, tab and newline are skipped here; the first other character decides, so text
        // opening with a carriage return or with plain text throws RuntimeException.
        for (int j = 0; j < text.length(); j++) {
            char c = text.charAt(j);
            if (c != ' ' && c != '\t' && c != '\n') {
                if (c == '<') {
                    return parseXmlText(text, types, subDataTypes, filteDataType);
                } else if (c == '{' || c == '[') {
                    return parseJsonText(text, types, subDataTypes, filteDataType);
                } else {
                    throw new RuntimeException("parse Error, format is not xml or json");
                }
            }
        }
        return new HashMap<String, List<Long>>();
    }

    /**
     * Scans the markup once without building a tree: builder gathers the name of the tag being
     * opened, and on '>' the tag is read as an id tag if its name is in types, or as a container
     * if it is in dataTypes or filterDataTypes. A name counts only while it is made of ASCII
     * letters and underscores right after '<'; '/', a digit or a space before attributes clears
     * builder, so closing tags and tags with attributes never match.
     */
    private static Map<String, List<Long>> parseXmlText(String text, Set<String> types,
            Set<String> dataTypes, Set<String> filterDataTypes) {
        Map<String, List<Long>> result = new HashMap<String, List<Long>>();
        StringBuilder builder = new StringBuilder();
        // Holds the last non-letter character; letters do not update it, so a whole word after '<'
        // is gathered.
        char pre = ' ';
        // Holds opened data-type tags with the newest first. An entry is removed when its closing
        // tag is seen, so each id is keyed or filtered by the innermost open data type.
        LinkedList<String> subList = new LinkedList<String>();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            if (c == '<') {
                // A closing tag pops only when it exactly matches the innermost open container, as
                // "</status>"; any other closing tag leaves subList as it is.
                if (subList.size() > 0 && text.startsWith("</" + subList.getFirst() + ">", i)) {
                    subList.removeFirst();
                }
                builder.setLength(0);
                pre = c;
            } else if (c == '>') {
                // types is checked before the container sets, so a name in both is always treated
                // as an id tag here.
                if (types.contains(builder.toString())) {
                    String type = builder.toString();
                    boolean start = false;
                    StringBuilder number = new StringBuilder();
                    // Reads the element content: digits build the id, whitespace is skipped, and
                    // the first '<' after a digit ends it; any other character stops the scan with
                    // nothing recorded. The loop advances the outer index i, so the outer loop
                    // never sees the consumed characters or the one that ended the scan.
                    for (i = i + 1; i < text.length(); i++) {
                        char nc = text.charAt(i);
                        if (nc >= '0' && nc <= '9') {
                            start = true;
                            number.append(nc);
                        } else if (nc == '<') {
                            if (start) {
                                // An id longer than a long can hold makes parseLong throw
                                // NumberFormatException, which is not caught in this method.
                                long value = Long.parseLong(number.toString());
                                // Example with types {id}, dataTypes {status}, filterDataTypes
                                // {user}: "<status><id>5</id><user><id>7</id></user></status>"
                                // gives {"status.id":[5]}, since the innermost container of 7 is
                                // user.
                                if (subList.size() > 0) {
                                    if (!filterDataTypes.contains(subList.getFirst())) {
                                        addToMap(result, subList.getFirst() + IDS_TOOL_SEP_CHAR
                                                + type, value);
                                    }
                                } else {
                                    addToMap(result, type, value);
                                }
                                break;
                            }
                        } else if (nc == ' ' || nc == '\t' || nc == '\n') {
                            continue;
                        } else {
                            // 格式不对
                            break;
                        }
                    }
                } else if (dataTypes.contains(builder.toString())
                        || filterDataTypes.contains(builder.toString())) {
                    // A container is pushed only when its next non-whitespace character is '<',
                    // that is when it holds child elements; one with text content is not tracked.
                    for (i = i + 1; i < text.length(); i++) {
                        char nc = text.charAt(i);
                        if (nc == '<') {
                            subList.addFirst(builder.toString());
                            // Steps back so the outer loop reads this '<' itself and starts the
                            // child tag's name.
                            i--;
                            break;
                        } else if (nc == '\t' || nc == '\n' || nc == ' ') {
                            continue;
                        } else {
                            // 格式错误
                            i--;
                            break;
                        }
                    }
                }

                builder.setLength(0);
                pre = c;
            } else if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_') {
                if (pre == '<') {
                    builder.append(c);
                }
            } else {
                if (builder.length() != 0) {
                    builder.setLength(0);
                }
                pre = c;
            }
        }
        return result;
    }

    /**
     * Creates each key's list on first use and appends in scan order, keeping duplicate ids.
     */
    private static void addToMap(Map<String, List<Long>> map, String type, long number) {
        List<Long> list = map.get(type);
        if (list == null) {
            list = new ArrayList<Long>();
            map.put(type, list);
        }
        list.add(number);
    }


    /**
     * 更新旧ID为最新ID
     * 
     * @param text
     * @param mapping
     * @return
     */
    public static String replaceText(String text, Map<String, Map<Long, Long>> mapping) {
        // Nothing to do returns the same text; mapping is keyed by field or tag name, each inner
        // map taking an old id to its new one.
        if (text == null || "".equals(text.trim()) || mapping == null || mapping.isEmpty()) {
            return text;
        }
        // Counting walks every inner map, so it runs only when debug logging is on.
        if (ApiLogger.isDebugEnabled()) {
            int count = 0;
            for (Map<Long, Long> map : mapping.values()) {
                count += map.size();
            }
            ApiLogger.debug("replaceText ids count is " + count);
        }
        // Same dispatch as parseText: the first character other than space, tab or newline selects
        // XML or JSON, and anything else throws.
        for (int j = 0; j < text.length(); j++) {
            char c = text.charAt(j);
            if (c != ' ' && c != '\t' && c != '\n') {
                if (c == '<') {
                    return replaceXmlText(text, mapping);
                } else if (c == '{' || c == '[') {
                    return replaceJsonText(text, mapping);
                } else {
                    throw new RuntimeException("parse Error, format is not xml or json");
                }

            }
        }
        return text;
    }

    /**
     * Copies text character by character into result and rewrites only numbers that follow a
     * quoted name found in mapping, leaving all other characters as they were. A name counts only
     * when everything between its quotes is ASCII letters or underscores, so "id2" never matches.
     * Example with mapping {"id":{1:100},"rt":{2:200}}: {"id":1,"rt":[1,2]} becomes
     * {"id":100,"rt":[1,200]}.
     */
    private static String replaceJsonText(String text, Map<String, Map<Long, Long>> mapping) {

        StringBuilder result = new StringBuilder();
        StringBuilder builder = new StringBuilder();
        char pre = ' ';
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                result.append(c);
                // builder is non-empty only at a quote that ends a run of letters begun right
                // after another quote.
                if (builder.length() != 0) {
                    if (mapping.containsKey(builder.toString())) {
                        String type = builder.toString();
                        boolean isList = false;
                        i++;
                        // Copies the colon, quotes, whitespace and any other non-digit characters
                        // up to the value's first digit or an opening '['; a digit is left at i
                        // for the single-value loop.
                        for (; i < text.length(); i++) {
                            char nc = text.charAt(i);
                            if (nc == '"' || nc == ':' || nc == ' ' || nc == '\t' || nc == '\n') {
                                result.append(nc);
                                continue;
                            } else if (nc == '[') {
                                result.append(nc);
                                isList = true;
                                break;
                            } else if (nc >= '0' && nc <= '9') {
                                break;
                            } else {
                                result.append(nc);
                                continue;
                            }
                        }
                        StringBuilder number = new StringBuilder();
                        if (!isList) {
                            // Reads a single id; a quote, comma or closing brace ends it and is
                            // copied after the number, and an id with no mapping entry is written
                            // back unchanged.
                            for (; i < text.length(); i++) {
                                char nc = text.charAt(i);
                                if (nc >= '0' && nc <= '9') {
                                    number.append(nc);
                                } else if (nc == '"' || nc == ',' || nc == '}') {
                                    long value = Long.parseLong(number.toString());
                                    Long replaceValue = mapping.get(type).get(value);
                                    if (replaceValue != null) {
                                        result.append(replaceValue);
                                    } else {
                                        result.append(value);
                                    }
                                    result.append(nc);
                                    break;
                                } else if (nc == ':' || nc == ' ' || nc == '\t' || nc == '\n') {
                                    result.append(nc);
                                    continue;
                                } else {
                                    break;
                                }
                            }
                        } else {
                            boolean start = false;
                            // Each list element is ended by a comma, quote or ']' and replaced on
                            // its own, with start and number reset per element; ']' ends the list.
                            for (i = i + 1; i < text.length(); i++) {
                                char nc = text.charAt(i);
                                if (nc >= '0' && nc <= '9') {
                                    start = true;
                                    number.append(nc);
                                } else if (nc == '"' || nc == ',' || nc == ']') {
                                    if (start) {
                                        long value = Long.parseLong(number.toString());
                                        Long replaceValue = mapping.get(type).get(value);
                                        if (replaceValue != null) {
                                            result.append(replaceValue);
                                        } else {
                                            result.append(value);
                                        }
                                        result.append(nc);
                                        start = false;
                                        number.setLength(0);
                                    } else {
                                        result.append(nc);
                                    }
                                    if (nc == ']') {
                                        break;
                                    }
                                } else if (nc == ' ' || nc == '\t' || nc == '\n') {
                                    result.append(nc);
                                    continue;
                                } else {
                                    // 格式错误
                                    break;
                                }
                            }
                        }
                    }
                    // Reset for mapped and unmapped names alike, so the next quote starts a fresh
                    // name.
                    builder.setLength(0);
                }
                pre = c;
            } else if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_') {
                if (pre == '"') {
                    builder.append(c);
                }
                result.append(c);
            } else {
                if (builder.length() != 0) {
                    builder.setLength(0);
                }
                pre = c;
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Copies the markup into result and swaps the numeric content of any tag whose name is in
     * mapping, with the same tag-name rules as parseXmlText. Example with mapping {"id":{5:50}}:
     * "<id>5</id>" becomes "<id>50</id>", while an id with no entry is written back as it was.
     */
    private static String replaceXmlText(String text, Map<String, Map<Long, Long>> mapping) {
        StringBuilder result = new StringBuilder();
        StringBuilder builder = new StringBuilder();
        char pre = ' ';

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                builder.setLength(0);
                pre = c;
            } else if (c == '>') {
                // For a mapped tag the '>' is copied here and the branch ends with continue, which
                // skips the shared append at the bottom.
                if (mapping.containsKey(builder.toString())) {
                    result.append(c);
                    String type = builder.toString();
                    boolean start = false;
                    StringBuilder number = new StringBuilder();
                    for (i = i + 1; i < text.length(); i++) {
                        char nc = text.charAt(i);
                        if (nc >= '0' && nc <= '9') {
                            start = true;
                            number.append(nc);
                        } else if (nc == '<') {
                            // A '<' before any digit ends the scan and is left for the outer loop
                            // to copy.
                            if (start) {
                                long value = Long.parseLong(number.toString());
                                Long replaceValue = mapping.get(type).get(value);
                                if (replaceValue != null) {
                                    result.append(replaceValue);
                                } else {
                                    result.append(value);
                                }
                                // The '<' is copied here because the outer loop steps past it
                                // after the break.
                                result.append(nc);
                                break;
                            }
                            i--;
                            break;
                        } else if (nc == ' ' || nc == '\t' || nc == '\n') {
                            // Whitespace is copied at once, so whitespace before the id stays
                            // ahead of the rewritten number.
                            result.append(nc);
                            continue;
                        } else {
                            // 格式不对
                            result.append(number);
                            // Digits read so far are kept unchanged and the unexpected character
                            // is handed back to the outer loop, which copies it.
                            i--;
                            break;
                        }
                    }
                    builder.setLength(0);
                    pre = c;
                    continue;
                }
            } else if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_') {
                if (pre == '<') {
                    builder.append(c);
                }
            } else {
                if (builder.length() != 0) {
                    builder.setLength(0);
                }
                pre = c;
            }
            // Every character not consumed by a mapped tag's scan is copied here, including each
            // '<' and any '>' of an unmapped tag.
            result.append(c);
        }

        return result.toString();
    }

    /**
     * Builds the full Jackson tree before walking it, so malformed JSON fails before any id is
     * collected: the error is logged and an empty map is returned. A top-level array is walked
     * element by element with no enclosing name.
     */
    private static Map<String, List<Long>> parseJsonText(String text, Set<String> types,
            Set<String> subDataTypes, Set<String> filterDataTypes) {
        Map<String, List<Long>> result = new HashMap<String, List<Long>>();
        try {
            JsonParser jp =
                    new JsonFactory().createJsonParser(
                            new StringReader(text));
            ObjectMapper jtm = new ObjectMapper();
            JsonNode root = jtm.readTree(jp);
            if (root.isArray()) {
                Iterator<JsonNode> it = root.getElements();
                while (it.hasNext()) {
                    JsonNode node = it.next();
                    parseNode(null, node, types, subDataTypes, filterDataTypes, result);
                }
            } else {
                parseNode(null, root, types, subDataTypes, filterDataTypes, result);
            }
        } catch (JsonParseException e) {
            ApiLogger.error("IdsJsonTool parseNode error", e);
        } catch (IOException e) {
            ApiLogger.error("IdsJsonTool parseNode error", e);
        }
        if (ApiLogger.isDebugEnabled()) {
            int count = 0;
            for (List<Long> list : result.values()) {
                count += list.size();
            }
            ApiLogger.debug("parseJsonText match ids count is " + count);
        }
        return result;
    }

    /**
     * Walks one node, where fieldName is the name of the field holding it, or null at the top.
     * Only that immediate parent name decides prefixing and filtering: with filter {user} and sub
     * {status}, {"user":{"status":{"id":1}}} still yields "status.id". Example with types {id},
     * sub {retweeted_status}, filter {user}: {"id":1,"retweeted_status":{"id":2,"user":{"id":3}}}
     * gives {"id":[1],"retweeted_status.id":[2]}.
     */
    private static void parseNode(String fieldName, JsonNode node, Set<String> types,
            Set<String> subDataTypes, Set<String> filterDataTypes, Map<String, List<Long>> result) {
        // An array reaching this branch is itself an element of another array; its scalar elements
        // are recorded under fieldName with no check against types.
        if (node.isArray()) {
            Iterator<JsonNode> it = node.getElements();
            while (it.hasNext()) {
                JsonNode subNode = it.next();
                if (subNode.isContainerNode()) {
                    parseNode(fieldName, subNode, types, subDataTypes, filterDataTypes, result);
                } else {
                    addToResultMap(result, fieldName, subNode.getValueAsText());
                }
            }
        } else {
            Iterator<String> fit = node.getFieldNames();
            while (fit.hasNext()) {
                String name = fit.next();
                JsonNode value = node.getFieldValue(name);
                // A name can serve both roles: an object value recurses with the name as parent,
                // while a scalar value is checked against types, so "status" may sit in both sets.
                if (value.isContainerNode()) {
                    if (value.isArray()) {
                        Iterator<JsonNode> it = value.getElements();
                        while (it.hasNext()) {
                            JsonNode subNode = it.next();
                            if (subNode.isContainerNode()) {
                                // Objects inside an array take the array's field name as parent,
                                // so each object in "statuses":[...] sees fieldName "statuses".
                                parseNode(name, subNode, types, subDataTypes, filterDataTypes,
                                        result);
                            } else {
                                // Scalars directly in a field's array are keyed by the bare field
                                // name, with no prefix and no filter check.
                                if (types.contains(name)) {
                                    addToResultMap(result, name, subNode.getValueAsText());
                                }
                            }
                        }
                    } else {
                        parseNode(name, value, types, subDataTypes, filterDataTypes, result);
                    }
                } else {
                    // At the top fieldName is null, which matches neither set unless a null entry
                    // was added, so top-level ids keep their bare name.
                    if (types.contains(name) && !filterDataTypes.contains(fieldName)) {
                        String type = name;
                        if (subDataTypes.contains(fieldName)) {
                            type = fieldName + IDS_TOOL_SEP_CHAR + name;
                        }
                        addToResultMap(result, type, value.getValueAsText());
                    }
                }
            }
        }
    }

    /**
     * The list is created before parsing, so a key whose only values are not whole numbers, such
     * as 1.5, still appears with an empty list; each bad value is logged and skipped.
     */
    private static void addToResultMap(Map<String, List<Long>> result, String name, String value) {
        List<Long> list = result.get(name);
        if (list == null) {
            list = new ArrayList<Long>();
            result.put(name, list);
        }
        try {
            list.add(Long.parseLong(value));
        } catch (NumberFormatException e) {
            ApiLogger.error(new StringBuilder(128).append("IdsJsonTool addToResultMap error,name=")
                    .append(name).append(" value=").append(value));
        }
    }


    /**
     * Reads a local JSON dump line by line, rejoining lines with '\n', runs parseJsonText with
     * these names and prints each type:id pair in HashMap key order.
     */
    public static void main(String[] args) throws IOException {
        String path = "/Users/someuser/temp/curlFile/";

        BufferedReader reader = new BufferedReader(new FileReader(new File(path + "timeline")));
        StringBuilder builder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append('\n');
        }
        Set<String> types = new HashSet<String>();
        types.add("id");
        types.add("status_id");
        types.add("idstr");
        types.add("status");
        Set<String> dataTypes = new HashSet<String>();
        dataTypes.add("reply_comment");
        dataTypes.add("status");
        dataTypes.add("retweeted_status");
        Set<String> filterDataTypes = new HashSet<String>();
        filterDataTypes.add("user");
        filterDataTypes.add("tags");
        Map<String, List<Long>> result =
                parseJsonText(builder.toString(), types, dataTypes, filterDataTypes);
        for (Iterator<String> tit = result.keySet().iterator(); tit.hasNext();) {
            String type = tit.next();
            List<Long> list = result.get(type);
            for (long id : list) {
                System.out.println(type + ":" + id);
            }
        }

    }
}
