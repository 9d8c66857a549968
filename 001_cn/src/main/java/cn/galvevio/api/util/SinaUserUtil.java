/*
 * Static helpers for user profile paths and numeric display values. One builds a profile path from
 * the vanity fields or the uid. Others give a CRC32-based one-in-ten test on a uid, round an int
 * down to its leading digit, and map credit scores between stored and displayed forms. The methods
 * share no state.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.PrivacySettings;

import org.apache.commons.lang.StringUtils;

public class SinaUserUtil {
    /**
     * 获取用户主页的路径
     * 主页路径规则：隐私设置为1时优先使用域名，其次微号；否则优先使用微号，其次域名；都没有时使用uid。
     * @see PrivacySettings.WeihaoPrivacy
     * @param user
     * @return
     */
    public static String getSinaUserURL(SinaUser user) {
        // Passes the numeric id as a string, so the blank-uid check never fires on this path; user
        // must be non-null.
        return getSinaUserURL(user.weihao, user.domain, Long.toString(user.id), user.privacy);
    }

    /**
     * 获取用户主页的路径
     * 主页路径规则：隐私设置为1时优先使用域名，其次微号；否则优先使用微号，其次域名；都没有时使用uid。
     * @see PrivacySettings.WeihaoPrivacy
     * @param weihao
     * @param domain
     * @param uid
     * @param privacy
     * @return
     */
    @Deprecated
    public static String getSinaUserURL(String weihao, String domain, String uid,long privacy) {
        if (StringUtils.isBlank(uid)) {
            throw new IllegalArgumentException("uid can not be empty.");
        }
        
        // Only a returned value of 1 puts the domain first; any other value puts the weihao first.
        int p = PrivacySettings.WeihaoPrivacy.getPrivacy(privacy);
        String url = "";
        if (p == 1) {
            if (domain != null && !"".equals(domain)) {
                url += domain;
            } else if (weihao != null && !"".equals(weihao)) {
                url += weihao;
            }
        } else {
            if (weihao != null && !"".equals(weihao)) {
                url += weihao;
            } else if (domain != null && !"".equals(domain)) {
                url += domain;
            }
        }

        // Fields equal to "" count as absent, but whitespace-only ones do not. With neither
        // present, uid "12345" gives "uc12345" and the ten-character "1234567890" gives
        // "u/1234567890".
        if ("".equals(url)) {
            if (uid.length() < 10) {
                url += "uc" + uid;
            } else {
                url += "u/" + uid;
            }
        }
        return url;
    }
    
    /**
     * uid的crc32值对10取模为0时返回true
     * @param uid
     * @return
     */
    public static boolean needMess(long uid) {
        // The CRC32 value is cast to int and may turn negative. Java's % keeps the sign, but
        // negative multiples of ten still give 0, so -20 returns true.
        int result = (int) ApiUtil.getCrc32(String.valueOf(uid));
        return (result % 10 == 0);
    }
      
    /**
     *取绝对值后只保留最高位数字，其余各位置零。
     *例:12345 ----> 10000
     */
    public static int getMessNumber(int number){
        // For -907 the loop divides twice, leaving 9 with count 2, so the result is 900; 0 and
        // single digits come back unchanged.
        number=Math.abs(number);
        int count=0;
        while(number/10!=0)
        {
            number=number/10;
            count++;
        }
        return number*(int)Math.pow(10, count);
    }
    
    
    /**
     * 0或-1显示成80，-2显示成0，其余的不变
     **/
    public static int getDisplayCreditScore(int realVal){
        // Round trip with setDBCreditScore: a score of 0 is stored as -2 and displayed as 0, while
        // a stored 0 or -1 is displayed as 80.
        if (realVal == 0 || realVal == -1) {
            return 80;
        }
        if (realVal == -2) {
            return 0;
        }
        return realVal;
    }
    
    
    /**
     * 对数据库中的积分进行处理，0 变成-2。
     **/
    public static int setDBCreditScore(int realVal){
        if (realVal == 0) {
            return -2;
        }
        return realVal;
    }
}
