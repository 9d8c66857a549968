/*
 * Static helpers over Status. State holds the byte codes for audit states, and the methods
 * classify them (deleted, feed-denied, moment, self-only) or map them to the three-level apiState
 * returned to clients. The visibility checks combine that apiState with flag bits read through
 * StatusFlagUtil. initPic overloads fill picid and picIds from a comma-separated string or a JSON
 * array, optionally adding picture URLs. getStatusIds collects ids in list order.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;

public class StatusHelper {

    public static class State {
        public static final byte STATUS_KILL = -1;
        public static final byte STATUS_OPEN = 98;
        public static final byte STATUS_UNCHECK = 0;
        public static final byte STATUS_CHECKED = 1;
        public static final byte STATUS_NOSEARCH = 2;
        public static final byte STATUS_SELF = 3;
        public static final byte STATUS_FIRST_CHECK = 4;
        public static final byte STATUS_DEL = 5;
        public static final byte STATUS_DELRE = 6;
        public static final byte STATUS_SELF_DEL = 7;
        public static final byte STATUS_BLACK_DEL = 8;
        public static final byte STATUS_ROOT_DEL = 9;
        public static final byte STATUS_DEL_SINGLE = 10;   //正文被删除
        public static final byte STATUS_AUTO_SELF = 11;
        public static final byte STATUS_AUTO_NOSEARCH = 12;
        public static final byte STATUS_NOFEED = 13;
        public static final byte STATUS_AUTO_NOFEED = 14;
        public static final byte STATUS_AUTO_SELF_AD = 15;
        public static final byte STATUS_AUTO_SELF_FOREIGN = 16;
        public static final byte STATUS_SELF_FOREIGN = 17;
        public static final byte STATUS_AUTO_NOSEARCH_FOREIGN = 18;
        public static final byte STATUS_NOSEARCH_FOREIGN = 19;
        public static final byte STATUS_VISIBLE_SELF = 20;
        public static final byte STATUS_FIRST_CHECK_AD = 21;   //一审广告
        public static final byte SASS_STATUS_NOFEED = 22;
        public static final byte SASS_STATUS_AUTO_NOFEED = 23;
        public static final byte SASS_STATUS_NOHOT = 24;
        public static final byte USER_STATUS_MOMENT = 25;
        public static final byte SASS_STATUS_MOMENT = 26;
        public static final byte SASS_STATUS_AUTO_MOMENT = 27;
        public static final byte SASS_COMMENT_BODY_ATTACK = 28;
    }

    /**
     * The first-check states 4 and 21 count as deleted along with 5..10. Example: isDelete(4) is
     * true, isDelete(3) is false.
     */
    public static boolean isDelete(byte status) {
        boolean ret = false;
        if (status == State.STATUS_FIRST_CHECK || status == State.STATUS_FIRST_CHECK_AD || status == State.STATUS_DEL || status == State.STATUS_DELRE || status == State.STATUS_SELF_DEL || status == State.STATUS_BLACK_DEL || status == State.STATUS_ROOT_DEL || status == State.STATUS_DEL_SINGLE) {
            ret = true;
        }
        return ret;
    }

    /**
     * Maps 0,1,2,12..14,16..20,22..27 to 3; 3,11,15,28 to 2; all else, including -1, 4..10 and
     * 21, to 1.
     */
    public static byte getApiStateByState(byte state) {
        //谨记：state是状态，apiState是返回给客户端的状态
        byte result = 1;
        // Every state isDelete accepts (4..10 and 21) falls to the default of 1, as does
        // STATUS_KILL (-1).
        if (state == State.STATUS_UNCHECK
                || state == State.STATUS_CHECKED
                || state == State.STATUS_NOSEARCH
                || (12 <= state && state <= 14)
                || (16 <= state && state <= 20)
                || (22 <= state && state <= 27)) {
            result = 3;
        } else if (state == State.STATUS_SELF
                || state == State.STATUS_AUTO_SELF
                || state == State.STATUS_AUTO_SELF_AD
                || state == State.SASS_COMMENT_BODY_ATTACK) {
            result = 2;
        }
        return result;
    }

    /**
     * Covers codes 13, 14, 22 and 23.
     */
    public static boolean isAuditDenyInFeed(byte state) {
        return state == State.STATUS_NOFEED ||
                state == State.STATUS_AUTO_NOFEED ||
                state == State.SASS_STATUS_NOFEED ||
                state == State.SASS_STATUS_AUTO_NOFEED;
    }

    /**
     * @param status
     * @return distinct wheather is local user
     */
    public static boolean isAuditPublicType(Status status) {

        // A status from abroad is never public, whatever its apiState.
        if (StatusFlagUtil.isFromForeign(status.flag)) {
            return false;
        }

        // Reads the stored apiState instead of recomputing it from state, so apiState must already
        // be filled in before this call.
        return status.apiState == 3;
    }

    /**
     * All three tests must pass, and the flag checks run before the audit check.
     */
    public static boolean isPublicStatus(Status status) {
        return !StatusFlagUtil.isSourceLimit(status.flag)
                && StatusFlagUtil.isVisiablePublicType(status.flag)
                && isAuditPublicType(status);
    }

    /**
     * Works on the flag alone and never looks at apiState, so it can allow a status that
     * isPublicStatus would reject on audit grounds.
     */
    public static boolean canShowInFeed(long flag) {
        return !StatusFlagUtil.isSourceLimit(flag)
                && StatusFlagUtil.isVisiablePublicType(flag)
                && !StatusFlagUtil.isFromForeign(flag)
                && !StatusFlagUtil.isForbidFeed(flag);
    }

    /**
     * Unlike canShowInFeed, this skips the public-visibility check. Instead it rejects only flags
     * that carry the filter_visibility_self bit.
     */
    public static boolean canShowCloseFriends(long flag) {
        return !StatusFlagUtil.isSourceLimit(flag)
                && !StatusFlagUtil.isFromForeign(flag)
                && !StatusFlagUtil.isForbidFeed(flag)
                && !StatusFlagUtil.containsFeaturePos(flag, StatusFlagUtil.FilterPosition.filter_visibility_self);
    }

    /**
     * Re-splits whatever status.picid already holds, so a single id stored earlier is treated as a
     * one-element list.
     */
    public static void initPic(Status status) {
        String picid = status.picid;
        initPic(status, picid);
    }

    public static void initPic(Status status, String picid) {

        // A blank value empties picIds but leaves status.picid as it was.
        if (StringUtils.isBlank(picid)) {
            status.picIds = ArrayUtils.EMPTY_STRING_ARRAY;//返回空串数组
        } else {
            // For example, "a,b,c" gives picid "a" and picIds [a, b, c]. StringUtils.split drops
            // empty pieces, so "a,,b" gives [a, b] and ",a" gives picid "a".
            if (picid.indexOf(',') >= 0) {
                String[] picids = StringUtils.split(picid, ",");
                status.picid = picids[0];
                status.picIds = picids;
            } else {
                status.picid = picid;
                // An existing non-empty picIds is kept, so for a single id it may not contain
                // picid. For example, picIds [x, y] stays as is when picid is "z".
                if (ArrayUtils.isEmpty(status.picIds)) {
                    status.picIds = new String[] {picid};
                }
            }
        }

    }

    public static void initPic(Status status, String picid, boolean addUrl) {
        initPic(status, picid);
        if (addUrl) {
            // URLs are looked up for the first picture only, the one now stored in status.picid.
            Map<String, String> picUrlMap = Util.getPicUrls(status.picid);
            status.thumbnail_pic = picUrlMap.get("thumbnail_pic");
            status.bmiddle_pic = picUrlMap.get("bmiddle_pic");
            status.original_pic = picUrlMap.get("original_pic");
        }
    }

    public static void initPic(Status status, JsonNode picids, boolean addUrl) {

        // Elements are trimmed and blank ones dropped, so [" a ", ""] becomes [a].
        List<String> picidList = getJsonValues(picids);
        status.picIds = picidList.toArray(new String[0]);
        // An empty or null array leaves picid unchanged, so with addUrl the URLs are still looked
        // up for that old picid.
        if (status.picIds.length > 0) {
            status.picid = picidList.get(0);
        }
        if (addUrl) {
            Map<String, String> picUrlMap = Util.getPicUrls(status.picid);
            status.thumbnail_pic = picUrlMap.get("thumbnail_pic");
            status.bmiddle_pic = picUrlMap.get("bmiddle_pic");
            status.original_pic = picUrlMap.get("original_pic");
        }
    }

    private static List<String> getJsonValues(JsonNode node) {

        if (node == null) {
            return Collections.emptyList();
        }

        List<String> results = new ArrayList<String>();

        Iterator<JsonNode> iterator = node.getElements();

        while (iterator.hasNext()) {
            // getElements yields nothing for a non-container node, so a plain text node gives an
            // empty list rather than its own value.
            String value = iterator.next().getTextValue();
            if (value.trim().length() > 0) {
                results.add(value.trim());
            }
        }

        return results;
    }

    /**
     * Ids come back in list order with duplicates kept; a null or empty list gives an empty array.
     */
    public static long[] getStatusIds(List<Status> statusList) {
        if (CollectionUtils.isEmpty(statusList)) {
            return ArrayUtils.EMPTY_LONG_ARRAY;
        } else {
            List<Long> ids = new ArrayList<Long>(statusList.size());
            for (Status s : statusList) {
                ids.add(s.id);
            }
            return ArrayUtil.toLongArr(ids);
        }
    }

    /**
     * Covers 25, 26 and 27, whereas isSassMoment covers only 26 and 27, leaving out the user
     * moment state.
     */
    public static boolean isMoment(int state) {
        return state == State.USER_STATUS_MOMENT || state == State.SASS_STATUS_MOMENT || state == State.SASS_STATUS_AUTO_MOMENT;
    }

    public static boolean isSassMoment(int state) {
        return state == State.SASS_STATUS_MOMENT || state == State.SASS_STATUS_AUTO_MOMENT;
    }

    /**
     * Only 3 and 11; the auto-self ad state 15 is not counted here.
     */
    public static boolean isSelfStatus(int state) {
        return State.STATUS_AUTO_SELF == state || State.STATUS_SELF == state;
    }

    /**
     * A user moment (25) or an auto-self ad (15) returns false here.
     */
    public static boolean isAuditMomentOrSelfStatus(Status status) {
        return isSassMoment(status.state) || isSelfStatus(status.state);
    }
}
