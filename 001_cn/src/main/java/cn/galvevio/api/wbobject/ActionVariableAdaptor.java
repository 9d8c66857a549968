/*
 * Handles placeholders in action response templates by plain string splitting: getVariables
 * collects the names written as ${name}, and encodeValue replaces each @encode{text} block with
 * its URL-encoded text, repeating for nested blocks. main runs encodeValue on a sample request URL
 * and prints Util escaping results for a value containing a double quote.
 */
package cn.galvevio.api.wbobject;

import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 返回结构中包含变量的处理。主要用于Action部分的变量
 *
 */
public class ActionVariableAdaptor {
    /**
     * Used both as a literal marker and as a split regex; it holds no regex metacharacters, so
     * both uses match the same text.
     */
    private static final String ENCODE_KEY = "@encode";
    private static Set<String> weiboObjectFields = new HashSet<String>();
    private static Set<String> aggregateFields = new HashSet<String>();
    private static Set<String> basicFields = new HashSet<String>();

    static {
        weiboObjectFields.add("object_id");
        weiboObjectFields.add("object_type");
        weiboObjectFields.add("containerid");
        weiboObjectFields.add("domain_id");
        weiboObjectFields.add("uuid");
        aggregateFields.add("type");
        aggregateFields.add("sub_type");
        basicFields.add("uid");
    }
	
    private static boolean containEscape(String string) {
    	for (int i = 0; i < string.length(); i++) {
    	    char c = string.charAt(i);
    	    switch (c) {
    	            case '\"':
    	            case '\\':
    	            case '/':
    	            case '\b':
    	            case '\f':
    	            case '\n':
    	            case '\r':
    	            case '\t':
    	                return true;
    	            }
    	        }
    	return false;
    }
    
    private static String getEncodeWord(String field) {
        return ENCODE_KEY + "{" + field + "}";
    }
    /**
     * 支持多重嵌套编码，每轮替换一层@encode{...}，直到不再减少为止
     */
    private static String encodeValue(String template) {
        // lastCount holds the piece count from the previous round and index counts rounds; a later
        // round that does not lower the count ends the loop, so an @encode that cannot be replaced
        // never loops forever.
        int lastCount = 0;
        int index = 0;

        try {
            if (StringUtils.isBlank(template)) {
                return template;
            }
            while (template.indexOf(ENCODE_KEY) > -1) {
                String[] ar = template.split(ENCODE_KEY);
                if (ar.length <= 1 || (index != 0 && lastCount <= ar.length))
                    return template;
                lastCount = ar.length;
                Set<String> encodedSet = new HashSet<String>();
                // Each piece after the first starts right after a marker; the key runs from its
                // first { to the next }, e.g. a@encode{x y}b splits into a and {x y}b, giving key
                // x y, which becomes x+y and the result ax+yb.
                for(int i=1; i < ar.length; i++){
                    int index1 = ar[i].indexOf("{");
                    if(index1 >= 0){
                        int index2 = ar[i].indexOf("}",index1+1);
                        if(index2 >= 0){
                            String encodeKey = ar[i].substring(index1+1, index2);
                            if(encodeKey!= null){
                                encodedSet.add(encodeKey);
                            }
                        }
                    }
                }

                // Keys are gathered into a set first, so a repeated block is encoded once while
                // String.replace rewrites every copy.
                for (String key : encodedSet) {
                    template = template.replace(getEncodeWord(key), URLEncoder.encode(key,"UTF-8"));
                }
                index++;
            }
        } catch (Exception e) {
            // An encoding failure returns the template as rewritten so far.
            return template;
        }

        return template;
    }

    private static String getVariableWord(String field) {
        return "\\$\\{" + field + "\\}";
    }

    /**
     * 查询字符串中包含的变量
     */
    @SuppressWarnings("unchecked")
    public static Set<String> getVariables(String string) {
        // Blank input or text without $ returns the shared immutable empty set, which callers must
        // not modify.
        if (StringUtils.isBlank(string)) {
            return Collections.EMPTY_SET;
        }
        String[] ar = string.split("\\$");
        if (ar.length <= 1) {
            return Collections.EMPTY_SET;
        }
        Set<String> rs = new HashSet<String>();
        for (int i = 1; i < ar.length; i++) {
            // Limit -1 keeps trailing empty parts, so a${x}b${y} gives pieces {x}b and {y}, split
            // into [, x, b] and [, y, ], and both x and y are found; without it {y} would have
            // only two parts and be skipped, while a piece like 5 with no braces is skipped
            // anyway.
            String[] keys = ar[i].split("\\{|\\}", -1);
            if (keys == null || keys.length < 3) {
                continue;
            }
            rs.add(keys[1]);
        }
        return rs;
    }



    private static String getObjectVariable(String key,JsonWrapper jsonWrapper){
        String variable = key.substring(7);
        return getValue(variable,jsonWrapper);
    }

    private static String getValue(String variable, JsonWrapper jsonWrapper){
        if(StringUtils.isBlank(variable)){
            return null;
        }
        return jsonWrapper.getString(variable);
    }



    public static void main(String[] args) {
        String template = "/2/page/button?request_url=@encode{http://m.service.example/pubs/gongyi/payClient?help_type=${object.additional_type}&uid=${uid}&object_id=${object_id}&money=${object.mobile_money}&text=@encode{${object.display_name}}}";
        System.out.println(ActionVariableAdaptor.encodeValue(template));

        String value = "WW\"XW";
        System.out.println(Util.htmlEscapeOnce(value));
        System.out.println(Util.toEscapeJson(Util.toEscapeJson(value)));
    }
}
