package cn.galvevio.api.user.service;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.TmpNick;

import java.io.IOException;
import java.util.List;

public interface UserCheckService {

    /**
     * 用户微号是否可用,若不可用抛出异常.
     *
     * @param uid
     * @param nick
     * @param user
     * @param resax
     */
    public boolean isNickAvailableWithException(long uid, String nick, SinaUser user, String resax, int sysint,
            boolean usingSafeIt) throws UserException;

    /**
     * 用户微号是否可用 1、判断是否为保留微号 2、判断是否已使用 3、判断是否含有保留关键字 4、判断是否XX的YY
     *
     * @param uid
     * @param nick
     * @param user
     * @param resax
     */
    public boolean isNickAvailable(long uid, String nick, SinaUser user, String resax, int sysint, boolean locktime,
            boolean usingSafeIt);

    /**
     * Overload of isNickAvailable without the usingSafeIt argument.
     */
    public boolean isNickAvailable(long uid, String nick, SinaUser user, String resax, int sysint, boolean locktime);

    /**
     * 判断关键词是否可用
     *
     * @param nick
     * @return
     */
    public boolean isValidKeyWord(String nick);

    /**
     * easyit 关键词判定
     *
     * @param nick
     * @param user
     * @param uid
     * @param resax
     * @param sysint
     * @return
     */
    public boolean checkNickByUrlSafeIt(String nick, SinaUser user, long uid, String resax, int sysint);

    /**
     * 判断关键词可用性 true:可用,false:不可用
     *
     * @param keyWord
     * @return
     */
    public boolean isValidKeyWordsByUic(String keyWord);

    /**
     * sysint is a String here, unlike the int used by the nick and description checks.
     */
    public boolean checkImageBySass(SinaUser user, long uid, String imgUrl, String resax, String sysint);

    /**
     * 判断用户是否体验
     *
     * @param uid
     * @param type
     * @return true 已经体验 false 没有体验
     */
    public boolean isUserOpen(BigToogleType type, long uid, boolean apiflag);

    /**
     * 判断是否是学校名称
     *
     * @param nick
     * @return
     */
    public boolean isNickAsSchool(String nick);

    /**
     * 用户是否可以使用此tag
     *
     * @param tag
     * @return
     */
    public boolean isInBlackTag(String tag);

    /**
     * 判定用户申请的nick是否已被使用
     *
     * @param nick
     * @param uid
     * @return usenick
     */
    public boolean isNickInUse(String nick, long uid);

    /**
     * 判断微号的保护性
     *
     * @param nick
     * @param uid
     * @return
     */

    public boolean isProtectedNick(String nick, long uid);

    /**
     * 判断是否为临时微号
     *
     * @param nick
     * @param uid
     * @return
     */

    public boolean isTmpNick(String nick, long uid);

    /**
     * 判断个性域名是否可用
     *
     * @param uid
     * @param domain
     * @param filter_hot_short 是否过滤热点短域名
     * @return
     */
    public boolean isDomainAvailable(long uid, String domain, boolean filter_hot_short);

    /**
     * 判定个性域名是否在白名单中
     *
     * @param domain
     * @return
     */

    public boolean isInWhiteDomain(String domain);

    /**
     * 保借域名验证
     *
     * @param domain
     * @return true可用
     */
    public boolean isMatchDomainProtectRule(String domain);

    // 临时微号的增删改查
    public boolean addTmpNick(TmpNick tmpNick);

    /**
     * Deletes several temporary nicks in one call.
     */
    public boolean delTmpNickBatch(String[] nicks);

    public boolean updateTmpNick(TmpNick tmpNick);

    public TmpNick getTmpNick(String nick);

    /**
     * count bounds how many recommended nicks are asked for; the result comes back as a single
     * String.
     */
    public String getRecommendNickNames(long uid, String nick, String resax, int count) throws IOException;

    // 域名保护规则
    public boolean addProtectRule(String rule, int type, int level);

    public boolean delProtectRule(String rule, int type);

    // 批量关键词判定
    public List<Integer> isValidKeyWord_Batch(String[] keyWords);

    // 批量判断tag是否在黑名单中
    public List<Boolean> isBlacktagBatch(String[] tags);

    /**
     * 检查简介 source
     *
     * @param user
     * @param uid
     * @param description
     * @param resax
     * @param sysCall
     */
    public boolean isDescriptionAvailable(long uid, String description, SinaUser user, String resax, int sysCall,
            boolean check_funcadr);

    /**
     * easyit
     *
     * @param user
     * @param uid
     * @param description
     * @param resax
     * @param sysCall
     * @return
     */
    public boolean checkByUrlSafeIt(SafeItType safeltType, String description, SinaUser user, long uid, String resax,
            int sysCall);

    /*
     * 判断用户是否是某公众号的所有者
     */
    public boolean isOwnerofPages(long uid, long pageId);

    /*
     * 判断用户是否是某公众号的管理者
     */
    public boolean isManagerOfPages(long uid, long pageId);
    
    /*
     * 判断用户是否是否能够设置该昵称
     */
    public boolean isNickLocked(String nick);

    /**
     * Each constant carries the uri segment that getUri returns for that feature.
     */
    enum BigToogleType {
        NICKNAME("nickname"), MYSKIN("myskin"), MYFACE("myface"), INTRO("introduce"), TAG("tag"), EDU("educationinfo"), CAREER(
                "workinfo");

        private BigToogleType(String uri) {
            this.uri = uri;
        }

        String uri;

        public String getUri() {
            return this.uri;
        }
    }

    // easyit 相关
    public enum SafeItType {
        /**
         * Type codes are numeric strings, read through getType.
         */
        NICKNAME("1"), DESCRIPTION("2");

        private SafeItType(String type) {
            this.type = type;
        }

        String type;

        public String getType() {
            return this.type;
        }
    }
}
