/*
 * Turns stored message text into display text: link tags become URLs, user-tag tags become their
 * URL-decoded tag value, and HTML entities are unescaped. subString separately trims text to a
 * display width in which wide characters count double.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.commons.util.html.HtmlUtils;

import java.net.URLDecoder;

public class DmTextUtil {

    private static String taglinkStart = "<sina:link src=\"";

    private static String taglinkEnd = "\"/>";

    private static String tagtagStart = "<sina:usertag tag=\"";

    private static String tagtagEnd = "\"/>";

    /**
     * Null yields an empty string. Link tags are expanded first, then user tags, then entities are
     * unescaped, so entities inside tag values are unescaped only after expansion.
     */
    public static String dmReplaceSinaLink(String src) {

        if (src == null) {
            return "";
        }

        String retr;

        retr = replaceSinaLinkAtStart(src);
        retr = replaceSinaTag(retr);
        retr = HtmlUtils.htmlUnescape(retr);

        return retr;
    }

    private static String replaceSinaTag(String src) {

        if (src == null || src.trim().equals("")) {
            return src;
        }

        String retr = src;

        int start = src.indexOf(tagtagStart);
        if (start < 0) {
            return retr;
        }

        String endStr = src.substring(start + tagtagStart.length());
        int end = endStr.indexOf(tagtagEnd);
        // end > 0 requires a non-empty value; an empty value or a missing closing part leaves that
        // tag and the rest of the text unchanged and ends the recursion. Each replacement recurses
        // to handle the next tag. A value runs from the opening part to the first double quote
        // after it.
        if (end > 0) {
            retr = src.substring(0, start);
            end = start + tagtagStart.length() + end;

            int dend = endStr.indexOf("\"");
            dend = start + tagtagStart.length() + dend;

            String linkCode = src.substring(start + tagtagStart.length(), dend);

            // If decoding throws, the value is dropped and only the surrounding text is kept.
            try {
                retr = retr + URLDecoder.decode(linkCode, "utf-8");
            } catch (Exception e) {
            }

            retr = retr + src.substring(end + tagtagEnd.length());

            return replaceSinaTag(retr);
        } else {
            return retr;
        }
    }

    public static String replaceSinaLinkAtStart(String src) {

        String retr = src;

        int start = src.indexOf(taglinkStart);
        if (start < 0) {
            return retr;
        }

        String endStr = src.substring(start + taglinkStart.length());
        int end = endStr.indexOf(taglinkEnd);
        if (end > 0) {
            retr = src.substring(0, start);
            end = start + taglinkStart.length() + end;

            int dend = endStr.indexOf("\"");
            dend = start + taglinkStart.length() + dend;

            String linkCode = src.substring(start + taglinkStart.length(), dend);

            if (!linkCode.toLowerCase().startsWith("http://")) {
                retr = retr + "http://t.cn/" + linkCode;
            } else {
                retr = retr + linkCode;
            }

            retr = retr + src.substring(end + taglinkEnd.length());

            return dmReplaceSinaLink(retr);
        } else {
            return retr;
        }
    }

    // Cuts the string to num width units; characters above 0xFF count as two units.
    public static String subString(String str, int num) {
        char[] charArray = str.toCharArray();

        String subStr = "";

        int index = 0;
        for (int i = 0, j = 0; i < num && j < charArray.length; ) {
            char tempchar = charArray[j];

            if (tempchar > 255) {
                i += 2;

                // A wide character that would overshoot the limit by one is not counted: j stays
                // put and, since i now exceeds num, the loop ends. Example: num=3 on "ab" plus one
                // wide character gives i=1, 2, then 4, so index stays 2 and the result is "ab";
                // with num=4 all three characters are kept.
                if (i > num && i == num + 1) {
                    continue;
                }
            } else {
                i++;
            }

            index++;
            j++;
        }
        subStr = str.substring(0, index);
        return subStr;
    }
}
