/*
 * Classifies verified users by type, picks an identifier for a highlight word, and blanks
 * mentions, topics and short URLs out of status text. Each clean method replaces every item it
 * finds with the same number of spaces, so the cleaned text keeps the length and character
 * positions of the input. Mentions are found in three steps: getFilterMblogString turns the
 * characters in replanceChars into spaces, the text is split on spaces, and getSubAt breaks each
 * token at every '@'. Topics are the text between pairs of '#' located by parseTopics.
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

    /**
     * 根据认证信息判断是否为蓝V
     *
     * @param user
     * @return
     */
    public static boolean isBlueV(SinaUser user) {
        // Verified types 1 through 7 inclusive count; a null user or an unverified user gives
        // false.
        if (null != user && user.isVerified() && user.getVerifiedType() >= 1 && user.getVerifiedType() <= 7) {
            return true;
        }
        return false;
    }

    /**
     * 根据认证信息判断是否为黄V
     *
     * @param user
     * @return
     */
    public static boolean isOrangeV(SinaUser user) {
        if (null != user && user.isVerified() && user.getVerifiedType() == 0) {
            return true;
        }
        return false;
    }

    public static String getHighlightWordUniqueFlag(HighlightWordVector.HighlightWord highlightWord) {
        if (highlightWord == null) {
            return "";
        }
        String adid = highlightWord.getAdid();
        // The adid is preferred when present; otherwise the word itself serves as the flag. A null
        // highlight word gives "".
        if (Strings.isNullOrEmpty(adid)) {
            return highlightWord.getWord();
        } else {
            return adid;
        }
    }

    public static String cleanContent(String content) {
        // Each pass works on the output of the previous one; because matches are blanked in place,
        // the later passes still see the original positions.
        content = cleanMentionNames(content);
        content = cleanTopics(content);
        content = cleanShortUrl(content);
        return content;
    }

    public static String cleanMentionNames(String content) {
        List<String> names = getMentionNames(content, false);
        if (null != names && names.size() > 0) {
            for (String name : names) {
                if (!Strings.isNullOrEmpty(name)) {
                    String atname = "@" + name;
                    // String.replace blanks every occurrence of "@name", not just the first.
                    // Example: in "hi @bob!" the filter turns '!' into a space, giving the name
                    // "bob", and the content becomes "hi" followed by five spaces and "!".
                    content = content.replace(atname, Strings.repeat(" ", atname.length()));
                }
            }
        }
        return content;
    }

    /**
     * 过滤内容中含有的话题
     *
     * @param content
     * @return
     */
    public static String cleanTopics(String content) {
        List<String> topics = parseTopics(content);
        if (null != topics && topics.size() > 0) {
            for (String topic : topics) {
                if (!Strings.isNullOrEmpty(topic)) {
                    String topicStr = "#" + topic + "#";
                    content = content.replace(topicStr, Strings.repeat(" ", topicStr.length()));
                }
            }
        }
        return content;
    }

    /**
     * 过滤内容中含有的url
     *
     * @param content
     * @return
     */
    public static String cleanShortUrl(String content) {
        List<String> urls = TextUtils.collectUrl(content, true);
        if (null != urls && urls.size() > 0) {
            for (String url : urls) {
                if (!Strings.isNullOrEmpty(url)) {
                    content = content.replace(url, Strings.repeat(" ", url.length()));
                }
            }
        }
        return content;
    }

    public static List<String> getMentionNames(String srctext, boolean isComment) {
        //评论跳过转发内容，不解析其中的at
        if (isComment) {
            // For comments, text from the first "//@" onward is ignored; a comment that starts
            // with "//@" yields no names.
            int index = srctext.indexOf("//@");
            if (index == 0) {
                return Collections.emptyList();
            }
            if (index > 0) {
                srctext = srctext.substring(0, index);
                ApiLogger.debug("getMentionNames contains //@ srctext cut:" + srctext);
            }
        }
        String text = getFilterMblogString(srctext);
        List<String> names = new ArrayList<String>();
        if (text == null) {
            return names;
        }
        // '@' is not in replanceChars, so each space-separated token keeps its '@'. Characters
        // before the first '@' in a token are dropped.
        String[] str = text.split(" ");
        for (String s : str) {
            int iat = s.indexOf("@");
            if (iat >= 0) {
                String at = s.substring(iat + 1);
                getSubAt(at, names);
            }
        }
        return names;
    }

    private static void getSubAt(String name, List<String> names) {
        if (StringUtils.isBlank(name)) {
            return;
        }
        int iat = name.indexOf("@");
        // A token such as "x@a@b@c" gives "a@b@c" here; "a" and "b" are added because each comes
        // before an '@', and "c" is handled as the final segment.
        if (iat >= 0) {
            String at = name.substring(0, iat);
            if (at.length() > 0) {
                names.add(at);
            }
            at = name.substring(iat + 1);
            getSubAt(at, names);
        } else {
            // Only the final segment is held to the 32-character limit; a longer final segment is
            // dropped, while earlier segments are added at any length.
            if (name.length() > 32) {
                return;
            } else {
                names.add(name);
            }
        }
    }

    static char[] replanceChars = "`~!#$%^&*()=+[]{}|\\';:\"?/\r\n\t\f\b><,.\u3000\uff40\uff5e\u00b7\uff01\u25ce\uff03\uffe5\uff05\u203b\u00d7\uff08\uff09\u2014\uff0b\uff0d\uff1d\u00a7\u00f7\u3011\u3010\u300e\u300f\u2018\u2019\u201c\u201d\uff1b\uff1a\uff1f\u3001\u300b\u3002\u300a\uff0c\uff0f\uff1e\uff1c\uff5b\uff5d\uff3c".toCharArray();

    /**
     * 将特定字符替换为空格
     *
     * @param text
     * @return
     */
    public static String getFilterMblogString(String text) {
        String retr = text;
        if (retr == null) {
            return retr;
        }
        for (int i = 0; i < StatusContentHighlightUtil.replanceChars.length; i++) {
            retr = retr.replace(StatusContentHighlightUtil.replanceChars[i], ' ');
        }
        return retr;
    }

    public static List<String> parseTopics(String text) {
        if (!org.springframework.util.StringUtils.hasText(text)) {
            return Collections.emptyList();
        }
        List<String> topics = new ArrayList<String>();
        // The escaped character and the two numeric HTML entities for an apostrophe are normalised
        // first, so delimiters and quotes compare uniformly.
        String temp = text.replace("\uff03", "#");
        temp = temp.replace("&#039;", "'");
        temp = temp.replace("&#39;", "'");
        int startTag = temp.indexOf('#');
        if (startTag < 0) {
            return topics;
        }
        int endTag = 0;
        // Each pass pairs a '#' with the next one, then resumes searching after the closing '#'.
        // So in "#a# x #b#" the topics are "a" and "b", and " x " is not taken. A '#' in the last
        // two positions cannot start a topic, and an unmatched '#' ends the loop.
        while (startTag >= 0 && endTag >= 0 && startTag < temp.length() - 2) {
            endTag = temp.indexOf('#', startTag + 1);
            if (endTag < 0) {
                break;
            }
            String topic = temp.substring(startTag + 1, endTag);
            // Blank content such as "##" or "# #" is skipped.
            if (org.springframework.util.StringUtils.hasText(topic)) {
                topics.add(topic);
            }

            startTag = temp.indexOf('#', endTag + 1);
        }
        return topics;
    }

}
