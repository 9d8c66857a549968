package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiUtil;

import org.apache.commons.lang.StringUtils;

public class Tavatar {
    
    /**
     * 获取老版本的头像URL
     * @param uid 
     * @param version - 头像的版本号值，没有则为0
     * @param sex - 性别，1为男，其他为女
     * @param width - 头像宽度
     * @return
     */
    private static String _getOldAvatarURL(long uid, long version, byte sex, int width) {
        // Any value other than 1 maps to flag 0.
        int sexFlag = sex == 1? 1: 0;
        // The low two bits pick a host from 1 to 4, for example uid 10 gives 10 & 3 = 2, so host
        // 3.
        long zone = (uid & 3) + 1; // 返回一个uid取模4的值，范围在1~4内
        return String.format("http://tp%d.imgcdn.example/%d/%d/%d/%d", zone, uid, width, version, sexFlag);
    }
    
    /**
     * 获取新版本的用户头像，width大于0时表示头像宽度
     * @param pid
     * @param width
     * @return
     */
    private static String _getNewAvatarURL(String pid, String coordinates, int width) {
        String url = "";
        String ext = "";
        long zone = (ApiUtil.getCrc32(pid) & 3) + 1;
        // Reads index 21, so pid must be at least 22 characters long; any character other than 'j'
        // gives gif.
        ext = pid.charAt(21) == 'j'?"jpg":"gif";
        // A width of zero or less leaves the width segment out of the path.
        if(width > 0) 
            url = String.format("http://ww%d.imgcdn.example/%s.%d/%s.%s", zone, coordinates, width, pid, ext);
        else
            url = String.format("http://ww%d.imgcdn.example/%s/%s.%s", zone, coordinates, pid, ext);
        return url;
    }
    
    /**
     * 获取老版本的默认头像URL
     * @param uid 
     * @param sex - 性别，1为男，其他为女
     * @param width - 头像宽度
     * @return
     */
    public static String defaultAvatarURL(long uid, byte sex, int width) {
        return _getOldAvatarURL(uid, 0, sex, width);
    }
    
    /**
     * 检查是否有老版本的头像
     * @param pid
     * @param version
     * @return
     */
    public static boolean hasAvatar(String pid, long version) {
        // Returns false only when pid is blank and version is 0; either one alone is enough to
        // count as having an avatar.
        if (StringUtils.isBlank(pid) && version == 0)
            return false;       
        else return true;
    }
    
    /**
     * 检查是否有高清头像
     * @param pid
     * @param coordinates
     * @return
     */
    public static boolean hasAvatarHD(String pid, String coordinates) {
        if (StringUtils.isBlank(pid) || StringUtils.isBlank(coordinates))
            return false;
        else return true;
    }
    
    /**
     * 获取老版本头像的URL
     * @param uid
     * @param version - 头像的版本号值，没有则为0
     * @param sex - 性别，1为男，其他为女
     * @param width - 头像宽度
     * @return
     */
    public static String getAvatarURL(long uid, long version, byte sex, int width) {
       return _getOldAvatarURL(uid, version, sex, width);
    }
    
    /**
     * 获取新版本的用户头像，width大于0时表示头像宽度
     * @param pid
     * @param width
     * @return
     */
    public static String getAvatarHD(String pid, String coordinates, int width) {
        // Invalid pids return an empty string, which also guards the charAt(21) call in
        // _getNewAvatarURL.
        if(!WeiboImgBed.isValidPID(pid)) return "";
        return _getNewAvatarURL(pid, coordinates, width);
    }
}
