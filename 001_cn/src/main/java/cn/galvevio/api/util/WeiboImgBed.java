/*
 * Validates picture ids and turns them into image URLs, picking a numbered host from the id.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class WeiboImgBed {
    
    /**
     * Requires 22 to 40 ASCII letters or digits, so the indices 9 and 21 read in getImgURL always
     * exist.
     */
    private static final Pattern p = Pattern.compile("^[0-9a-zA-Z]{22,40}$");
    
    public static boolean isValidPID(String pid) {
        if (StringUtils.isBlank(pid)) return false;
        Matcher m = p.matcher(pid);
        return m.matches();
    }
    
    /**
     * 已知pid，获取对应的url
     * @param pid
     * @param type - 图片规格
     * @return
     */
    public static String getImgURL(String pid, String type) {
        if (!isValidPID(pid)) return "";
        String url = "";
        if (pid.charAt(9) == 'w') {
            // 成功返回url， 否则为空字符串
            long zone = (ApiUtil.getCrc32(pid) & 3) + 1;
            String ext = pid.charAt(21) == 'j'?"jpg":"gif";
            url = String.format("http://ww%d.imgcdn.example/%s/%s.%s", zone, type, pid, ext);
        } else {
            long zone;
            try {
                String factor = "0x" + pid.substring(pid.length() - 2);
                // Reads the last two characters as hex, keeps the low four bits and adds one. For
                // example, an id ending in 3f gives 63, then 15, then zone 16. Endings that are
                // not hex, such as zz, throw, log a warning and return an empty string.
                zone = (Integer.decode(factor) & 0xF) + 1;
            } catch (Exception e) {
                ApiLogger.warn("Invalid pid : " + pid);
                return "";
            }
            url = String.format("http://ss%d.imgcdn.example/%s/%s&690", zone, type, pid);
        }
        return url;
    }
    
}
