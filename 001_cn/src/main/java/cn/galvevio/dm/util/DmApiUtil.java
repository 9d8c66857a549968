/*
 * Static helpers for the direct-message API that check and decode request input (id lists, message
 * text, verification flags) and fill messages with user objects. The text checks read the
 * SUPPORT_LARGE_DM switch and the length limits in DMApiConstants. The loaders read the
 * LOAD_USER_INFO switch and look up users through DmRpcUtil or UserService, then set each
 * message's sender and recipient in place. They log lookup failures instead of throwing, so a
 * message may keep its old user objects or get null ones. refreshRemark then writes per-owner
 * remarks onto those objects.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.SystemTimer;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.user.service.UserService;
import cn.galvevio.dm.api.DMException;
import cn.galvevio.dm.api.DirectMessageExcepFactor;
import com.weibo.api.ExcepFactor;
import cn.galvevio.dm.constant.DMApiConstants;
import cn.galvevio.dm.constant.DmSysType;
import cn.galvevio.dm.constant.VerifyMiddleParam;
import com.weibo.api.core.model.AuthUser;
import cn.galvevio.dm.model.DirectMessage;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class DmApiUtil {

    /** 冻结用户的「服务提示」dm文本 和小秘书的UID */
    private static final String descForFreezeUser = "您好，由于对方帐户异常，本次会话结束。给您带来的不便，我们深表歉意。如有问题，详情见:http://help.weibo.com/faq/q/76/13194#13194";
    /**
     * Used as the sender uid by replaceInvalidUserDmContent, so a notice about a frozen account
     * shows this user as its sender.
     */
    private static final long xiaomishuUid = 1642909335L;

    /**
     * 处理fids param 
     */
    public static List<Long> processFids(String fids) {
        // A null or blank input skips the parsing and returns this empty list instead of throwing.
        List<Long> fidlist = new ArrayList<Long>();
        if (StringUtils.isNotBlank(fids)) {
            // split drops trailing empty pieces, so "1,2," gives two ids, but "1,,2" keeps an
            // empty middle piece that parseLong rejects as not a digit.
            String[] arr = fids.split(",");
            // The count is checked before any piece is parsed, so an over-long list fails even if
            // its values are malformed.
            if (arr.length > DMApiConstants.FIDS_MAX) {
                throw new DMException(DirectMessageExcepFactor.FIDS_LENGTH_OUT_OF_LIMIT);
            }
            for (int i = 0; i < arr.length; i++) {
                try {
                    long fid = Long.parseLong(arr[i]);
                    if (fid <= 0) {
                        throw new DMException(DirectMessageExcepFactor.PARAM_NOT_LESS_THAN, "fids", 0);
                    }
                    fidlist.add(fid);
                } catch (DMException dmExp) {
                    throw dmExp;
                } catch (Exception e) {
                    // Any other failure, such as NumberFormatException for "abc" or " 5", is
                    // logged and reported as a not-digit error on "fids".
                    ApiLogger.warn("DirectMessageIsPublishableServlet processFids error:" + e.getMessage());
                    throw new DMException(DirectMessageExcepFactor.PARAM_NOT_DIGIT, new Object[] { "fids" });
                }
            }
        }
        return fidlist;
    }

    public static DirectMessage processTextAll(AuthUser user, String text, DirectMessage dm) {
        // The default decodes the text twice, so "%2541" becomes "%41" and then "A".
        return processTextAll(user, text, dm, 2);
    }

    public static DirectMessage processTextAll(AuthUser user, String text, DirectMessage dm, int decodeTime) {
        if (StringUtils.isBlank(text)) {
            throw new DMException(ExcepFactor.E_PARAM_ERROR);
        }
        //为属性文本解码
        try {
            // Each pass URL-decodes once, so the number of passes must match how many times the
            // client encoded the text.
            while (decodeTime > 0) {
                text = URLDecoder.decode(text, "UTF-8");
                decodeTime--;
            }
        } catch (Exception e) {
            ApiLogger.error(e);
        }

        // When the switch is on, long text is kept whole and flagged; when it is off, it is cut
        // down to the normal limit. Text above the large limit is rejected in both cases.
        if (SwitchController.SUPPORT_LARGE_DM.get()) {
            //如果大于超长上限，异常
            if (CommonUtil.msgLength(text) > DMApiConstants.TEXT_MAX_LENGTH_LARGE) {
                //内容超长给出提示
                throw new DMException(ExcepFactor.E_INPUT_TEXT_10000);
            }
            //不超过超长上限，但大于普通上限，打标
            if (CommonUtil.msgLength(text) > DMApiConstants.TEXT_MAX_LENGTH) {
                // The message keeps its full text and is marked large, for text between
                // TEXT_MAX_LENGTH and TEXT_MAX_LENGTH_LARGE.
                dm.isLargeDm = true;//打标
            }
            dm.text = text;
        } else {
            //如果大于超长上限，
            if (CommonUtil.msgLength(text) > DMApiConstants.TEXT_MAX_LENGTH_LARGE) {
                //内容超长给出提示
                throw new DMException(ExcepFactor.E_INPUT_TEXT_10000);
            }
            //如果大于普通上限，截断
            if (CommonUtil.msgLength(text) > DMApiConstants.TEXT_MAX_LENGTH) {
                // dm.text is always overwritten, as in the other branch; text over
                // TEXT_MAX_LENGTH is truncated first.
                dm.text = DmTextUtil.subString(text, DMApiConstants.TEXT_MAX_LENGTH);
            } else {
                dm.text = text;
            }
        }
        // The same dm instance that was passed in is returned, with text set and possibly
        // isLargeDm set.
        return dm;
    }

    /**
     * Unlike processTextAll, this rejects text above TEXT_MAX_LENGTH with E_INPUT_TEXT_300 instead
     * of truncating it, and it has no large-message mode.
     */
    public static String processText(AuthUser user, String text, int decodeTime) {
        if (StringUtils.isBlank(text)) {
            throw new DMException(ExcepFactor.E_PARAM_ERROR);
        }
        //为属性文本解码
        try {
            while (decodeTime > 0) {
                text = URLDecoder.decode(text, "UTF-8");
                decodeTime--;
            }
        } catch (Exception e) {
            ApiLogger.error(e);
        }

        if (CommonUtil.msgLength(text) > DMApiConstants.TEXT_MAX_LENGTH) {
            throw new DMException(ExcepFactor.E_INPUT_TEXT_300);
        }
        return text;
    }

    public static String processPushText(HttpServletRequest request) {
        String pushText = request.getParameter("push_text");
        if (StringUtils.isBlank(pushText)) {
            return pushText;
        }
        return pushText;
    }

    /**
     * Missing keys count as false. A null map, or a key mapped to null (unboxing throws), is
     * caught and also gives false.
     */
    public static boolean getVerifyMiddleValue(Map<VerifyMiddleParam, Boolean> verifyMiddleParams,
            VerifyMiddleParam paramName) {
        try {
            if (!verifyMiddleParams.containsKey(paramName)) {
                return false;
            }
            return verifyMiddleParams.get(paramName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 取参数为1时为true
     */
    public static boolean isFilterCloseFriend(int value) {
        // Any value other than 1, including 0 and negatives, gives false.
        return value == 1 ? true : false;
    }

    /**
     * Removes the two hard-coded ids from the list in place. List.remove(Object) drops only the
     * first matching element, so a duplicate id stays. The Long.valueOf wrapping makes remove take
     * an object, not an index.
     */
    public static void filterRobots(List<Long> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // remove(Object) is what runs here; passing a primitive int would select remove(int index)
        // instead.
        list.remove(Long.valueOf(3089255675L));
        list.remove(Long.valueOf(2681105267L));
    }

    /**
     * True when the owner is either party. A message with a positive sender and recipient 0 counts
     * as a group message and is accepted for any owner.
     */
    public static boolean isDmBelongTo(long owneruid, long sendid, long recipientid) {
        if (sendid == owneruid || recipientid == owneruid) {
            return true;
        }
        //群dm
        if (sendid > 0 && recipientid == 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks the same two ids that filterRobots removes, matching either side of the message.
     */
    public static boolean containsRobots(long sendid, long receiverid) {
        if (3089255675L == sendid || 3089255675L == receiverid) {
            return true;
        }
        if (2681105267L == sendid || 2681105267L == receiverid) {
            return true;
        }
        return false;
    }

    /**
     * Requires the verified flag and a verified type from 0 to 7 inclusive. For example, a
     * verified user with type 8 or -1 gives false, and a null user gives false.
     */
    public static boolean isVuser(SinaUser sinaUser) {
        if (null == sinaUser || !sinaUser.isVerified()) {
            return false;
        }
        //有微博认证
        if (0 <= sinaUser.getVerifiedType() && sinaUser.getVerifiedType() <= 7) {
            return true;
        }
        return false;
    }

    /**
     * The blocklist flag is checked first. Within it, the plugin-user flag chooses the more
     * specific exception. The blacklist flag is only reached when the user is not in the
     * blocklist. With no flags set, it returns without throwing.
     */
    public static void checkVerifyValue(Map<VerifyMiddleParam, Boolean> verifyMiddleParams) {

        //验证用户在不在黑名单中
        if (getVerifyMiddleValue(verifyMiddleParams, VerifyMiddleParam.isInBlocklist)) {
            //验证用户在不在插件账户中
            if (getVerifyMiddleValue(verifyMiddleParams, VerifyMiddleParam.isInPluginUserList)) {
                throw new DMException(DirectMessageExcepFactor.E_DM_BLOCKPlUGINUSER_EXCEPTION);
            }
            throw new DMException(DirectMessageExcepFactor.E_DM_BLOCKLIST_EXCEPTION);
        }

        // 验证用户在不在up的黑名单中
        if (getVerifyMiddleValue(verifyMiddleParams, VerifyMiddleParam.isInBlacklist)) {
            throw new DMException(DirectMessageExcepFactor.E_DM_UP_ISINBLACKLIST);
        }

    }

    /**
     * Rewrites the dm in place as a system notice. The recipient must already be set, because its
     * screen_name starts the new text. The attachment ids are replaced with an empty list, so no
     * attachments go out with the notice.
     */
    public static void replaceInvalidUserDmContent(DirectMessage dm, UserService userService) {
        dm.sender = DmRpcUtil.getBareSinaUser(xiaomishuUid, true, userService);
        dm.sysType = DmSysType.FROZEN.value();
        dm.text = dm.recipient.screen_name + descForFreezeUser;
        dm.att_ids = new ArrayList<>();
    }

    /**
     * 根据sender  recipient 是否存在 过滤 sender recipient 的某一个不存在的dm
     */
    public static List<DirectMessage> removeUserMissDM(List<DirectMessage> dms) {
        // Null or empty input is returned as is. Otherwise a new list is built and the input list
        // is not modified.
        if (dms == null || dms.isEmpty()) {
            return (dms);
        }
        List<DirectMessage> res = new ArrayList<DirectMessage>(dms.size());
        for (DirectMessage dm : dms) {
            // A message is kept only when both user objects are present. The map version of
            // loadUserInfo sets them to null for ids that were not found.
            if (dm.sender != null && dm.recipient != null) {
                res.add(dm);
            }
        }
        return res;
    }

    /**
     * With type 1, only the other party of the first message is looked up, and that user is
     * applied to every message. A message whose other party is a different id gets null from the
     * map and keeps its old user objects. Other types look up each message's other party in one
     * batch. Every message must already have non-null sender and recipient objects holding ids.
     */
    public static void loadUserInfo(List<DirectMessage> dms, SinaUser owner, byte type, UserService userService) {
        if (!SwitchController.LOAD_USER_INFO.get()) {
            return;
        }

        if (dms == null || dms.isEmpty()) {
            return;
        }
        long start = SystemTimer.currentTimeMillis();
        try {
            int size = dms.size();
            Map<Long, SinaUser> users;
            // Single lookup: this assumes every message in the list is with the same other user.
            if (1 == type) {
                long otheruid;
                if (dms.get(0).sender.id == owner.id) {
                    otheruid = dms.get(0).recipient.id;
                } else {
                    otheruid = dms.get(0).sender.id;
                }
                SinaUser user = DmRpcUtil.getBareSinaUser(otheruid, true, userService);
                users = new HashMap<Long, SinaUser>();
                users.put(otheruid, user);
            } else {
                // Duplicate ids are passed as they are; one array slot is used per message, in
                // list order.
                long[] otheruids = new long[size];
                for (int i = 0; i < size; i++) {
                    if (dms.get(i).sender.id == owner.id) {
                        otheruids[i] = dms.get(i).recipient.id;
                    } else {
                        otheruids[i] = dms.get(i).sender.id;
                    }
                }
                users = DmRpcUtil.getBareSinaUsers(otheruids, true, userService);
            }
            // The owner object is reused on its own side, and the looked-up user fills the other
            // side. A message whose other party was not found is left unchanged.
            for (int i = 0; i < size; i++) {
                if (dms.get(i).sender.id == owner.id) {
                    SinaUser user = users.get(dms.get(i).recipient.id);
                    if (user != null) {
                        dms.get(i).sender = owner;
                        dms.get(i).recipient = user;
                    }
                } else {
                    SinaUser user = users.get(dms.get(i).sender.id);
                    if (user != null) {
                        dms.get(i).sender = user;
                        dms.get(i).recipient = owner;
                    }
                }
            }
        } catch (Exception e) {
            ApiLogger.error("loadUserInfo error", e);
        } finally {
            long end = SystemTimer.currentTimeMillis();
            // Calls taking over 50 ms are logged as slow; this runs in finally, so failed calls
            // are timed too.
            if (end - start > 50) {
                ApiLogger.warn("loadUserInfo too slow,t=" + (end - start));
            }
        }
    }

    public static void loadUserInfo(DirectMessage dm, UserService userService) {
        if (dm == null) {
            return;
        }
        try {
            // Falls back to the stored database id when no sender object is attached yet.
            long senderId = dm.sender == null ? dm.sender_id_db : dm.sender.id;
            long receiverId = dm.recipient == null ? dm.recipient_id_db : dm.recipient.id;
            dm.sender = DmRpcUtil.getBareSinaUser(senderId, true, userService);
            // Recipient id 0 marks a group message (see isDmBelongTo). It gets an empty
            // placeholder user with id 0 and is not looked up.
            if (receiverId == 0) {
                dm.recipient = new SinaUser();
                dm.recipient.id = 0;
            } else {
                dm.recipient = DmRpcUtil.getBareSinaUser(receiverId, true, userService);
            }
        } catch (Exception e) {
            ApiLogger.error("loadUserInfo error", e);
        }
    }

    /**
     * Ids are collected into a set first, so a user shared by many messages is fetched only once
     * in a single batch call.
     */
    public static void loadUserInfo(Map<Long, DirectMessage> dms, UserService userService) {
        if (dms == null || dms.isEmpty()) {
            return;
        }
        try {
            // 首先去重获取要处理的sender 和 receiver
            Set<Long> toLoadInfoUids = new HashSet<Long>();
            for (Map.Entry<Long, DirectMessage> entry : dms.entrySet()) {
                DirectMessage dm = entry.getValue();
                if (dm != null) {
                    long senderId = dm.sender == null ? dm.sender_id_db : dm.sender.id;
                    long receiverId = dm.recipient == null ? dm.recipient_id_db : dm.recipient.id;
                    toLoadInfoUids.add(senderId);
                    toLoadInfoUids.add(receiverId);
                }
            }
            long[] toLoadInfoUidsArr = CollectionUtil.collectionToArr(toLoadInfoUids);
            if (toLoadInfoUidsArr == null || toLoadInfoUidsArr.length == 0) {
                return;
            }
            Map<Long, SinaUser> userMap = DmRpcUtil.getBareSinaUsers(toLoadInfoUidsArr, true, userService);
            // If nothing is found, the messages are left untouched instead of having their users
            // nulled.
            if (userMap == null || userMap.isEmpty()) {
                return;
            }
            for (Map.Entry<Long, DirectMessage> entry : dms.entrySet()) {
                DirectMessage dm = entry.getValue();
                if (dm != null) {
                    long senderId = dm.sender == null ? dm.sender_id_db : dm.sender.id;
                    long receiverId = dm.recipient == null ? dm.recipient_id_db : dm.recipient.id;
                    // An id missing from the result map sets that side to null.
                    dm.sender = userMap.get(senderId);
                    dm.recipient = userMap.get(receiverId);
                }
            }
        } catch (Exception e) {
            ApiLogger.error("loadUserInfo error", e);
        }
    }

    /**
     * Same flow as the list version of loadUserInfo, but the batch path calls
     * UserService.getSinaUsers directly instead of going through DmRpcUtil. The type-1 path still
     * uses DmRpcUtil.
     */
    public static void loadLastedUserInfo(List<DirectMessage> dms, SinaUser owner, byte type, UserService userService) {
        if (!SwitchController.LOAD_USER_INFO.get()) {
            return;
        }

        if (dms == null || dms.isEmpty()) {
            return;
        }
        long start = SystemTimer.currentTimeMillis();
        try {
            int size = dms.size();
            Map<Long, SinaUser> users;
            if (1 == type) {
                long otheruid;
                if (dms.get(0).sender.id == owner.id) {
                    otheruid = dms.get(0).recipient.id;
                } else {
                    otheruid = dms.get(0).sender.id;
                }
                SinaUser user = DmRpcUtil.getBareSinaUser(otheruid, true, userService);
                users = new HashMap<Long, SinaUser>();
                users.put(otheruid, user);
            } else {
                long[] otheruids = new long[size];
                for (int i = 0; i < size; i++) {
                    if (dms.get(i).sender.id == owner.id) {
                        otheruids[i] = dms.get(i).recipient.id;
                    } else {
                        otheruids[i] = dms.get(i).sender.id;
                    }
                }
                //批量
                users = userService.getSinaUsers(otheruids, true);
            }
            for (int i = 0; i < size; i++) {
                if (dms.get(i).sender.id == owner.id) {
                    SinaUser user = users.get(dms.get(i).recipient.id);
                    if (user != null) {
                        dms.get(i).sender = owner;
                        dms.get(i).recipient = user;
                    }
                } else {
                    SinaUser user = users.get(dms.get(i).sender.id);
                    if (user != null) {
                        dms.get(i).sender = user;
                        dms.get(i).recipient = owner;
                    }
                }
            }
        } catch (Exception e) {
            ApiLogger.error("loadUserInfo error", e);
        } finally {
            long end = SystemTimer.currentTimeMillis();
            if (end - start > 50) {
                ApiLogger.warn("loadUserInfo too slow,t=" + (end - start));
            }
        }
    }

    /**
     * Each message's other party is the side that is not the owner, and that user object gets the
     * owner's remark for them. Sender and recipient objects must be non-null.
     */
    public static List<DirectMessage> refreshRemark(List<DirectMessage> dms, long owneruid, FriendService friendService) {
        if (null == dms || dms.isEmpty()) {
            return dms;
        }

        long[] otheruids = new long[dms.size()];
        for (int i = 0; i < dms.size(); i++) {
            if (dms.get(i).sender.id == owneruid) {
                otheruids[i] = dms.get(i).recipient.id;
            } else {
                otheruids[i] = dms.get(i).sender.id;
            }
        }
        // Up to three attempts. A successful call breaks out, even when it returns a null map, in
        // which case no remarks are set. If all three attempts fail, the messages keep their
        // current remarks.
        int retryTimes = 3;
        for (int i = 0; i < retryTimes; i++) {
            try {
                Map<Long, String> remarks = friendService.getRemarks(owneruid, otheruids);
                if (null != remarks) {
                    for (DirectMessage dm : dms) {
                        if (dm.sender.id == owneruid) {
                            // A party with no entry in the map gets a null remark, which clears
                            // any earlier value.
                            dm.recipient.remark = remarks.get(dm.recipient.id);
                        } else {
                            dm.sender.remark = remarks.get(dm.sender.id);
                        }
                    }
                }
                break;
            } catch (Exception e) {
                ApiLogger.error("Get contacts remark error, owneruid = " + owneruid + ", retryTimes=" + i, e);
            }
        }
        return dms;
    }

    public static String ipPatternStr = "^" + "(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5])\\."
            + "(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5])\\." + "(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5])\\."
            + "(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5])" + "$";
    public static Pattern ipPattern = Pattern.compile(ipPatternStr);

    /**
     * Manual check of the robot-id helpers and the text length limit. It prints the list before
     * and after filtering, and containsRobots here prints true.
     */
    public static void main(String[] args) {
        List<Long> list = new ArrayList<Long>();
        list.add(Long.valueOf(3089255675L));
        list.add(Long.valueOf(2681105267L));
        list.add(Long.valueOf(1L));
        list.add(Long.valueOf(3000L));

        System.out.println(list.toString());
        System.out.println(containsRobots(2681105267L, 1));
        DmApiUtil.filterRobots(list);
        System.out.println(list.toString());

        // Thirty groups of ten characters plus "0", so text.length() is 301. Whether the length
        // check throws depends on CommonUtil.msgLength and TEXT_MAX_LENGTH.
        String text = "这就是标准的十个汉字这就是标准的十个汉字这就是标准的十个汉字"
                + "这就是标准的十个汉字这就是标准的十个汉字这就是标准的十个汉字"
                + "这就是标准的十个汉字这就是标准的十个汉字这就是标准的十个汉字"
                + "这就是标准的十个汉字这就是标准的十个汉字这就是标准的十个汉字"
                + "这就是标准的十个汉字这就是标准的十个汉字这就是标准的十个汉字"
                + "这就是标准的十个汉字这就是标准的十个汉字这就是标准的十个汉字"
                + "这就是标准的十个汉字这就是标准的十个汉字这就是标准的十个汉字"
                + "这就是标准的十个汉字这就是标准的十个汉字这就是标准的十个汉字"
                + "这就是标准的十个汉字这就是标准的十个汉字这就是标准的十个汉字"
                + "这就是标准的十个汉字这就是标准的十个汉字这就是标准的十个汉字" + "0";
        if (CommonUtil.msgLength(text) > DMApiConstants.TEXT_MAX_LENGTH) {
            throw new DMException(ExcepFactor.E_INPUT_TEXT_300);
        }
        System.out.println(CommonUtil.msgLength(text));
        System.out.println(text.length());

    }

}
