/*
 * Loads id lists for mention, comment and status-comment timelines from month-partitioned storage,
 * and passes user timeline, multi-user vector and mv* requests through to FeedStorageService. Most
 * list loaders read per-month count rows and walk them with a running total to find the month
 * where the requested offset falls. They fetch each month's ids into the front of a list and sort
 * the result ascending at the end. The tail loaders first turn a maxId into an extra offset: they
 * sum the counts of months later than maxId's month and add maxId's position inside its own month.
 * They then trim the fetched ids to the sinceId/maxId window with removeSmallerIds. The three
 * collaborators arrive through setters and must be set before any loader runs.
 */
package cn.galvevio.api.data.storage.db.helper;

import cn.galvevio.api.Status.MentionType;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.CommentShardDao;
import cn.galvevio.api.data.dao.StatusShardDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.InvalidDBAccessException;
import cn.galvevio.api.data.model.BaseStatus;
import cn.galvevio.api.data.model.Comment.CommentType;
import cn.galvevio.api.data.model.CommentMeta;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableCmtToMeSI;
import cn.galvevio.api.data.model.MonthTableExtSI;
import cn.galvevio.api.data.model.MonthTableMentionSI;
import cn.galvevio.api.data.model.MonthTableSI;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.protobuf.MetaItemValue.MetaItem;

import com.weibo.api.status.service.FeedStorageService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps no state apart from the three injected collaborators; every loader takes the uid or status
 * id it works on as an argument.
 */
public class VectorDBHelper {

    /**
     * Source of mention month rows, mention id pages and a mention's position inside its month.
     */
    private StatusShardDao statusShardDao;
    /**
     * Backend for user timelines, multi-user vectors, mv* metadata and the status-id-to-mid lookup
     * used to date a status maxId.
     */
    private FeedStorageService feedStorageService;
    /**
     * Source of comment month rows, comment id pages, comment metas, in-month positions and the
     * comment-id-to-mid lookup used to date a comment maxId.
     */
    private CommentShardDao commentShardDao;

    public enum StatusTimelineLoadType {
        load_for_vsl, load_for_spec, load_for_tail
    }

    // ================ mention related ===============
    public VectorItem getTailMentions(long uid, long sinceId, long maxId,
            int offset, int count, MentionType mentionType) throws InvalidDBAccessException {

        // realOffset equals offset unless maxId is positive and can be dated; then the number of
        // mentions later than maxId is added, so the page starts at maxId instead of at the newest
        // mention.
        int realOffset = getMentionRealOffset(uid, maxId, offset, mentionType);

        List<Long> mentionIds = null;
        // Close-friend mention types are sized by the ext month rows; all other types use the
        // per-type counts of the plain mention rows.
        if (isCloseFriendMention(mentionType)) {
            mentionIds = getExtMentionIdsAsc(uid, realOffset, count, mentionType);
        } else {
            mentionIds = getMentionIdsAsc(uid, realOffset, count, mentionType);
        }

        // The fetched page is ascending, which removeSmallerIds needs; it keeps only ids greater
        // than sinceId and not greater than maxId.
        mentionIds = removeSmallerIds(mentionIds, sinceId, maxId);
        // The message is built only when debug logging is on, so the StringBuilder work is skipped
        // otherwise.
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load tail mentions frm db, uid=").append(uid)
                    .append(",sinceId/maxId=")  .append(sinceId).append("/").append(maxId)
                    .append(", offset=").append(offset).append(",realOffset=").append(realOffset)
                    .append(",count=").append(count));
        }

        return DaoUtil.toVectorItem(mentionIds);
    }

    /**
     * Head page of mentions: offset goes straight to the month walk, with no maxId translation and
     * no sinceId/maxId trim.
     */
    public VectorItem getMentions(long uid, int offset, int count,
            MentionType mentionType) throws InvalidDBAccessException {

        List<Long> ids = null;
        if (isCloseFriendMention(mentionType)) {
            ids = getExtMentionIdsAsc(uid, offset, count, mentionType);
        } else {
            ids = getMentionIdsAsc(uid, offset, count, mentionType);
        }

        return DaoUtil.toVectorItem(ids);
    }

    /**
     * Walks the mention month rows with the running total readThrough. Months whose cumulative
     * count stays below offset are skipped, the month where offset falls starts at the remainder,
     * and later months start at 0. Example: counts 5, 8, 10 with offset 7 and count 6: the first
     * month is skipped (5 < 7), the second gives offsetInMonth 7 - 5 = 2 and up to 6 ids, which
     * fills the page and ends the walk.
     */
    private List<Long> getMentionIdsAsc(long uid, int offset, int count,
            MentionType mentionType) throws InvalidDBAccessException {

        // A non-positive uid returns an empty modifiable list without touching storage.
        if (uid <= 0) return new ArrayList<Long>(0);

        // The walk consumes these rows in the order the DAO returns them; getMentionRealOffset
        // reads the same rows to size the skip in front of maxId.
        List<MonthTableMentionSI> monthSis = statusShardDao.getMentionSI(uid, -1);

        List<Long> ids = new ArrayList<Long>();
        int readThrough = 0;//已遍历到哪个位置
        for (int i = 0; i < monthSis.size(); i++) {
            MonthTableMentionSI si = monthSis.get(i);
            // Months with no mentions of this type are skipped and do not advance readThrough.
            int countInMonth = si.getCountByMentionType(mentionType);
            if (countInMonth > 0) {
                readThrough += countInMonth;
                int offsetInMonth = 0;
                // Once readThrough reaches offset this stays true for every later month, because
                // readThrough only grows.
                if (readThrough >= offset) {//offset落在i月
                    // True only for the month that contains offset when offset is not on a month
                    // boundary; at offset 0 or on a boundary offsetInMonth stays 0.
                    if (offset > 0 && readThrough - countInMonth < offset) {//offset不在首位
                        offsetInMonth = offset - (readThrough - countInMonth);
                    }
                    // The whole month is fetched only when reading from its start and the
                    // remaining room (count minus ids already held) covers the month count;
                    // otherwise a bounded page of the remaining room is read.
                    if (offsetInMonth == 0 && count - ids.size() >= countInMonth) {//offset为0 或(首位且够多)
                        // Each month is inserted at the front of the list; the final sort sets the
                        // order regardless.
                        ids.addAll(0, statusShardDao.getMentionedStatusIdsAll(uid, si.getStatDate(),
                                mentionType));
                    } else {
                        ids.addAll(0, statusShardDao.getMentionedStatusIds(uid, si.getStatDate(),
                                offsetInMonth, count - ids.size(), mentionType));
                    }
                    // Stops as soon as the page is full; a paged read is never asked for more than
                    // the remaining room.
                    if (ids.size() >= count) {
                        break;
                    }

                    // The cap tests the loop index, which also counts skipped months, and is
                    // checked only after a month has been read.
                    if (i > 100) {
                        break;//最多查100个月
                    }
                }
            }
        }

        // Sorting makes the result ascending whatever order the months were prepended in, which
        // removeSmallerIds relies on.
        Collections.sort(ids);

        return ids;
    }

    /**
     * Same walk as getMentionIdsAsc, but each month is sized by the ext row's single count; the
     * ids still come from the per-type mention queries keyed by mentionType.
     */
    private List<Long> getExtMentionIdsAsc(long uid, int offset, int count,
            MentionType mentionType) throws InvalidDBAccessException {

        if (uid <= 0) return new ArrayList<Long>(0);

        List<MonthTableExtSI> monthSis = statusShardDao.getExtMentionSI(uid, -1, 1);

        List<Long> ids = new ArrayList<Long>();
        int readThrough = 0;//已遍历到哪个位置
        for (int i = 0; i < monthSis.size(); i++) {
            MonthTableExtSI si = monthSis.get(i);
            int countInMonth = si.getCount();
            if (countInMonth > 0) {
                readThrough += countInMonth;
                int offsetInMonth = 0;
                if (readThrough >= offset) {//offset落在i月
                    if (offset > 0 && readThrough - countInMonth < offset) {//offset不在首位
                        offsetInMonth = offset - (readThrough - countInMonth);
                    }
                    if (offsetInMonth == 0 && count - ids.size() >= countInMonth) {//offset为0 或(首位且够多)
                        ids.addAll(0, statusShardDao.getMentionedStatusIdsAll(uid,
                                si.getStatDate(), mentionType));
                    } else {
                        ids.addAll(0, statusShardDao.getMentionedStatusIds(uid,
                                si.getStatDate(), offsetInMonth, count - ids.size(), mentionType));
                    }
                    if (ids.size() >= count) {
                        break;
                    }

                    if (i > 100) break;//最多查100个月
                }
            }
        }

        Collections.sort(ids);

        return ids;
    }

    /**
     * Pass-through to FeedStorageService; the arguments and the result are not altered here.
     */
    public VectorItem getUserVsl(String uidStr, int count) {
        return feedStorageService.getUserVsl(uidStr, count);
    }

    public DoubleLongitudeVectorItem getUserSpecTimeline(String uidStr, int count, boolean isTailVector) {
        return feedStorageService.getUserSpecTimeline(uidStr, count, isTailVector);
    }

    /**
     * Multi-uid pass-through; the map is built by the storage service and returned as is.
     */
    public Map<Long, VectorItem> getMultiVsl(long[] uids) {
        return feedStorageService.getMultiVsl(uids);
    }

    public Map<Long, DoubleLongitudeVectorItem> getMultiDlVector(long[] uids) {
        return feedStorageService.getMultiDlVector(uids);
    }

    /**
     * Unlike the mention and comment tail loaders, nothing is translated or trimmed here; sinceId,
     * maxId and offset go straight to the storage service.
     */
    public List<IdFlag> getTailUserTimeline(long uid, long sinceId, long maxId, int offset, int count) {
        return feedStorageService.getTailUserTimeline(uid, sinceId, maxId, offset, count);
    }

    public List<IdFlag> getAllUserTimelineAsc(long uid, int offset, int count) {
        return feedStorageService.getAllUserTimelineAsc(uid, offset, count);
    }

    public List<IdFlag> getAllUserTimelineIncludeNotShowAsc(long uid, int offset, int count) {
        return feedStorageService.getAllUserTimelineIncludeNotShowAsc(uid, offset, count);
    }

    /**
     * Ignores both arguments and always returns a new empty VectorItem.
     */
    public VectorItem getUserCurrentHourTimeline(String uidStr, int count) {
        return new VectorItem();
    }

    // ================ comment related ================
    public VectorItem getCommentInVectorItem(long uid, int count, CommentType cmtType)
            throws InvalidDBAccessException {

        List<Long> ids = null;
        // Only to_me_by_closefriend goes to the ext comment rows; every other comment type walks
        // the to-me rows with that type's per-month count.
        if (cmtType == CommentType.to_me_by_closefriend) {
            // Starts at DaoUtil.DEFAULT_OFFSET, so this is the head page with no sinceId/maxId
            // trim.
            ids = getExtCommentInAscIds(uid, DaoUtil.DEFAULT_OFFSET, count, cmtType);
        } else {
            ids = getCommentInAscIds(uid, DaoUtil.DEFAULT_OFFSET, count, cmtType);
        }

        return DaoUtil.toVectorItem(ids);
    }

    /**
     * Tail page of received comments: the offset is shifted past maxId's position, the ids are
     * fetched ascending and then trimmed to the sinceId/maxId window. Unlike getTailMentions, it
     * returns the raw id list instead of a VectorItem.
     */
    public List<Long> getTailCommentInAscIds(
            long uid, long sinceId, long maxId, int offset, int count, CommentType cmtType) {

        int realOffset = getCmtInRealOffset(uid, maxId, offset, cmtType);

        List<Long> cmtInIds = null;
        if (cmtType == CommentType.to_me_by_closefriend) {
            cmtInIds = getExtCommentInAscIds(uid, realOffset, count, cmtType);
        } else {
            cmtInIds = getCommentInAscIds(uid, realOffset, count, cmtType);
        }

        cmtInIds = removeSmallerIds(cmtInIds, sinceId, maxId);
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load tail cmt_in frm db, uid=").append(uid)
                    .append(",sinceId/maxId=")  .append(sinceId).append("/").append(maxId)
                    .append(", offset=").append(offset).append(",realOffset=").append(realOffset)
                    .append(",count=").append(count));
        }

        return cmtInIds;
    }

    /**
     * Same month walk as getMentionIdsAsc over the to-me comment rows with the per-type count;
     * both queries pass show type (byte) 3, the value getCmtInRealOffset also uses for the
     * in-month position.
     */
    private List<Long> getCommentInAscIds(long uid, int offset, int count, CommentType cmtType) {

        // Returns the immutable Collections.emptyList for a non-positive uid, unlike the mention
        // loaders, which return a new ArrayList.
        if (uid <= 0) return Collections.emptyList();

        List<MonthTableCmtToMeSI> monthSis = commentShardDao.getTimelineToMeSI(uid, -1);

        List<Long> ids = new ArrayList<Long>();
        int readThrough = 0;//已遍历到哪个位置
        for (int i = 0; i < monthSis.size(); i++) {
            MonthTableCmtToMeSI cmtSi = monthSis.get(i);
            int countInMonth = cmtSi.getCountByCmtType(cmtType);
            if (countInMonth > 0) {
                readThrough += countInMonth;
                int offsetInMonth = 0;
                if (readThrough >= offset) {//offset落在i月
                    if (offset > 0 && readThrough - countInMonth < offset) {//offset不在首位
                        offsetInMonth = offset - (readThrough - countInMonth);
                    }
                    if (offsetInMonth == 0 && count - ids.size() >= countInMonth) {//offset为0 或(首位且够多)
                        ids.addAll(0, commentShardDao.getTimelineAll(uid, cmtSi.getStatDate(),
                                cmtType, (byte) 3));
                    } else {
                        ids.addAll(0, commentShardDao.getTimeline(uid, cmtSi.getStatDate(),
                                cmtType, (byte) 3, offsetInMonth, count - ids.size()));
                    }
                    if (ids.size() >= count) {
                        break;
                    }

                    if (i > 100) {
                        break;//最多查100个月
                    }
                }
            }
        }

        Collections.sort(ids);

        return ids;
    }

    /**
     * Ext variant for close-friend received comments: each month is sized by the ext comment row's
     * count, while the pages come from the same to-me timeline queries with cmtType.
     */
    private List<Long> getExtCommentInAscIds(long uid, int offset, int count, CommentType cmtType) {
        if (uid <= 0) return Collections.emptyList();

        List<MonthTableExtSI> monthSis = commentShardDao.getExtCmtSI(uid, -1, 1);

        List<Long> ids = new ArrayList<Long>();
        int readThrough = 0;//已遍历到哪个位置
        for (int i = 0; i < monthSis.size(); i++) {
            MonthTableExtSI cmtSi = monthSis.get(i);
            int countInMonth = cmtSi.getCount();
            if (countInMonth > 0) {
                readThrough += countInMonth;
                int offsetInMonth = 0;
                if (readThrough >= offset) {//offset落在i月
                    if (offset > 0 && readThrough - countInMonth < offset) {//offset不在首位
                        offsetInMonth = offset - (readThrough - countInMonth);
                    }
                    if (offsetInMonth == 0 && count - ids.size() >= countInMonth) {//offset为0 或(首位且够多)
                        ids.addAll(0, commentShardDao.getTimelineAll(uid, cmtSi.getStatDate(),
                                cmtType, (byte) 3));
                    } else {
                        ids.addAll(0, commentShardDao.getTimeline(uid, cmtSi.getStatDate(),
                                cmtType, (byte) 3, offsetInMonth, count - ids.size()));
                    }
                    if (ids.size() >= count) {
                        break;
                    }

                    if (i > 100) {
                        break;//最多查100个月
                    }
                }
            }
        }

        Collections.sort(ids);

        return ids;
    }

    /**
     * Head page of comments the user wrote; getCommentOutIdsAsc already returns ascending ids, so
     * this sort leaves them unchanged.
     */
    public VectorItem getCommentOutVectorItem(long uid, int count, boolean showSelf) {
        List<Long> ids = getCommentOutIdsAsc(uid, DaoUtil.DEFAULT_OFFSET, count,showSelf);

        Collections.sort(ids);

        return DaoUtil.toVectorItem(ids);
    }

    /**
     * Tail page of sent comments; getCmtOutRealOffset measures maxId's position with the same
     * showSelf choice the month walk uses.
     */
    public List<Long> getTailCommentOutIdsAsc(long uid, long sinceId, long maxId, int offset, int count, boolean showSelf) {
        int realOffset = getCmtOutRealOffset(uid, maxId, offset, showSelf);

        List<Long> cmtOutIds = getCommentOutIdsAsc(uid, realOffset, count, showSelf);

        cmtOutIds = removeSmallerIds(cmtOutIds, sinceId, maxId);
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load tail cmt_out frm db, uid=").append(uid)
                    .append(",sinceId/maxId=")  .append(sinceId).append("/").append(maxId)
                    .append(", offset=").append(offset).append(",realOffset=").append(realOffset)
                    .append(",count=").append(count));
        }

        return cmtOutIds;
    }

    /**
     * Month walk over the by-me rows. showSelf picks both the per-month count (self count or full
     * count) and the show type passed to the queries (2 or 3), so the month size and the query use
     * the matching pair.
     */
    private List<Long> getCommentOutIdsAsc(long uid, int offset, int count, boolean showSelf) {

        if (uid <= 0) return Collections.emptyList();

        List<MonthTableWithSelfSI> monthSis = commentShardDao.getTimelineByMeSI(uid,
                -1);
        // A LinkedList keeps the repeated inserts at index 0 cheap.
        List<Long> ids = new LinkedList<Long>();
        int readThrough = 0;//已遍历到哪个位置
        for (int i = 0; i < monthSis.size(); i++) {
            MonthTableWithSelfSI msi = monthSis.get(i);
            int countInMonth = showSelf ? msi.getSelfCount() : msi.getCount();
            if (countInMonth > 0) {
                readThrough += countInMonth;
                int offsetInMonth = 0;
                if (readThrough >= offset) {//offset落在i月
                    if (offset > 0 && readThrough - countInMonth < offset) {//offset不在首位
                        offsetInMonth = offset - (readThrough - countInMonth);
                    }
                    byte showType = showSelf ? (byte) 2 : (byte) 3;
                    // Unlike the other walks, this shortcut tests offset instead of offsetInMonth,
                    // so once offset is positive every month goes through the paged query,
                    // starting at 0 in the months after the one that holds offset.
                    if (offset == 0 && count - ids.size() >= countInMonth) {//offset为0 且够多
                        ids.addAll(0, commentShardDao.getTimelineAll(uid, msi.getStatDate(),
                                CommentType.by_me, showType));
                    } else {
                        ids.addAll(0, commentShardDao.getTimeline(uid, msi.getStatDate(),
                                CommentType.by_me, showType, offsetInMonth, count - ids.size()));
                    }
                    if (ids.size() >= count) {
                        break;
                    }

                    if (i > 100) {
                        break;//最多查100个月
                    }
                }
            }
        }

        Collections.sort(ids);

        return ids;
    }

    //"我"的评论或收到的评论
    public List<Long> getTailCmtTimelineIdsAsc(long uid, long sinceId, long maxId,
            int offset, int count) {

        // Each real-offset helper returns offset plus maxId's position in its own timeline, so
        // subtracting offset leaves just that position; both are 0 when maxId is not positive or
        // cannot be dated.
        int posCmtRec = getCmtInRealOffset(uid, maxId, offset, CommentType.to_me_all) - offset;
        int posCmtSend = getCmtOutRealOffset(uid, maxId, offset, false) - offset;
        // maxId's position in the combined timeline is taken as the sum of its positions among
        // received and sent comments. Example: position 10 among received and 4 among sent with
        // offset 5 gives realOffset 10 + 4 + 5 = 19.
        int realOffset = posCmtRec + posCmtSend + offset;

        List<Long> cmtTlIds = getCommentTimelineIdsAsc(uid, realOffset, count);

        cmtTlIds = removeSmallerIds(cmtTlIds, sinceId, maxId);
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load tail cmt_tl frm db, uid=").append(uid)
                    .append(",sinceId/maxId=")  .append(sinceId).append("/").append(maxId)
                    .append(", offset=").append(offset).append(",realOffset=").append(realOffset)
                    .append(",count=").append(count));
        }

        return cmtTlIds;
    }

    /**
     * Builds one month row per stat date by adding the by-me full count to the to-me count, then
     * runs the usual month walk over the merged rows against the combined timeline query.
     */
    private List<Long> getCommentTimelineIdsAsc(long uid, int offset, int count) {

        if (uid <= 0) return Collections.emptyList();

        List<MonthTableWithSelfSI> byMeSis = commentShardDao.getTimelineByMeSI(uid,
                -1);
        List<MonthTableCmtToMeSI> toMeSis = commentShardDao.getTimelineToMeSI(uid,
                -1);

        // Keyed by stat date, so a month present in both lists becomes a single row; the initial
        // capacity is the larger list's size.
        Map<Date, MonthTableSI> tlSisMap = new HashMap<Date, MonthTableSI>(Math.max(byMeSis.size(), toMeSis.size()));
        for (MonthTableWithSelfSI bsi : byMeSis) {
            // A new MonthTableSI is built from each by-me row, so the setCount below changes only
            // these objects, not the rows the DAO returned.
            MonthTableSI si = new MonthTableSI(bsi.getIdShard(), bsi.getStatDate(), bsi.getMinStatId(), bsi.getCount());
            tlSisMap.put(si.getStatDate(), si);
        }
        for (MonthTableCmtToMeSI tsi : toMeSis) {
            //将两种评论的统计信息叠加
            MonthTableSI si = tlSisMap.get(tsi.getStatDate());
            // A month found in both lists keeps the by-me row's shard and min id and gets the
            // summed count; a month only in the to-me list gets a new row from the to-me values.
            if (si != null) {
                si.setCount(si.getCount() + tsi.getCount());
            } else {
                si = new MonthTableSI(tsi.getIdShard(), tsi.getStatDate(), tsi.getMinStatId(),
                        tsi.getCount());
            }
            tlSisMap.put(si.getStatDate(), si);
        }

        List<MonthTableSI> tlSis = new ArrayList<MonthTableSI>(tlSisMap.values());
        // Sorted by MonthTableSI's natural order and then reversed; the walk below consumes the
        // rows in that reversed order.
        Collections.sort(tlSis);
        Collections.reverse(tlSis);

        List<Long> ids = new LinkedList<Long>();
        int readThrough = 0;//已遍历到哪个位置
        for (int i = 0; i < tlSis.size(); i++) {
            MonthTableSI msi = tlSis.get(i);
            // The merged count covers both directions, matching the combined timeline query below.
            int countInMonth = msi.getCount();
            if (countInMonth > 0) {
                readThrough += countInMonth;
                int offsetInMonth = 0;
                if (readThrough >= offset) {//offset落在i月
                    if (offset > 0 && readThrough - countInMonth < offset) {//offset不在首位
                        offsetInMonth = offset - (readThrough - countInMonth);
                    }
                    // No whole-month shortcut here: every month is read with the combined query at
                    // offsetInMonth for the remaining room.
                    ids.addAll(0, commentShardDao.getTimeline(uid, msi.getStatDate(),
                            offsetInMonth, count - ids.size()));
                    if (ids.size() >= count) {
                        break;
                    }

                    if (i > 100) {
                        break;//最多查100个月
                    }
                }
            }
        }

        Collections.sort(ids);

        return ids;
    }

    // ================= cmt_show related =================
    public VectorItem getStatusCommentVectorItem(String statusIdStr, int offset, int count, boolean isAsc) {
        // Util.convertLong turns the string id into a long; a non-positive result makes
        // getStatusCommentIds return an empty list.
        long statusId = Util.convertLong(statusIdStr);
        List<Long> ids = getStatusCommentIds(statusId, offset, count, isAsc);
        return DaoUtil.toVectorItem(ids);
    }

    /**
     * Same as getStatusCommentVectorItem, but reads through getStatusCommentIdsWithCache, which
     * splits months with more than 10000 comments into two typed queries.
     */
    public VectorItem getStatusCommentVectorItemWithCache(String statusIdStr, int offset,
                                                          int count, boolean isAsc) {
        long statusId = Util.convertLong(statusIdStr);
        List<Long> ids = getStatusCommentIdsWithCache(statusId, offset, count, isAsc);
        return DaoUtil.toVectorItem(ids);
    }

    public List<Long> getTailStatusCommentIds(long statusId, long sinceId, long maxId, int offset, int count, boolean isAsc) {
        // A negative offset is clamped to 0 before the month walk.
        if(offset < 0) {
            offset = 0;
        }
        // Ascending reads ignore maxId: no offset translation and no upper trim, only sinceId
        // filtering.
        if(isAsc) {
            maxId = 0;
        }
        int realOffset = getStatusCmtRealOffset(statusId, maxId, offset);

        List<Long> cmtIds = getStatusCommentIds(statusId, realOffset, count, isAsc);

        // getStatusCommentIds returns descending ids when isAsc, and removeSmallerIds needs
        // ascending ids, so the list is flipped for the trim and flipped back afterwards.
        if (isAsc) {
            Collections.reverse(cmtIds);
        }
        cmtIds = removeSmallerIds(cmtIds, sinceId, maxId);
        if (isAsc) {
            Collections.reverse(cmtIds);
        }

        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load tail cmt_show frm db, statusId=").append(statusId)
                    .append(",sinceId/maxId=")  .append(sinceId).append("/").append(maxId)
                    .append(", offset=").append(offset).append(",realOffset=").append(realOffset)
                    .append(",count=").append(count));
        }

        return cmtIds;
    }

    /**
     * Works like getStatusCommentIds, but a month with more than 10000 comments is read as two
     * queries with types 0 and 6, whose ids are merged and then sliced by offsetInMonth. isSplit
     * records that this happened so the final list can be cut back to count.
     */
    private List<Long> getStatusCommentIdsWithCache(long statusId, int offset, int count, boolean isAsc) {
        if (statusId <= 0) return Collections.emptyList();
        List<Long> ids = new LinkedList<Long>();
        boolean isSplit = false; //是否在某个月超过10000评论了
        List<MonthTableSI> monthStats = commentShardDao.getStatusCmtSI(statusId, -1);
        // With isAsc the month rows are walked in the reverse of the DAO's order, so offset counts
        // from the other end of the comment history.
        if (isAsc) {
            Collections.reverse(monthStats);
        }

        int readThrough = 0;//已遍历到哪个位置
        for (MonthTableSI ms : monthStats) {
            int countInMonth = ms.getCount();
            // Empty months are skipped without advancing readThrough.
            if (countInMonth <= 0) continue;

            readThrough += countInMonth;
            int offsetInMonth = 0;
            if (readThrough < offset) { //跳过. (offs)------[count]
                continue;
            } else if (readThrough - countInMonth < offset) { //offset在此月
                // Example: month counts 30 then 50 with offset 40: the first month (readThrough 30
                // < 40) is skipped, the second reaches 80 and gets offsetInMonth 40 - 30 = 10.
                offsetInMonth = offset - (readThrough - countInMonth);
            }

            // The whole month is read only from its start and only when there is room for all of
            // it; the same month query serves both directions because the final sort sets the
            // order.
            if (offsetInMonth == 0 && count-ids.size() >= ms.getCount()) {
                ids.addAll(0, commentShardDao.getStatusCmtByMonth(statusId, ms.getStatDate()));
            } else {
                if (isAsc) {
                    // Each of the two split queries reads its type from the start of the month,
                    // offsetInMonth + count ids; the merged ids skip the oldest offsetInMonth, and
                    // the list, which can grow past count, is cut back to count after the sort.
                    if(ms.getCount() > 10000) {
                        //设定info_type=0或info_type=6
                        isSplit = true;
                        List<Long> monthIds = new ArrayList<Long>(commentShardDao.getStatusCmtByMonthAsc(statusId,
                                ms.getStatDate(), 0, offsetInMonth + count, (byte) 0));
                        monthIds.addAll(commentShardDao.getStatusCmtByMonthAsc(statusId,
                                ms.getStatDate(), 0, offsetInMonth + count, (byte) 6));
                        Collections.sort(monthIds);
                        // Example: offsetInMonth 3 and count 5 let each typed query return up to 8
                        // ids; if they return 8 and 4, the 12 sorted ids drop the first 3 and keep
                        // 9.
                        ids.addAll(0, monthIds.subList(Math.min(offsetInMonth, monthIds.size()), monthIds.size()));
                    } else {
                        ids.addAll(0, commentShardDao.getStatusCmtByMonthAsc(statusId, ms.getStatDate(),
                                offsetInMonth, count - ids.size()));
                    }
                } else {
                    if(ms.getCount() > 10000) {
                        isSplit = true;
                        // as above, skipping the newest offsetInMonth of the merged ids
                        List<Long> monthIds = new ArrayList<Long>(commentShardDao.getStatusCmtByMonth(statusId,
                                ms.getStatDate(), 0, offsetInMonth + count, (byte) 0));
                        monthIds.addAll(commentShardDao.getStatusCmtByMonth(statusId, ms.getStatDate(),
                                0, offsetInMonth + count, (byte) 6));
                        Collections.sort(monthIds);
                        // With 12 merged ids and offsetInMonth 3, subList(0, 9) drops the 3
                        // largest; Math.max keeps the end index at 0 when offsetInMonth exceeds
                        // the merged size.
                        ids.addAll(0, monthIds.subList(0, Math.max(0, monthIds.size() - offsetInMonth)));
                    } else {
                        ids.addAll(0, commentShardDao.getStatusCmtByMonth(statusId, ms.getStatDate(),
                                offsetInMonth, count - ids.size())); //逆序
                    }
                }
            }

            // A split month can leave more than count ids, which also ends the walk here.
            if (ids.size() >= count) {
                break;
            }
        }

        // Ascending sort, then reversed when isAsc, so isAsc yields descending ids, the same
        // output order as getStatusCommentIds.
        Collections.sort(ids);

        if (isAsc) {
            Collections.reverse(ids);
        }
        // Trimming happens after the final sort and reverse, so the last count ids in output
        // order are kept.
        if(isSplit && ids.size() > count) {
            // Example: 12 ids with count 10 keep indexes 2 through 11 of the output order.
            ids = ids.subList(ids.size() - count, ids.size());
        }
        return ids;
    }

    /**
     * Month walk over a status's comment months with no handling for oversized months: every
     * partial month is a single paged query sized by the remaining room.
     */
    private List<Long> getStatusCommentIds(long statusId, int offset, int count, boolean isAsc) {
        if (statusId <= 0) return Collections.emptyList();
        List<Long> ids = new LinkedList<Long>();
        // These are the rows getStatusCmtRealOffset walks, so the offset it produces indexes this
        // walk when isAsc is false and the rows keep the DAO's order.
        List<MonthTableSI> monthStats = commentShardDao.getStatusCmtSI(statusId, -1);
        if (isAsc) {
            Collections.reverse(monthStats);
        }

        int readThrough = 0;//已遍历到哪个位置
        for (MonthTableSI ms : monthStats) {
            int countInMonth = ms.getCount();
            if (countInMonth <= 0) continue;

            readThrough += countInMonth;
            int offsetInMonth = 0;
            if (readThrough < offset) { //跳过. (offs)------[count]
                continue;
            } else if (readThrough - countInMonth < offset) { //offset在此月
                offsetInMonth = offset - (readThrough - countInMonth);
            }

            // A whole month uses the plain month query; a partial month uses the Asc paged query
            // when isAsc and the plain paged query otherwise.
            if (offsetInMonth == 0 && count-ids.size() >= ms.getCount()) {
                ids.addAll(0, commentShardDao.getStatusCmtByMonth(statusId, ms.getStatDate()));
            } else if (isAsc) {
                ids.addAll(0, commentShardDao.getStatusCmtByMonthAsc(statusId, ms.getStatDate(),
                        offsetInMonth, count - ids.size()));
            } else {
                ids.addAll(0, commentShardDao.getStatusCmtByMonth(statusId, ms.getStatDate(),
                        offsetInMonth, count - ids.size())); //逆序
            }

            if (ids.size() >= count) {
                break;
            }
        }

        // Ascending sort, then reversed when isAsc, so isAsc callers get descending ids;
        // getTailStatusCommentIds flips them back before trimming.
        Collections.sort(ids);

        if (isAsc) {
            Collections.reverse(ids);
        }
        return ids;
    }

    /**
     * 按月份读取微博的评论元数据
     * @param statusId
     * @param offset
     * @param count
     * @param maxCmt_id
     * @param minCmt_id
     * @return
     */
    public List<CommentMeta> getStatusCommentMetas(long statusId,
                                                   int offset,
                                                   int count,
                                                   long maxCmt_id,
                                                   long minCmt_id) {
        if (statusId <= 0) return Collections.emptyList();
        List<CommentMeta> commentMetas = new LinkedList<CommentMeta>();
        List<MonthTableSI> monthStats = commentShardDao.getStatusCmtSI(statusId, -1);
        // Month rows are reversed from the DAO's order before the walk, the same order
        // getStatusCommentIds uses when isAsc.
        Collections.reverse(monthStats);

        Date minDate = null;
        int readThrough = 0;
        int monthStatSize = monthStats.size();
        for (int i = 0; i < monthStatSize; i++) {
            MonthTableSI monthTableSI = monthStats.get(i);
            int countInMonth = monthTableSI.getCount();
            if (countInMonth <= 0) continue;
            int offsetInMonth = 0;
            Date monthDate = monthTableSI.getStatDate();
            // With minCmt_id 0 the lower bound is the month itself, so no month is skipped;
            // otherwise the bound is the date UuidHelper derives from minCmt_id.
            if (minCmt_id == 0) {
                minDate = monthDate;
            } else {
                minDate = UuidHelper.getDateFromId(minCmt_id);
            }
            // Compares year first, then month through Date.getYear and getMonth, and skips any
            // month earlier than the bound's month. Example: with the bound in month 5 of a year,
            // the row for month 4 of that year is skipped and month 6 is read.
            if ((minDate.getYear() > monthDate.getYear())
                    || (minDate.getYear() == monthDate.getYear()
                    && minDate.getMonth() > monthDate.getMonth())) {
                continue;
            }
            //本月数据全部获取
            if (readThrough != 0 && count - commentMetas.size() >= monthTableSI.getCount()) {
                commentMetas.addAll(0, commentShardDao.getStatusCmtMetasByMonth(statusId,
                        monthTableSI.getStatDate(), maxCmt_id));
                readThrough += countInMonth;
            } else {
                // offsetInMonth is always 0 here; the page size is the remaining room, and both id
                // bounds are passed to the query.
                List<CommentMeta>  result = commentShardDao.getStatusCmtMetasByMonthAsc(statusId,
                        monthTableSI.getStatDate(), offsetInMonth, count - commentMetas.size(), maxCmt_id, minCmt_id);
                // readThrough grows by what was actually returned, so a month that yields nothing
                // leaves it at 0 and the next month also takes this bounded path.
                readThrough += result.size();
                commentMetas.addAll(0, result);
            }

            // Returns as soon as the page is full. Each month's metas were inserted at the front
            // and no sort is applied, so months walked later come before earlier ones in the
            // result.
            if (commentMetas.size() >= count) {
                return commentMetas;
            }
        }

        return commentMetas;
    }

    /**
     * Loads the first count comments of each status in default order; the map key is the id plus
     * keySuffix, so a repeated id overwrites its own entry.
     */
    public Map<String, VectorItem> getMultiStatusComments(String[] statusIds, int count, String keySuffix) {
        Map<String, VectorItem> statusComments = new HashMap<String, VectorItem>();
        for(String id : statusIds) {
            statusComments.put(id + keySuffix, getStatusCommentVectorItem(id, 0, count, false));
        }
        return statusComments;
    }

    // ================= cmt_common related =================
    public DoubleLongitudeVectorItem getCommonCmtVectorItem(long uid, int count) throws InvalidDBAccessException {
        // sinceId and maxId are 0 and the offset is the default, so this is the head page; the ids
        // are sorted by IdFlag's natural order before conversion.
        List<IdFlag> idFlags = commentShardDao.getCommonCmtCids(uid, 0, 0, DaoUtil.DEFAULT_OFFSET, count);
        Collections.sort(idFlags); //排序
        return DaoUtil.toSpecVectorItem(idFlags, false);
    }

    /**
     * sinceId, maxId and offset go straight to the DAO; unlike the other tail loaders there is no
     * maxId offset translation and no removeSmallerIds trim here.
     */
    public List<IdFlag> getTailCommonCmtIds(long uid, long sinceId, long maxId, int offset, int count) {
        List<IdFlag> idList = commentShardDao.getCommonCmtCids(uid, sinceId, maxId, offset, count);

        Collections.sort(idList);

        return idList;
    }

    // ================= mv* related =================
    public MetaItem getUserMvd(String uidStr, int recordCount, int monthCountLimit) {
        // The mv* calls pass through to FeedStorageService with the record count and month limit
        // unchanged.
        return feedStorageService.getUserMvd(uidStr, recordCount, monthCountLimit);
    }

    public Map<Long, MetaItem> getMultiMvd(long[] uids, int recordCount, int monthCountLimit) {
        return feedStorageService.getMultiMvd(uids, recordCount, monthCountLimit);
    }

    public MetaItem getUserMvl(String uidStr, int recordCount, int monthCountLimit) {
        return feedStorageService.getUserMvl(uidStr, recordCount, monthCountLimit);
    }

    public Map<Long, MetaItem> getMultiMvl(long[] uids, int recordCount, int monthCountLimit) {
        return feedStorageService.getMultiMvl(uids, recordCount, monthCountLimit);
    }

    // ================= util functions =================
    private boolean isCloseFriendMention(MentionType mentionType) {
        // The three close-friend mention types; every mention loader and getMentionRealOffset
        // routes them to the ext month rows.
        return mentionType == MentionType.both_ori_close_friend
                || mentionType == MentionType.only_close_friend_without_origial
                || mentionType == MentionType.by_closeFriend_for_query;
    }

    /**
     * Turns maxId into an offset counted from the first mention row. It sums the counts of months
     * later than maxId's month, adds maxId's position in its own month from the DAO, and stops at
     * the first month not later than maxId's month. This relies on rows arriving newest first.
     * Example: later months holding 4 and 6 mentions, maxId at position 3 in its month and offset
     * 2 give 4 + 6 + 3 + 2 = 15.
     */
    private int getMentionRealOffset(long uid, long maxId, int offset,
            MentionType mentionType) {

        int realOffset = offset;
        // A non-positive maxId, or one whose date cannot be read, leaves the offset unchanged.
        if (maxId > 0) {
            Date maxIdDate = getCreateDateForStatus(maxId);
            if (maxIdDate != null) {
                int posOfMaxId = 0;
                if (isCloseFriendMention(mentionType)) {
                    // Close-friend mentions count whole ext rows, matching getExtMentionIdsAsc.
                    List<MonthTableExtSI> monthSis = statusShardDao.getExtMentionSI(uid, -1, 1);
                    for (MonthTableExtSI si : monthSis) {
                        int compareRs = compareYearMonth(maxIdDate, si.getStatDate());
                        if (compareRs < 0) {
                            posOfMaxId += si.getCount();
                        } else {
                            // If maxId's month has no row, the first earlier month ends the loop
                            // without adding any in-month position.
                            if (compareRs == 0) {
                                posOfMaxId += statusShardDao.getMentionedStatusPos(uid, maxIdDate, maxId, mentionType);
                            }
                            break;
                        }
                    }
                } else {
                    // Other types count only their own type per month, matching getMentionIdsAsc.
                    List<MonthTableMentionSI> monthSis = statusShardDao.getMentionSI(uid, -1);
                    for (MonthTableMentionSI si : monthSis) {
                        int compareRs = compareYearMonth(maxIdDate, si.getStatDate());
                        if (compareRs < 0) {
                            posOfMaxId += si.getCountByMentionType(mentionType);
                        } else {
                            if (compareRs == 0) {
                                posOfMaxId += statusShardDao.getMentionedStatusPos(uid, maxIdDate, maxId, mentionType);
                            }
                            break;
                        }
                    }
                }

                realOffset = posOfMaxId + offset;
            }
        }
        return realOffset;
    }


    /**
     * Same translation over a status's comment months, with the position inside maxId's month
     * coming from getStatusCmtPos.
     */
    private int getStatusCmtRealOffset(long statusId, long maxId, int offset) {
        int realOffset = offset;
        if (maxId > 0) {
            Date maxIdDate = getCreateDateForCmt(maxId);
            if (maxIdDate != null) {
                int posOfMaxId = 0;
                List<MonthTableSI> monthStats = commentShardDao.getStatusCmtSI(statusId, -1);
                for (MonthTableSI ms : monthStats) {
                    int compareRs = compareYearMonth(maxIdDate, ms.getStatDate());
                    if (compareRs < 0) {
                        posOfMaxId += ms.getCount();
                    } else {
                        if (compareRs == 0) {
                            posOfMaxId += commentShardDao.getStatusCmtPos(statusId, maxId, maxIdDate);
                        }
                        break;
                    }
                }

                realOffset = posOfMaxId + offset;
            }
        }
        return realOffset;
    }

    /**
     * Received-comment version: ext rows with total counts for to_me_by_closefriend, per-type
     * counts from the to-me rows otherwise; the in-month position uses show type 3, like the
     * received-comment walks.
     */
    private int getCmtInRealOffset(long uid, long maxId, int offset, CommentType cmtType) {
        int realOffset = offset;
        if (maxId > 0) {
            Date maxIdDate = getCreateDateForCmt(maxId);
            if (maxIdDate != null) {
                int posOfMaxId = 0;
                if (CommentType.to_me_by_closefriend == cmtType) {
                    List<MonthTableExtSI> monthSis = commentShardDao.getExtCmtSI(uid, -1, 1);
                    for (MonthTableExtSI ms : monthSis) {
                        int compareRs = compareYearMonth(maxIdDate, ms.getStatDate());
                        if (compareRs < 0) {
                            posOfMaxId += ms.getCount();
                        } else {
                            if (compareRs == 0) {
                                posOfMaxId += commentShardDao.getCmtPosInTl(uid, maxId, maxIdDate, cmtType, (byte) 3);
                            }
                            break;
                        }
                    }
                } else {
                    List<MonthTableCmtToMeSI> monthSis = commentShardDao.getTimelineToMeSI(uid, -1);
                    for (MonthTableCmtToMeSI ms : monthSis) {
                        int compareRs = compareYearMonth(maxIdDate, ms.getStatDate());
                        if (compareRs < 0) {
                            posOfMaxId += ms.getCountByCmtType(cmtType);
                        } else {
                            if (compareRs == 0) {
                                posOfMaxId += commentShardDao.getCmtPosInTl(uid, maxId, maxIdDate,
                                        cmtType, (byte) 3);
                            }
                            break;
                        }
                    }
                }

                realOffset = posOfMaxId + offset;
            }
        }
        return realOffset;
    }

    /**
     * Same offset translation over the by-me rows. Months before maxId's month are counted as self
     * or full counts to match showSelf. The position inside maxId's own month is looked up with
     * the show type that matches showSelf.
     */
    private int getCmtOutRealOffset(long uid, long maxId, int offset, boolean showSelf) {
        int realOffset = offset;
        if (maxId > 0) {
            Date maxIdDate = getCreateDateForCmt(maxId);
            if (maxIdDate != null) {
                int posOfMaxId = 0;

                List<MonthTableWithSelfSI> monthSis = commentShardDao.getTimelineByMeSI(uid, -1);
                for (MonthTableWithSelfSI ms : monthSis) {
                    int compareRs = compareYearMonth(maxIdDate, ms.getStatDate());
                    if (compareRs < 0) {
                        posOfMaxId += showSelf ? ms.getSelfCount() : ms.getCount();
                    } else {
                        if (compareRs == 0) {
                            posOfMaxId += commentShardDao.getCmtPosInTl(uid, maxId, maxIdDate,
                                    CommentType.by_me, showSelf ? (byte) 2 : (byte) 3);
                        }
                        break;
                    }
                }

                realOffset = posOfMaxId + offset;
            }
        }
        return realOffset;
    }


    // ============== getCreateDate ===================
    private Date getCreateDateForStatus(long statusId) {
        // Dates a status from its mid, looked up through FeedStorageService; the callers treat a
        // null date as having no usable maxId.
        String statusMid = feedStorageService.getMidById(statusId);
        return BaseStatus.extractDateFromMid(statusMid);
    }

    /**
     * Same for comments, with the mid looked up through CommentShardDao.
     */
    private Date getCreateDateForCmt(long cmtId) {
        String cmtMid = commentShardDao.getMidById(cmtId);
        return BaseStatus.extractDateFromMid(cmtMid);
    }

    /**
     * Compares only year and month by formatting each date as a yyyyMM number; for example 201112
     * against 201203 gives -1.
     */
    private static int compareYearMonth(Date statusDate, Date siDate) {
        if (statusDate != null && siDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
            int statusYearMonth = Util.convertInt(sdf.format(statusDate));
            int siYearMonth = Util.convertInt(sdf.format(siDate));
            if (statusYearMonth == siYearMonth) {
                return 0;
            } else if (statusYearMonth > siYearMonth) {
                return 1;
            } else {
                return -1;
            }
        }
        // A null on either side returns 0, which the callers handle like a same-month match.
        return 0;
    }

    /**
     * IdFlag counterpart of removeSmallerIds: it compares getId() against sinceId and maxId and
     * also expects ascending ids.
     */
    private static List<IdFlag> removeSmallerIdFlags(List<IdFlag> idFlags, long sinceId, long maxId) {
        if ((maxId < 1 && sinceId < 1) || idFlags == null || idFlags.size() == 0) {
            return idFlags;
        }
        int startPos = 0;
        if (sinceId > 0) {
            for (int i = 0; i < idFlags.size(); i++) {
                startPos = i + 1;
                if (idFlags.get(i).getId() > sinceId) {
                    startPos--;
                    break;
                }
            }
        }

        int endPos = idFlags.size();
        if (maxId > 0) {
            for (int i = 0; i < idFlags.size(); i++) {
                endPos = idFlags.size() - i - 1;
                if (idFlags.get(idFlags.size() - 1 - i).getId() <= maxId) {
                    endPos++;
                    break;
                }
            }
        }

        return idFlags.subList(startPos, endPos);
    }

    /**
     * Trims an ascending list to ids greater than sinceId and at most maxId, and returns a subList
     * view of the input. startPos becomes the index of the first id above sinceId (the list size
     * if none); endPos becomes one past the last id at most maxId (0 if none). Example: [3,4,5,6]
     * with sinceId 4 and maxId 5 gives startPos 2 and endPos 3, so [5].
     */
    private static List<Long> removeSmallerIds(List<Long> ids, long sinceId, long maxId) {
        // Returns the input itself when neither bound is positive or the list is null or empty.
        if ((maxId < 1 && sinceId < 1) || ids == null || ids.size() == 0) {
            return ids;
        }
        int startPos = 0;
        if (sinceId > 0) {
            for (int i = 0; i < ids.size(); i++) {
                startPos = i + 1;
                if (ids.get(i) > sinceId) {
                    startPos--;
                    break;
                }
            }
        }

        int endPos = ids.size();
        // Scans from the tail, so only trailing ids above maxId are cut.
        if (maxId > 0) {
            for (int i = 0; i < ids.size(); i++) {
                endPos = ids.size() - i - 1;
                if (ids.get(ids.size() - 1 - i) <= maxId) {
                    endPos++;
                    break;
                }
            }
        }

        return ids.subList(startPos, endPos);
    }

    // ========== for test ============
    public static void main(String[] args) {
        // Manual check: maxId 2 is below every id in [3,4,5,6], so endPos reaches 0 and an empty
        // list is printed.
        List<Long> ids = new ArrayList<Long>(5);
        ids.add(3l); ids.add(4l);ids.add(5l);ids.add(6l);
        ids = removeSmallerIds(ids, 0, 2l);
        System.out.println("===="+ids);

        // The same trim is applied to IdFlag values, then the date extracted from a sample mid is
        // printed.
        List<IdFlag> idFlags = new ArrayList<IdFlag>();
        idFlags.add(new IdFlag(2, 1));
        idFlags.add(new IdFlag(3, 2));
        idFlags.add(new IdFlag(4, 3));
        idFlags.add(new IdFlag(5, 4));
        idFlags = removeSmallerIdFlags(idFlags, 0, 2);
        System.out.println(idFlags);

        String mid = "231100503759220737";
        System.out.println(BaseStatus.extractDateFromMid(mid));

        Calendar c = Calendar.getInstance();
        c.set(2009, 1, 1);
    }

    //////////////////////// setter methods ////////////////////////////////////////////////
    public void setFeedStorageService(FeedStorageService feedStorageService) {
        // Each loader uses its collaborator without a null check, so all three setters must run
        // before the first call.
        this.feedStorageService = feedStorageService;
    }

    public void setStatusShardDao(StatusShardDao statusShardDao) {
        this.statusShardDao = statusShardDao;
    }

    public void setCommentShardDao(CommentShardDao commentShardDao) {
        this.commentShardDao = commentShardDao;
    }
}
