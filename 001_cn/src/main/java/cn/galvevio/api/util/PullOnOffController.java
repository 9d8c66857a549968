/*
 * Holds process-wide on/off switches as static AtomicBoolean fields, plus one AtomicLong, which
 * other code reads to decide whether to run a given write, push, counter or read path. Each switch
 * gets its initial value when the class loads. It then changes through small static methods:
 * start/stop pairs that use compareAndSet, and set methods that overwrite the value. Both kinds
 * write the same shared fields, so the last call wins whichever route it took. No call order is
 * needed, since every method touches one field and returns, and AtomicBoolean makes a change
 * visible to any thread that later calls get().
 */
package cn.galvevio.api.util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The annotation makes every reference to this class from other code draw a deprecation warning at
 * compile time; it does not change how any switch behaves at run time.
 */
@Deprecated
public class PullOnOffController {

    /**
     * The read switch for the hourly cache starts on. It is changed here only by
     * stopUseHourlyCache and startUseHourlyCache. It is independent of ACTIVE_WRITE_HOURLY_CACHE
     * below, so reading and writing of that cache can be toggled separately.
     */
    public static AtomicBoolean USE_HOURLY_CACHE = new AtomicBoolean(true);

    /**
     * Starts false, so writing starts in the passive mode. activeWriteHourlyCache turns it true
     * and passiveWriteHourlyCache turns it false, and neither touches USE_HOURLY_CACHE.
     */
    public static AtomicBoolean ACTIVE_WRITE_HOURLY_CACHE = new AtomicBoolean(false);

    /**
     * WRITE_INDEX_DB, WRITE_CONTENT_DB and WRITE_FEATURE_REPOST_DB all start on, and each has its
     * own stop/start pair, so one store can be switched off while the other two keep being
     * written.
     */
    public static AtomicBoolean WRITE_INDEX_DB = new AtomicBoolean(true);

    public static AtomicBoolean WRITE_CONTENT_DB = new AtomicBoolean(true);

    public static AtomicBoolean WRITE_FEATURE_REPOST_DB = new AtomicBoolean(true);

    public static AtomicBoolean USE_COUNTER_SERVICE = new AtomicBoolean(true);

    public static AtomicBoolean USE_SESSION_SERVICE = new AtomicBoolean(true);

    /**
     * Changed only through startUserLastStatusService and stopUserLastStatusService at the end of
     * the class, whose names spell it differently from the field.
     */
    public static AtomicBoolean USE_LastStatus_SERVICE = new AtomicBoolean(true);

    /**
     * Starts false, unlike the service switches around it, so anything that checks it stays off
     * until startUserOnlineStatusService is called.
     */
    public static AtomicBoolean USE_OnlineStatus_SERVICE = new AtomicBoolean(false);

    /**
     * No method in this class writes ENABLE_UPDATE_USER, so it keeps its initial true unless a
     * caller uses set on the field itself.
     */
    public static AtomicBoolean ENABLE_UPDATE_USER = new AtomicBoolean(true);

    public static AtomicBoolean USE_STATUS_COUNTER_SERVICE = new AtomicBoolean(true);

    /**
     * Two routes write this flag: setUpdateNotice with any value, and
     * stopNoticeService/startNoticeService, which write only when the current value differs from
     * the target.
     */
    public static AtomicBoolean USE_NOTICE_SERVICE = new AtomicBoolean(true);

    public static AtomicBoolean USE_CLOSEFRIEND_NOTICE_SERVICE = new AtomicBoolean(true);

    public static AtomicBoolean USE_GROUP_STATUS_NOTICE_SERVICE = new AtomicBoolean(true);

    /**
     * USE_GROUP_COUNTER_SERVICE and USE_NEW_GROUP_COUNTER_SERVICE are separate flags with separate
     * pairs; both start on, so both counter paths are enabled together until one of them is
     * stopped.
     */
    public static AtomicBoolean USE_GROUP_COUNTER_SERVICE = new AtomicBoolean(true);

    public static AtomicBoolean USE_NEW_GROUP_COUNTER_SERVICE = new AtomicBoolean(true);

    public static AtomicBoolean USE_RESET_GROUP_UNREAD_SERVICE = new AtomicBoolean(true);

    public static AtomicBoolean USE_CLOSEFRIEND_COUNTER_SERVICE = new AtomicBoolean(true);

    /**
     * SORT_OLD_STATUS_BY_TIME, USE_NEW_LOCATION_RENDER and PUSH_TRANSFER_MCQ start off and must be
     * turned on explicitly; the first can also be written by setSortOldStatusByTime.
     */
    public static AtomicBoolean SORT_OLD_STATUS_BY_TIME = new AtomicBoolean(false);

    /**
     * Toggled by startNewLocationService and stopNewLocationService, whose names end in Service
     * while the field ends in RENDER.
     */
    public static AtomicBoolean USE_NEW_LOCATION_RENDER = new AtomicBoolean(false);

    public static AtomicBoolean PUSH_TRANSFER_MCQ = new AtomicBoolean(false);

    /**
     * UPDATE_USER_COUNTER_SERVICE, UPDATE_STATUS_COUNTER_SERVICE,
     * UPDATE_CLOSEFRIEND_COUNTER_SERVICE and UPDATE_CLOSEFRIEND_DB each have both a set method and
     * a start/stop pair further down, all acting on the same object.
     */
    public static AtomicBoolean UPDATE_USER_COUNTER_SERVICE = new AtomicBoolean(true);

    public static AtomicBoolean UPDATE_STATUS_COUNTER_SERVICE = new AtomicBoolean(true);

    public static AtomicBoolean UPDATE_CLOSEFRIEND_COUNTER_SERVICE = new AtomicBoolean(true);

    public static AtomicBoolean UPDATE_CLOSEFRIEND_DB = new AtomicBoolean(true);

    /**
     * PROCESS_TAG and PUSH_SEARCH have only set methods, setProcessTag and setPushSearch, and no
     * start/stop pair.
     */
    public static AtomicBoolean PROCESS_TAG = new AtomicBoolean(true);

    public static AtomicBoolean PUSH_SEARCH = new AtomicBoolean(true);

    /**
     * Written by setIncrStatusUnreadCounter and by
     * startIncrStatusUnreadCounterService/stopIncrStatusUnreadCounterService.
     */
    public static AtomicBoolean INCR_STATUS_UNREAD_COUNTER_SERVICE = new AtomicBoolean(true);

    // 通过domain从IT获取uid
    public static AtomicBoolean GET_UID_BY_DOMAIN_FROM_IT = new AtomicBoolean(false);

    /**
     * Starts off; startSetPrivacyByIt and stopSetPrivacyByIt are the only methods here that change
     * it.
     */
    public static AtomicBoolean SET_PRIVACY_BY_IT = new AtomicBoolean(false);

    /**
     * CHECK_POLY_VECTOR, SHOW_CHECK_POLY_INFO and SHOW_POLY_VECTOR are three independent flags
     * with their own pairs; turning one on leaves the other two as they were.
     */
    public static AtomicBoolean CHECK_POLY_VECTOR = new AtomicBoolean(false); // default to false

    public static AtomicBoolean SHOW_CHECK_POLY_INFO = new AtomicBoolean(false);

    public static AtomicBoolean SHOW_POLY_VECTOR = new AtomicBoolean(false);

    /**
     * The only numeric setting here, starting at 10. No method in this class reads or changes it,
     * so callers use get and set on the AtomicLong itself.
     */
    public static AtomicLong PRIVACY_READ_UID_BASE = new AtomicLong(10);

    /**
     * The only final, non-public switch: its reference cannot be replaced. Code outside the
     * package and its subclasses reads it through renderITDaoStatus and changes it through
     * switchITDaoWrite and switchITDaoNotWrite. It starts false.
     */
    protected static final AtomicBoolean IT_DAO_WRITE_OR_NOT = new AtomicBoolean(false);

    /**
     * UPDATE_FIREHOSE can be changed by setUpdateFirehose or by
     * startUpdateFirehose/stopUpdateFirehose; WRITE_FIREHOSE_PB_MSG is a separate flag with its
     * own pair, so one can be on while the other is off.
     */
    public static AtomicBoolean UPDATE_FIREHOSE = new AtomicBoolean(true);

    public static AtomicBoolean WRITE_FIREHOSE_PB_MSG = new AtomicBoolean(true);

    public static AtomicBoolean PUSH_STATUS_TO_WEIBUS = new AtomicBoolean(true);

    /**
     * The two poly push switches start with opposite values: on for the core path and off for the
     * repost path, each with its own start/stop pair.
     */
    public static AtomicBoolean PUSH_STATUS_TO_POLY_FROM_CORE_PROC = new AtomicBoolean(true);

    public static AtomicBoolean PUSH_STATUS_TO_POLY_FROM_REPOST_PROC = new AtomicBoolean(false);

    public static AtomicBoolean ENABLE_STATUS_COUNT_CODE = new AtomicBoolean(true);

    public static AtomicBoolean PROCESS_FORWARD_WRITE = new AtomicBoolean(true);

    /**
     * No method in this class writes USER_WRITE_OLD_MASTER or USERINFO_PUSH_MSG; only direct set
     * calls on the fields change their initial false and true.
     */
    public static AtomicBoolean USER_WRITE_OLD_MASTER = new AtomicBoolean(false);

    public static AtomicBoolean USERINFO_PUSH_MSG = new AtomicBoolean(true);

    /**
     * The three group-status switches start on and are toggled separately, by
     * startGroupStatusCounter/stopGroupStatusCounter, startUpdateGroupStatus/stopUpdateGroupStatus
     * and startRequestGroupStatusTimeline/stopRequestGroupStatusTimeline.
     */
    public static AtomicBoolean USE_GROUP_STATUS_COUNTER = new AtomicBoolean(true);
    public static AtomicBoolean UPDATE_GROUP_STATUS = new AtomicBoolean(true);
    public static AtomicBoolean GET_GROUP_STATUS_TIMELINE = new AtomicBoolean(true);

    /**
     * Starts off; changed by startForseTimeFeed and stopForseTimeFeed, which keep the field's
     * spelling.
     */
    public static AtomicBoolean FORSE_TIME_FEED = new AtomicBoolean(false);

    public static AtomicBoolean ENABLE_LOAD_ATTITUDE_COUNT = new AtomicBoolean(true);

    public static AtomicBoolean SAFEDECTSINAURL4MONITOR_SWITCH_ON = new AtomicBoolean(true);

    public static AtomicBoolean CUSTOMERSERVICEMENTION_SWITCH_ON = new AtomicBoolean(true);

    public static AtomicBoolean IT_MEDAL_SWITCH = new AtomicBoolean(true);

    // 是否开启内部群创建，默认为开启 true
    public static AtomicBoolean INTERNAL_CREATE_DEFAULT_GROUP = new AtomicBoolean(true);
    /**
     * The two attitude count switches have no methods here; ENABLE_STATUS_COUNT_POOL starts off
     * and is changed by startEnableStatusCountPool and stopEnableStatusCountPool below.
     */
    public static AtomicBoolean ENABLE_ATTITUDE_TYPE_COUNT = new AtomicBoolean(true);
    public static AtomicBoolean ENABLE_ATTITUDE_HEART_COUNT = new AtomicBoolean(true);
    public static AtomicBoolean ENABLE_STATUS_COUNT_POOL = new AtomicBoolean(false);

    // 可以控制从用户获取成员信息
    public static AtomicBoolean GET_MEMBERS_INFO_FROM_USER = new AtomicBoolean(false);

	// 可以控制处理活动
    public static AtomicBoolean USE_ACTIVITY_SERVICE = new AtomicBoolean(true);

    /**
     * Unlike most start methods, this writes with set rather than compareAndSet; the end state is
     * true whatever the value was before, so the result is the same.
     */
    public static void startUseActivityService() {
        PullOnOffController.USE_ACTIVITY_SERVICE.set(true);
    }

    /**
     * Writes false unconditionally, leaving USE_ACTIVITY_SERVICE off even if it already was.
     */
    public static void stopUseActivityService() {
        PullOnOffController.USE_ACTIVITY_SERVICE.set(false);
    }

    /**
     * compareAndSet(false, true) writes only when the flag is currently false; if it is already
     * true, nothing changes. The boolean result is discarded, so a caller cannot tell whether this
     * call was the one that flipped it. Every other start/stop method below follows the same
     * pattern.
     */
    public static void startEnableStatusCountPool() {
        PullOnOffController.ENABLE_STATUS_COUNT_POOL.compareAndSet(false, true);
    }

    /**
     * Mirror of the method above: compareAndSet(true, false) writes only when the flag is on, so
     * calling it twice in a row leaves the flag off after the first call and does nothing on the
     * second.
     */
    public static void stopEnableStatusCountPool() {
        PullOnOffController.ENABLE_STATUS_COUNT_POOL.compareAndSet(true, false);
    }

    // 可以关闭AD广告检查功能，系统默认是开启的
    public static AtomicBoolean ADFEED_CHECK_FRIENDSTIMELINE = new AtomicBoolean(true);

    // 新用户引导功能，默认开启
    public static AtomicBoolean NEWBIE_GUIDE_FUNCTION = new AtomicBoolean(true);

    // 所有Pull的开关操作，建议集中到这个类中.

    public static void setUpdateUserCounter(boolean updateUserCounter) {
        // Writes the same flag as startUpdateUserCounterService/stopUpdateUserCounterService. For
        // example, setUpdateUserCounter(false) followed by startUpdateUserCounterService() leaves
        // it true, because the later compareAndSet sees false and flips it.
        UPDATE_USER_COUNTER_SERVICE.set(updateUserCounter);
    }

    public static void setUpdateStatusCounter(boolean updateStatusCounter) {
        UPDATE_STATUS_COUNTER_SERVICE.set(updateStatusCounter);
    }

    public static void setUpdateCloseFriendCounter(boolean updateCloseFriendCounter) {
        UPDATE_CLOSEFRIEND_COUNTER_SERVICE.set(updateCloseFriendCounter);
    }

    public static void setUpdateCloseFriendDb(boolean updateCloseFriendDb) {
        UPDATE_CLOSEFRIEND_DB.set(updateCloseFriendDb);
    }

    /**
     * Copies the argument into PROCESS_TAG as is; the parameter name does not match the field, and
     * the field alone decides the effect.
     */
    public static void setProcessTag(boolean updateMtagCache) {
        PROCESS_TAG.set(updateMtagCache);
    }

    /**
     * Copies the argument into PUSH_SEARCH; there is no start/stop pair for this flag.
     */
    public static void setPushSearch(boolean updateMtagSearch) {
        PUSH_SEARCH.set(updateMtagSearch);
    }

    public static void setUpdateNotice(boolean updateNotice) {
        USE_NOTICE_SERVICE.set(updateNotice);
    }

    /**
     * Writes USE_CLOSEFRIEND_NOTICE_SERVICE, the same flag as
     * stopCloseFriendNoticeService/startCloseFriendNoticeService.
     */
    public static void setUpdateCloseFriendNotice(boolean updateCloseFriendNotice) {
        USE_CLOSEFRIEND_NOTICE_SERVICE.set(updateCloseFriendNotice);
    }

    public static void setIncrStatusUnreadCounter(boolean incrStatusUnreadCounter) {
        INCR_STATUS_UNREAD_COUNTER_SERVICE.set(incrStatusUnreadCounter);
    }

    /**
     * Unconditional write to UPDATE_FIREHOSE; startUpdateFirehose and stopUpdateFirehose further
     * down reach the same end state through compareAndSet.
     */
    public static void setUpdateFirehose(boolean updateFirehose) {
        UPDATE_FIREHOSE.set(updateFirehose);
    }

    /**
     * Only turns USE_HOURLY_CACHE off if it is on; it has no effect on ACTIVE_WRITE_HOURLY_CACHE.
     */
    public static void stopUseHourlyCache() {
        USE_HOURLY_CACHE.compareAndSet(true, false);
    }

    public static void startUseHourlyCache() {
        USE_HOURLY_CACHE.compareAndSet(false, true);
    }

    /**
     * Passive mode is the false state of ACTIVE_WRITE_HOURLY_CACHE, which is also its initial
     * value.
     */
    public static void passiveWriteHourlyCache() {
        ACTIVE_WRITE_HOURLY_CACHE.compareAndSet(true, false);
    }

    /**
     * Active mode is the true state; from the initial false, this single call turns it on.
     */
    public static void activeWriteHourlyCache() {
        ACTIVE_WRITE_HOURLY_CACHE.compareAndSet(false, true);
    }

    public static void stopWriteIndexDb() {
        WRITE_INDEX_DB.compareAndSet(true, false);
    }

    public static void startWriteIndexDb() {
        WRITE_INDEX_DB.compareAndSet(false, true);
    }

    public static void stopWriteContentDb() {
        WRITE_CONTENT_DB.compareAndSet(true, false);
    }

    public static void startWriteContentDb() {
        WRITE_CONTENT_DB.compareAndSet(false, true);
    }

    public static void stopWriteFeatureRepostDb() {
        WRITE_FEATURE_REPOST_DB.compareAndSet(true, false);
    }

    public static void startWriteFeatureRepostDb() {
        WRITE_FEATURE_REPOST_DB.compareAndSet(false, true);
    }

    /**
     * USE_COUNTER_SERVICE is separate from USE_STATUS_COUNTER_SERVICE and the UPDATE_* counter
     * flags, so stopping it leaves those unchanged.
     */
    public static void stopCounterService() {
        USE_COUNTER_SERVICE.compareAndSet(true, false);
    }

    public static void startCounterService() {
        USE_COUNTER_SERVICE.compareAndSet(false, true);
    }

    /**
     * Writes USE_SESSION_SERVICE; the method name says user session while the field does not.
     */
    public static void stopUserSessionService() {
        USE_SESSION_SERVICE.compareAndSet(true, false);
    }

    public static void startUserSessionService() {
        USE_SESSION_SERVICE.compareAndSet(false, true);
    }

    public static void stopStatusCounterService() {
        USE_STATUS_COUNTER_SERVICE.compareAndSet(true, false);
    }

    public static void startStatusCounterService() {
        USE_STATUS_COUNTER_SERVICE.compareAndSet(false, true);
    }

    public static void stopNoticeService() {
        USE_NOTICE_SERVICE.compareAndSet(true, false);
    }

    public static void startNoticeService() {
        USE_NOTICE_SERVICE.compareAndSet(false, true);
    }

    public static void stopCloseFriendNoticeService() {
        USE_CLOSEFRIEND_NOTICE_SERVICE.compareAndSet(true, false);
    }

    public static void startCloseFriendNoticeService() {
        USE_CLOSEFRIEND_NOTICE_SERVICE.compareAndSet(false, true);
    }

    /**
     * The start method comes before the stop method in this pair; both behave like the other
     * compareAndSet pairs.
     */
    public static void startGroupStatusNoticeService() {
        USE_GROUP_STATUS_NOTICE_SERVICE.compareAndSet(false, true);
    }

    public static void stopGroupStatusNoticeService() {
        USE_GROUP_STATUS_NOTICE_SERVICE.compareAndSet(true, false);
    }

    public static void stopGroupCounterService() {
        USE_GROUP_COUNTER_SERVICE.compareAndSet(true, false);
    }

    public static void startGroupCounterService() {
        USE_GROUP_COUNTER_SERVICE.compareAndSet(false, true);
    }

    public static void stopCloseFriendCounterService() {
        USE_CLOSEFRIEND_COUNTER_SERVICE.compareAndSet(true, false);
    }

    public static void startCloseFriendCounterService() {
        USE_CLOSEFRIEND_COUNTER_SERVICE.compareAndSet(false, true);
    }

    public static void stopNewGroupCounterService() {
        USE_NEW_GROUP_COUNTER_SERVICE.compareAndSet(true, false);
    }

    public static void startNewGroupCounterService() {
        USE_NEW_GROUP_COUNTER_SERVICE.compareAndSet(false, true);
    }

    public static void startSortOldStatusByTime() {
        SORT_OLD_STATUS_BY_TIME.compareAndSet(false, true);
    }

    public static void stopSortOldStatusByTime() {
        SORT_OLD_STATUS_BY_TIME.compareAndSet(true, false);
    }

    public static void startNewLocationService() {
        USE_NEW_LOCATION_RENDER.compareAndSet(false, true);
    }

    public static void stopNewLocationService() {
        USE_NEW_LOCATION_RENDER.compareAndSet(true, false);
    }

    public static void startPushTransferMcq() {
        PUSH_TRANSFER_MCQ.compareAndSet(false, true);
    }

    public static void stopPushTransferMcq() {
        PUSH_TRANSFER_MCQ.compareAndSet(true, false);
    }

    /**
     * Reads none of the switches and returns the same constant string on every call, so it reports
     * no switch state.
     */
    public static String stats() {
        return "";
    }

    /**
     * Starts on; changed by startWriteMsgToMigrateMcq and stopWriteMsgToMigrateMcq below.
     */
    public static AtomicBoolean WRITE_MSG_TO_MIGRATE_MCQ = new AtomicBoolean(true);

    /**
     * The five delete and update action switches start off and are not linked; enabling status
     * deletes, for example, leaves comment deletes off until startProcessCommentDeleteAction is
     * called.
     */
    public static AtomicBoolean PROCESS_STATUS_DELETE_ACTION = new AtomicBoolean(false);
    public static AtomicBoolean PROCESS_COMMENT_DELETE_ACTION = new AtomicBoolean(false);
    public static AtomicBoolean PROCESS_STATUS_MENTION_DELETE_ACTION = new AtomicBoolean(false);
    public static AtomicBoolean PROCESS_STATUS_UPDATE_ACTION = new AtomicBoolean(false);
    public static AtomicBoolean PROCESS_COMMENT_UPDATE_ACTION = new AtomicBoolean(false);

    /**
     * The two SI action switches also start off and each needs its own start call.
     */
    public static AtomicBoolean PROCESS_STATUS_TIMELINE_SI_ACTION = new AtomicBoolean(false);
    public static AtomicBoolean PROCESS_COMMENT_TIMELINE_SI_ACTION = new AtomicBoolean(false);

    /**
     * Starts on; changed by startFriendsTimeLineInbox and stopFriendsTimeLineInbox.
     */
    public static AtomicBoolean FRIENDS_TIMELINE_USE_INBOX = new AtomicBoolean(true);

    // 是否直接从数据库读取粉丝表 true:使用 false:不使用
    public static AtomicBoolean READ_FOLLOWERS_IN_DB = new AtomicBoolean(false);

    // 是否使用mc缓存粉丝数量，true:使用 false:不使用
    public static AtomicBoolean USE_FOLLOWERS_MC = new AtomicBoolean(false);

    // 更新scribe与list数据库与是否push数据到search
    public static AtomicBoolean UPDATE_SCRIBE = new AtomicBoolean(true);
    /**
     * UPDATE_SCRIBE, UPDATE_LIST_DB and PUSH_LIST_TO_SEARCH each have a set, a start and a stop
     * method further down, all writing the same field.
     */
    public static AtomicBoolean UPDATE_LIST_DB = new AtomicBoolean(true);
    public static AtomicBoolean PUSH_LIST_TO_SEARCH = new AtomicBoolean(true);

    // 是否push数据到message v3
    public static AtomicBoolean PUSH_MESSAGE_TO_V3 = new AtomicBoolean(true);

    /**
     * From the initial true this has no effect until stopWriteMsgToMigrateMcq has run.
     */
    public static void startWriteMsgToMigrateMcq() {
        WRITE_MSG_TO_MIGRATE_MCQ.compareAndSet(false, true);
    }

    public static void stopWriteMsgToMigrateMcq() {
        WRITE_MSG_TO_MIGRATE_MCQ.compareAndSet(true, false);
    }

    public static void startFriendsTimeLineInbox() {
        FRIENDS_TIMELINE_USE_INBOX.compareAndSet(false, true);
    }

    public static void stopFriendsTimeLineInbox() {
        FRIENDS_TIMELINE_USE_INBOX.compareAndSet(true, false);
    }

    public static void startProcessStatusDeleteAction() {
        PROCESS_STATUS_DELETE_ACTION.compareAndSet(false, true);
    }

    public static void stopProcessStatusDeleteAction() {
        PROCESS_STATUS_DELETE_ACTION.compareAndSet(true, false);
    }

    public static void startProcessCommentDeleteAction() {
        PROCESS_COMMENT_DELETE_ACTION.compareAndSet(false, true);
    }

    public static void stopProcessCommentDeleteAction() {
        PROCESS_COMMENT_DELETE_ACTION.compareAndSet(true, false);
    }

    public static void startProcessStatusMentionDeleteAction() {
        PROCESS_STATUS_MENTION_DELETE_ACTION.compareAndSet(false, true);
    }

    public static void stopProcessStatusMentionDeleteAction() {
        PROCESS_STATUS_MENTION_DELETE_ACTION.compareAndSet(true, false);
    }

    public static void startProcessStatusUpdateAction() {
        PROCESS_STATUS_UPDATE_ACTION.compareAndSet(false, true);
    }

    public static void stopProcessStatusUpdateAction() {
        PROCESS_STATUS_UPDATE_ACTION.compareAndSet(true, false);
    }

    public static void startProcessCommentUpdateAction() {
        PROCESS_COMMENT_UPDATE_ACTION.compareAndSet(false, true);
    }

    public static void stopProcessCommentUpdateAction() {
        PROCESS_COMMENT_UPDATE_ACTION.compareAndSet(true, false);
    }

    public static void startProcessStatusTimelineSIAction() {
        PROCESS_STATUS_TIMELINE_SI_ACTION.compareAndSet(false, true);
    }

    public static void stopProcessStatusTimelineSIAction() {
        PROCESS_STATUS_TIMELINE_SI_ACTION.compareAndSet(true, false);
    }

    public static void startProcessCommentTimelineSIAction() {
        PROCESS_COMMENT_TIMELINE_SI_ACTION.compareAndSet(false, true);
    }

    public static void stopProcessCommentTimelineSIAction() {
        PROCESS_COMMENT_TIMELINE_SI_ACTION.compareAndSet(true, false);
    }

    public static void startGetUidByDomainFromIt() {
        GET_UID_BY_DOMAIN_FROM_IT.compareAndSet(false, true);
    }

    public static void stopGetUidByDomainFromIt() {
        GET_UID_BY_DOMAIN_FROM_IT.compareAndSet(true, false);
    }

    /**
     * A second writer of SORT_OLD_STATUS_BY_TIME besides startSortOldStatusByTime and
     * stopSortOldStatusByTime; it writes the argument even when the flag already holds it.
     */
    public static void setSortOldStatusByTime(boolean sortOldStatusByTime) {
        SORT_OLD_STATUS_BY_TIME.set(sortOldStatusByTime);
    }

    public static void startCheckPolyVector() {
        CHECK_POLY_VECTOR.compareAndSet(false, true);
    }

    public static void stopCheckPolyVector() {
        CHECK_POLY_VECTOR.compareAndSet(true, false);
    }

    public static void startShowCheckPolyInfo() {
        SHOW_CHECK_POLY_INFO.compareAndSet(false, true);
    }

    public static void stopShowCheckPolyInfo() {
        SHOW_CHECK_POLY_INFO.compareAndSet(true, false);
    }

    public static void startShowPolyVector() {
        SHOW_POLY_VECTOR.compareAndSet(false, true);
    }

    public static void stopShowPolyVector() {
        SHOW_POLY_VECTOR.compareAndSet(true, false);
    }

    public static void startUpdateFirehose() {
        UPDATE_FIREHOSE.compareAndSet(false, true);
    }

    public static void stopUpdateFirehose() {
        UPDATE_FIREHOSE.compareAndSet(true, false);
    }

    public static void startWriteFirehosePBMsg() {
        WRITE_FIREHOSE_PB_MSG.compareAndSet(false, true);
    }

    public static void stopWriteFirehosePBMsg() {
        WRITE_FIREHOSE_PB_MSG.compareAndSet(true, false);
    }

    /**
     * Writes PROCESS_FORWARD_WRITE; the method name says Processor while the field says PROCESS.
     */
    public static void startProcessorForwardWrite() {
        PROCESS_FORWARD_WRITE.compareAndSet(false, true);
    }

    public static void stopProcessorForwardWrite() {
        PROCESS_FORWARD_WRITE.compareAndSet(true, false);
    }

    /**
     * Public read of the protected switch, returning its value at the moment of the call; final on
     * a static method stops a subclass from declaring a static method with the same signature.
     */
    public static final boolean renderITDaoStatus() {
        return IT_DAO_WRITE_OR_NOT.get();
    }

    /**
     * Turns IT_DAO_WRITE_OR_NOT on only if it is off; switchITDaoNotWrite below is the reverse.
     */
    public static void switchITDaoWrite() {
        IT_DAO_WRITE_OR_NOT.compareAndSet(false, true);
    }

    public static void switchITDaoNotWrite() {
        IT_DAO_WRITE_OR_NOT.compareAndSet(true, false);
    }

    public static void startUpdateUserCounterService() {
        UPDATE_USER_COUNTER_SERVICE.compareAndSet(false, true);
    }

    public static void stopUpdateUserCounterService() {
        UPDATE_USER_COUNTER_SERVICE.compareAndSet(true, false);
    }

    public static void startUpdateStatusCounterService() {
        UPDATE_STATUS_COUNTER_SERVICE.compareAndSet(false, true);
    }

    public static void stopUpdateStatusCounterService() {
        UPDATE_STATUS_COUNTER_SERVICE.compareAndSet(true, false);
    }

    public static void startUpdateCloseFriendCounterService() {
        UPDATE_CLOSEFRIEND_COUNTER_SERVICE.compareAndSet(false, true);
    }

    public static void stopUpdateCloseFriendCounterService() {
        UPDATE_CLOSEFRIEND_COUNTER_SERVICE.compareAndSet(true, false);
    }

    public static void startUpdateCloseFriendDb() {
        UPDATE_CLOSEFRIEND_DB.compareAndSet(false, true);
    }

    public static void stopUpdateCloseFriendDb() {
        UPDATE_CLOSEFRIEND_DB.compareAndSet(true, false);
    }

    public static void startIncrStatusUnreadCounterService() {
        INCR_STATUS_UNREAD_COUNTER_SERVICE.compareAndSet(false, true);
    }

    public static void stopIncrStatusUnreadCounterService() {
        INCR_STATUS_UNREAD_COUNTER_SERVICE.compareAndSet(true, false);
    }

    /**
     * UPDATE_SCRIBE can be set to any value here or flipped by startUpdateScribe/stopUpdateScribe;
     * the last call decides the value.
     */
    public static void setUpdateScribe(boolean updateScribe) {
        UPDATE_SCRIBE.set(updateScribe);
    }

    public static void startUpdateScribe() {
        UPDATE_SCRIBE.compareAndSet(false, true);
    }

    public static void stopUpdateScribe() {
        UPDATE_SCRIBE.compareAndSet(true, false);
    }

    public static void setUpdateListDb(boolean updateListDb) {
        UPDATE_LIST_DB.set(updateListDb);
    }

    public static void startUpdateListDb() {
        UPDATE_LIST_DB.compareAndSet(false, true);
    }

    public static void stopUpdateListDb() {
        UPDATE_LIST_DB.compareAndSet(true, false);
    }

    public static void setPushListToSearch(boolean pushListToSearch) {
        PUSH_LIST_TO_SEARCH.set(pushListToSearch);
    }

    public static void startPushListToSearch() {
        PUSH_LIST_TO_SEARCH.compareAndSet(false, true);
    }

    public static void stopPushListToSearch() {
        PUSH_LIST_TO_SEARCH.compareAndSet(true, false);
    }

    /**
     * Writes the same flag as startAdFeedCheckFriendsTimeline and stopAdFeedCheckFriendsTimeline.
     */
    public static void setAdFeedCheckFriendsTimeline(boolean adFeedCheck) {
        ADFEED_CHECK_FRIENDSTIMELINE.set(adFeedCheck);
    }

    public static void startAdFeedCheckFriendsTimeline() {
        ADFEED_CHECK_FRIENDSTIMELINE.compareAndSet(false, true);
    }

    public static void stopAdFeedCheckFriendsTimeline() {
        ADFEED_CHECK_FRIENDSTIMELINE.compareAndSet(true, false);
    }

    /**
     * Writes PUSH_MESSAGE_TO_V3, which startPushMessageToV3 and stopPushMessageToV3 also change.
     */
    public static void setPushMessageToV3(boolean pushMessageToV3) {
        PUSH_MESSAGE_TO_V3.set(pushMessageToV3);
    }

    public static void startPushMessageToV3() {
        PUSH_MESSAGE_TO_V3.compareAndSet(false, true);
    }

    public static void stopPushMessageToV3() {
        PUSH_MESSAGE_TO_V3.compareAndSet(true, false);
    }

    /**
     * Writes GET_GROUP_STATUS_TIMELINE; the method name says Request where the field says GET.
     */
    public static void startRequestGroupStatusTimeline() {
        GET_GROUP_STATUS_TIMELINE.compareAndSet(false, true);
    }

    public static void stopRequestGroupStatusTimeline() {
        GET_GROUP_STATUS_TIMELINE.compareAndSet(true, false);
    }

    public static void startForseTimeFeed() {
        FORSE_TIME_FEED.compareAndSet(false, true);
    }

    public static void stopForseTimeFeed() {
        FORSE_TIME_FEED.compareAndSet(true, false);
    }

    public static void startUpdateGroupStatus() {
        UPDATE_GROUP_STATUS.compareAndSet(false, true);
    }

    public static void stopUpdateGroupStatus() {
        UPDATE_GROUP_STATUS.compareAndSet(true, false);
    }

    /**
     * Writes USE_GROUP_STATUS_COUNTER, not USE_GROUP_COUNTER_SERVICE, so the two group counters
     * toggle independently.
     */
    public static void startGroupStatusCounter() {
        USE_GROUP_STATUS_COUNTER.compareAndSet(false, true);
    }

    public static void stopGroupStatusCounter() {
        USE_GROUP_STATUS_COUNTER.compareAndSet(true, false);
    }

    /**
     * Writes SAFEDECTSINAURL4MONITOR_SWITCH_ON, which starts on, so this matters only after a
     * stop.
     */
    public static void startSaFeDectSinaurl4monitor() {
        SAFEDECTSINAURL4MONITOR_SWITCH_ON.compareAndSet(false, true);
    }

    public static void stopSaFeDectSinaurl4monitor() {
        SAFEDECTSINAURL4MONITOR_SWITCH_ON.compareAndSet(true, false);
    }

    public static void startCustomerServiceMention() {
        CUSTOMERSERVICEMENTION_SWITCH_ON.compareAndSet(false, true);
    }

    public static void stopCustomerServiceMention() {
        CUSTOMERSERVICEMENTION_SWITCH_ON.compareAndSet(true, false);
    }

    /**
     * Clears INTERNAL_CREATE_DEFAULT_GROUP, turning internal creation off;
     * createDefaultGroupInternal below sets it back to its initial true.
     */
    public static void createDefaultGroupRemote() {
        INTERNAL_CREATE_DEFAULT_GROUP.compareAndSet(true, false);
    }

    public static void createDefaultGroupInternal() {
        INTERNAL_CREATE_DEFAULT_GROUP.compareAndSet(false, true);
    }

    /**
     * Writes USE_RESET_GROUP_UNREAD_SERVICE, which starts on; startResetGroupUnreadService
     * restores it.
     */
    public static void stopResetGroupUnreadService() {
        USE_RESET_GROUP_UNREAD_SERVICE.compareAndSet(true, false);
    }

    public static void startResetGroupUnreadService() {
        USE_RESET_GROUP_UNREAD_SERVICE.compareAndSet(false, true);
    }

    /**
     * Writes NEWBIE_GUIDE_FUNCTION; the method name says new user guide while the field says
     * newbie guide.
     */
    public static void startSetNewUserGuide() {
        NEWBIE_GUIDE_FUNCTION.compareAndSet(false, true);
    }

    public static void stopSetNewUserGuide() {
        NEWBIE_GUIDE_FUNCTION.compareAndSet(true, false);
    }

    public static void startSetPrivacyByIt() {
        SET_PRIVACY_BY_IT.compareAndSet(false, true);
    }

    public static void stopSetPrivacyByIt() {
        SET_PRIVACY_BY_IT.compareAndSet(true, false);
    }

    /**
     * 根据原有逻辑，允许打开push status to weibus
     */
    public static void startPushStatusToWeibus() {
        PUSH_STATUS_TO_WEIBUS.compareAndSet(false, true);
    }

    /**
     * 根据原有逻辑，关闭push status to weibus
     */
    public static void stopPushStatusToWeibus() {
        PUSH_STATUS_TO_WEIBUS.compareAndSet(true, false);
    }

    /**
     * Writes PUSH_STATUS_TO_POLY_FROM_CORE_PROC, which starts on, independent of the repost-path
     * flag below.
     */
    public static void startPushStatusToPolyFromCoreProc() {
        PUSH_STATUS_TO_POLY_FROM_CORE_PROC.compareAndSet(false, true);
    }

    public static void stopPushStatusToPolyFromCoreProc() {
        PUSH_STATUS_TO_POLY_FROM_CORE_PROC.compareAndSet(true, false);
    }

    /**
     * Writes PUSH_STATUS_TO_POLY_FROM_REPOST_PROC, which starts off, so this is needed before the
     * repost path sees true.
     */
    public static void startPushStatusToPolyFromRepostProc() {
        PUSH_STATUS_TO_POLY_FROM_REPOST_PROC.compareAndSet(false, true);
    }

    public static void stopPushStatusToPolyFromRepostProc() {
        PUSH_STATUS_TO_POLY_FROM_REPOST_PROC.compareAndSet(true, false);
    }

    /**
     * Writes ENABLE_STATUS_COUNT_CODE, which starts on; it is separate from
     * ENABLE_STATUS_COUNT_POOL, which startEnableStatusCountPool controls.
     */
    public static void startEnableStatusCountCode() {
        ENABLE_STATUS_COUNT_CODE.compareAndSet(false, true);
    }

    public static void stopEnableStatusCountCode() {
        ENABLE_STATUS_COUNT_CODE.compareAndSet(true, false);
    }

    /**
     * GET_MEMBERS_INFO_FROM_USER starts false, so this call is what first turns it on.
     */
    public static void startGetMembersInfoFromUser() {
        GET_MEMBERS_INFO_FROM_USER.compareAndSet(false, true);
    }

    public static void stopGetMembersInfoFromUser() {
        GET_MEMBERS_INFO_FROM_USER.compareAndSet(true, false);
    }

    /**
     * 打开用户最新微博更新
     */
    public static void startUserLastStatusService() {
        // Writes USE_LastStatus_SERVICE, which starts on, so this has an effect only after
        // stopUserLastStatusService.
        USE_LastStatus_SERVICE.compareAndSet(false, true);
    }
    
    /**
     * 关闭用户最新微博更新
     */
    public static void stopUserLastStatusService() {
        USE_LastStatus_SERVICE.compareAndSet(true, false);
    }
    
    /**
     * 打开用户在线状态更新
     */
    public static void startUserOnlineStatusService() {
        // USE_OnlineStatus_SERVICE starts false, so readers see true only after this call.
        USE_OnlineStatus_SERVICE.compareAndSet(false, true);
    }
    
    /**
     * 关闭用户在线状态更新
     */
    public static void stopUserOnlineStatusService() {
        // Returns the flag to its initial false; a second call does nothing, because compareAndSet
        // finds it already off.
        USE_OnlineStatus_SERVICE.compareAndSet(true, false);
    }
}
