/*
 * Helper checks for highlighting status text: it classifies verified users, picks an identifier
 * for a highlight word, and blanks out mentions, #topics# and short links so later scanning sees
 * only plain text. Each clean step replaces a match with spaces of equal length, so the string
 * length and the offsets of all other characters stay the same. cleanContent runs the mention,
 * topic and URL passes in that order, each on the previous result. Mention names come from
 * getMentionNames, which strips punctuation with getFilterMblogString, splits on spaces and cuts
 * tokens at '@' through the recursive getSubAt.
 */
package com.weibo.api.status.util;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.TextUtils;
import cn.galvevio.api.data.protobuf.HighlightWordVector;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StatusContentHighlightUtil {
    
    /** 判断用户是否为蓝V*/
    public static boolean isBlueV(SinaUser user) {
        // Blue requires a verified user whose verified type lies in 1..7 inclusive; a null user or
        // a type of 8 gives false.
        if (null != user && user.isVerified() && user.getVerifiedType() >= 1 && user.getVerifiedType() <= 7) {
            return true;
        }
        return false;
    }
    
    /** 判断用户是否为橙V*/
    public static boolean isOrangeV(SinaUser user) {
        // Orange means verified type exactly 0; an unverified user with type 0 still gives false.
        if (null != user && user.isVerified() && user.getVerifiedType() == 0) {
            return true;
        }
        return false;
    }
    
    /** 获取高亮词的唯一标识符
     * 如果广告id标识存在,获取广告id作为uuid值
     */
    public static String getHighlightWordUniqueFlag(HighlightWordVector.HighlightWord highlightWord) {
    	if(highlightWord == null) {
    		return "";
    	}
    	// The ad id takes priority, so two ad words with the same text but different adids stay
    	// distinct; a null or empty adid falls back to the word itself.
    	String adid = highlightWord.getAdid();
    	if(Strings.isNullOrEmpty(adid)) {
    		return highlightWord.getWord();
    	} else {
    		return adid;
    	}
    }
    
    /** 输入的内容替换topic/@/短链为相同长度的空格
     * @param content 需要分析的内容
     * @return content
     */
    public static String cleanContent(String content) {
        content = cleanMentionNames(content);
        content = cleanTopics(content);
        content = cleanShortUrl(content);
        return content;
    }
    
    /** 输入的内容@xxxxx替换为相同长度的空格
     * @param content 需要分析的内容
     * @return content
     */
    public static String cleanMentionNames(String content) {
        // Passes false, so a repost chain after //@ is not cut off and its names are blanked too.
        List<String> names = getMentionNames(content, false);
        if(null != names && names.size() > 0) {
            for(String name : names) {
                if(Strings.isNullOrEmpty(name)) {
                    continue;
                }
                String atname = "@"+name;
                // String.replace swaps every occurrence, so a name mentioned twice is blanked
                // everywhere in one pass; the space run has the same length as "@name".
                content = content.replace(atname, Strings.repeat(" ", atname.length()));
            }
        }
        return content;
    }
    
    /** 输入的内容#xxxxx#替换为相同长度的空格
     * @param content 需要分析的内容
     * @return content
     */
    public static String cleanTopics(String content) {
        List<String> topics = parseTopics(content);
        if (null != topics && topics.size() > 0) {
            for (String topic : topics) {
                if (Strings.isNullOrEmpty(topic)) {
                    continue;
                }
                // Rebuilds the delimited form because parseTopics returns only the inner text;
                // "#abc#" becomes five spaces.
                String topicStr = "#"+topic+"#";
                content = content.replace(topicStr, Strings.repeat(" ", topicStr.length()));
            }
        }
        return content;
    }
    
    /** 输入的内容短连接替换为相同长度的空格
     * @param content 需要分析的内容
     * @return content
     */
    public static String cleanShortUrl(String content) {
        // Links are gathered by TextUtils.collectUrl with its second argument true; each returned
        // URL text is blanked wherever it occurs.
        List<String> urls = TextUtils.collectUrl(content, true);
        if (null != urls && urls.size() > 0) {
            for (String url : urls) {
                if (Strings.isNullOrEmpty(url)) {
                    continue;
                }
                content = content.replace(url, Strings.repeat(" ", url.length()));
            }
        }
        return content;
    }
    
    /** 获取微博内容中的 转发微博提到的@昵称
     * @param isComment 原始内容是否为评论
     */
    public static List<String> getMentionNames(String srctext, boolean isComment){
        // For comments only the text before the first //@ is scanned; a comment starting with //@
        // yields an empty, immutable list.
        if(isComment) {
            int index = srctext.indexOf("//@");
            
            if( index == 0) {
                return Collections.emptyList();
            } else if (index > 0) {
                srctext = srctext.substring(0, index);
                ApiLogger.debug("getMentionNames contains //@ srctext cut:"+srctext);
            }
        }
        
        // Punctuation becomes spaces but '@' is not in the replaced set, so "hi,@bob:" splits into
        // the tokens "hi" and "@bob".
        String text = getFilterMblogString(srctext);
        List<String> names = new ArrayList<String>();
        if(text != null){
            String[] str = text.split(" ");
            for(String s : str){
                int iat = s.indexOf("@");
                if(iat >= 0){
                    // Text before the first '@' in a token is dropped; only what follows goes to
                    // getSubAt.
                    String at = s.substring(iat + 1);
                    getSubAt(at, names);
                }
            }
        }
        return names;
    }
    
    /**
     * Splits on each '@' recursively: "bob@amy" adds "bob", then recurses on "amy", which is added
     * as the last piece. Pieces before an '@' are kept at any non-zero length, but the final piece
     * is kept only if it has at most 32 characters; blank input ends the recursion.
     */
    private static void getSubAt(String name, List<String> names){
        if(StringUtils.isBlank(name))
            return;
        int iat = name.indexOf("@");
        if(iat >= 0){
            String at = name.substring(0, iat);
            if(at.length() > 0){
                names.add(at);
            }
            at = name.substring(iat + 1);
            getSubAt(at, names);
        }else if(name.length() <= 32){
            names.add(name);
        }
    }
    
    /**
     * Every character here is turned into a space by getFilterMblogString, covering ASCII and
     * full-width punctuation and control whitespace; '@' and letters are kept.
     */
    static char[] replanceChars = new String("`~!#$%^&*()=+[]{}|\\';:\"?/\r\n\t\f\b><,.　｀～！◎＃￥％" +
            "※×（）—＋－＝§÷】【『』‘’“”；：？、》。《，／＞＜｛｝＼").toCharArray();
    
    /** 从文本中过滤掉特殊的字符*/
    public static String getFilterMblogString(String text) {
        String retr = text;
        // A null input is returned as null, which getMentionNames then treats as having no names.
        if(retr == null)
            return retr;
        for (int i = 0; i < replanceChars.length; i++) {
            retr = retr.replace(replanceChars[i], ' ');
        }
        return retr;
    }
    
    /** 获取话题列表
     * 
     * @param text
     */
    public static List<String> parseTopics(String text) {
        
        if (!org.springframework.util.StringUtils.hasText(text)) {
            return Collections.emptyList();
        }
        
        //替换全角井号为半角井号
        List<String> topics = new ArrayList<String>();
        String temp = text.replace("＃", "#");
        // Entity forms of the apostrophe are decoded first so their '#' is not taken as a topic
        // delimiter.
        temp = temp.replace("&#039;", "'");
        temp = temp.replace("&#39;", "'");
        
        int startTag = temp.indexOf('#');
        int endTag = 0;

        if (startTag < 0) {
            return topics;
        }

        // The bound startTag < length-2 requires room for at least one character and a closing
        // '#'. Topics pair up left to right and a closing '#' is not reused as an opening one:
        // "#a#b#c#" yields "a" and "c", not "b".
        while (startTag >= 0 && endTag >= 0 && startTag < temp.length() - 2) {
            
            endTag = temp.indexOf('#', startTag + 1);
            //无结束井号
            if (endTag < 0) {
                break;
            }
            String topic = temp.substring(startTag + 1, endTag);
            // Empty or whitespace-only pairs such as "# #" are skipped but still consume both '#'
            // characters.
            if (org.springframework.util.StringUtils.hasText(topic)) {
                topics.add(topic);
            }
            
            startTag = temp.indexOf('#', endTag + 1);
        }
        
        return topics;
    }

}
