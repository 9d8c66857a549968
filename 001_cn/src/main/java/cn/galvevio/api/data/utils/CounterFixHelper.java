/*
 * Samples counter updates and hands selected IDs to background recount threads. Callers report an
 * ID with its current counter value; when the matching flag is on and the value passes a
 * round-number filter, the ID goes on a bounded queue for its kind. Daemon threads drain those
 * queues and, for users and statuses, read each stored counter beside a fresh count from the
 * services and log both. Threads are started only for flags already true when setQueueSize runs,
 * so the flags must be set before a later setQueueSize call for any thread to start.
 */
package cn.galvevio.api.data.utils;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.service.CommentService;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.service.MentionService;
import cn.galvevio.api.data.service.StatusService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CounterFixHelper {
    /**
     * Capacity of each of the four queues; the constructor sets it to 100.
     */
    private int queueSize = 0;

    /**
     * Each flag gates enqueueing, and its value at the time setQueueSize runs decides whether its
     * worker thread is started.
     */
    private boolean doFixUserCounter = false;
    private boolean doFixStatusCounter = false;
    private boolean doFixUserFriendshipsCounter = false;
    private boolean doFixGroupCounter = false;
    
    /**
     * Bounded queues of IDs waiting for a recount. Workers read these fields on each poll, so
     * threads already running pick up rebuilt queues.
     */
    private ArrayBlockingQueue<Long> userQueue;
    private ArrayBlockingQueue<Long> statusQueue;
    private ArrayBlockingQueue<Long> userFriendshipsQueue;
    private ArrayBlockingQueue<Long> groupQueue;

    private StatusService statusService;
    private CommentService commentService;
    private CounterService counterService;

    private MentionService mentionService;

    /**
     * Every flag is still false here, so this builds the queues but starts no threads.
     */
    public CounterFixHelper() {
        setQueueSize(100);
    }

    public int getQueueSize() {
        return queueSize;
    }

    /**
     * Rebuilds all four queues, dropping anything queued, then starts threads for the flags that
     * are currently on; calling it again adds threads alongside the existing ones.
     */
    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
        initQueue();
        initFixThread();
    }

    private void initFixThread() {
        if (doFixUserCounter) {
            Thread t = new Thread("userCounterFixer") {
                @Override
                public void run() {
                    // Polls with a 500 ms timeout and swallows every exception, so the thread
                    // keeps running after a failed recount.
                    for (;;) {
                        try {
                            Long uid = userQueue.poll(500, TimeUnit.MILLISECONDS);
                            if (uid == null) continue;
                            fixUserCounter(uid);
                        } catch (Exception e) {
                        }
                    }
                }

            };
            // Daemon threads do not keep the JVM alive, so IDs still queued at shutdown are never
            // recounted.
            t.setDaemon(true);
            t.start();
        }

        if (doFixStatusCounter) {
            Thread t = new Thread("statusCounterFixer") {
                @Override
                public void run() {
                    for (;;) {
                        try {
                            Long mid = statusQueue.poll(500, TimeUnit.MILLISECONDS);
                            if (mid == null) continue;
                            fixStatusCounter(mid);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }

        if (doFixGroupCounter) {
            Thread t = new Thread("groupCounterFixer") {
                @Override
                public void run() {
                    for (;;) {
                        try {
                            Long gid = groupQueue.poll(500, TimeUnit.MILLISECONDS);
                            if (gid == null) continue;
                            fixGroupCounter(gid);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }

        if (doFixUserFriendshipsCounter) {
            Thread t = new Thread("userFriendshipsCounterFixer") {
                @Override
                public void run() {
                    for (;;) {
                        try {
                            Long uid = userFriendshipsQueue.poll(500, TimeUnit.MILLISECONDS);
                            if (uid == null) continue;
                            fixUserFriendshipsCounter(uid);
                        } catch (Exception e) {
                        }
                    }
                }

            };
            t.setDaemon(true);
            t.start();
        }
    }

    private void initQueue() {
        userQueue = new ArrayBlockingQueue<Long>(queueSize);
        statusQueue = new ArrayBlockingQueue<Long>(queueSize);
        userFriendshipsQueue = new ArrayBlockingQueue<Long>(queueSize);
        groupQueue = new ArrayBlockingQueue<Long>(queueSize);
    }

    public boolean isDoFixUserCounter() {
        return doFixUserCounter;
    }

    public void setDoFixUserCounter(boolean doFixUserCounter) {
        this.doFixUserCounter = doFixUserCounter;
    }

    public boolean isDoFixStatusCounter() {
        return doFixStatusCounter;
    }

    public void setDoFixStatusCounter(boolean doFixStatusCounter) {
        this.doFixStatusCounter = doFixStatusCounter;
    }

    public boolean isDoFixUserFriendshipsCounter() {
        return doFixUserFriendshipsCounter;
    }

    public void setDoFixUserFriendshipsCounter(boolean doFixUserFriendshipsCounter) {
        this.doFixUserFriendshipsCounter = doFixUserFriendshipsCounter;
    }

    public boolean isDoFixGroupCounter() {
        return doFixGroupCounter;
    }

    public void setDoFixGroupCounter(boolean doFixGroupCounter) {
        this.doFixGroupCounter = doFixGroupCounter;
    }

    public StatusService getStatusService() {
        return statusService;
    }

    public void setStatusService(StatusService statusService) {
        this.statusService = statusService;
    }

    public CommentService getCommentService() {
        return commentService;
    }

    public void setCommentService(CommentService commentService) {
        this.commentService = commentService;
    }

    public CounterService getCounterService() {
        return counterService;
    }

    public void setCounterService(CounterService counterService) {
        this.counterService = counterService;
    }

    public void setMentionService(MentionService mentionService) {
        this.mentionService = mentionService;
    }

    /**
     * Accepts only values that are round for their size, so a thinning sample of updates triggers
     * a recount. Below 10 the value must be even, below 100 a multiple of 10, below 1000 a
     * multiple of 100, and otherwise a multiple of 1000. Null counts as 0 and passes. Example: 4,
     * 30 and 3000 pass; 7, 35 and 1500 fail.
     */
    private boolean checkValue(Integer value) {
        int v = value == null ? 0 : value.intValue();
        if (v < 10 && (v % 2) == 0) {
            return true;
        } else if (v < 100 && (v % 10) == 0) {
            return true;
        } else if (v < 1000 && (v % 100) == 0) {
            return true;
        } else if ((v % 1000) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Enqueues the user ID only when user fixing is on and the value passes checkValue; offer does
     * not block, so a full queue drops the ID.
     */
    public void fixUserCounter(long uid, Integer value) {
        if (doFixUserCounter && checkValue(value)) {
            userQueue.offer(uid);
        }
    }

    /**
     * Runs on the worker thread. For each of eight user counters it reads the value from the
     * counter service and a recount from the status, mention or comment service, then logs every
     * old->new pair in one line. If any call throws, the worker swallows the exception and nothing
     * is logged for that user.
     */
    private void fixUserCounter(long uid) {
        int oldStatusCount = counterService.getApiStatusCounter(uid);
        int newStatusCount = statusService.getUserStatusCountFrmDb(uid);

        int oldRepostByMeCount = counterService.getRepostByMeCounter(uid);
        int newRepostByMeCount = statusService.getUserRTCountFromDb(uid);

        int oldMentionAllCount = counterService.getMentionsCounter(uid);
        int newMentionAllCount = mentionService.getUserMentionCountFrmDb(uid, Status.MentionType.all_for_query);

        int oldCmtByMeCount = counterService.getCommentByMeCounter(uid);
        int newCmtByMeCount = commentService.getUserCmtsCount(uid, Comment.CommentType.by_me);

        int oldCmtToMeCount = counterService.getCommentToMeCounter(uid);
        int newCmtToMeCount = commentService.getUserCmtsCount(uid, Comment.CommentType.to_me_all);

        int oldCmtToMeCountByFri = counterService.getCommentToMeByFriendsCounter(uid);
        int newCmtToMeCountByFri = commentService.getUserCmtsCount(uid, Comment.CommentType.to_me_by_friend);

        int oldCmtToMeCountByStr = counterService.getCommentToMeByOthersCounter(uid);
        int newCmtToMeCountByStr = commentService.getUserCmtsCount(uid, Comment.CommentType.to_me_by_stranger);

        int oldCmtMention = counterService.getCommentMentionsCounter(uid);
        int newCmtMention = commentService.getUserCmtMentionsCount(uid);


        ApiLogger.info("[CounterFixHelper] try fix user counter, uid " + uid
         + ", status:" + oldStatusCount + "->" + newStatusCount
         + ", repostByMe:" + oldRepostByMeCount + "->" + newRepostByMeCount
         + ", mention:" + oldMentionAllCount + "->" + newMentionAllCount
         + ", cmtByMe:" + oldCmtByMeCount + "->" + newCmtByMeCount
         + ", cmtToMe:" + oldCmtToMeCount + "->" + newCmtToMeCount
         + ", cmtToMeByFri:" + oldCmtToMeCountByFri + "->" + newCmtToMeCountByFri
         + ", cmtToMeByOther:" + oldCmtToMeCountByStr + "->" + newCmtToMeCountByStr
         + ", cmtMention:" + oldCmtMention + "->" + newCmtMention);
    }

    /**
     * Status counterpart of the user entry point, gated by the status flag.
     */
    public void fixStatusCounter(long mid, Integer value) {
        if (doFixStatusCounter && checkValue(value)) {
            statusQueue.offer(mid);
        }
    }

    /**
     * Reads the stored comment and rt counts for the status beside counts from the database, and
     * logs both pairs.
     */
    private void fixStatusCounter(long mid) {
        int oldCmtCount = counterService.getCommentCounter(mid);
        int newCmtCount = commentService.getCmtCountFromDb(mid);

        int oldRtCount = counterService.getRTCounter(mid);
        int newRtCount = statusService.getRTCountFromDb(mid);

        ApiLogger.info("[CounterFixHelper] try fix status counter, mid " + mid
         + ", cmt:" + oldCmtCount + "->" + newCmtCount
         + ", rt:" + oldRtCount + "->" + newRtCount);
    }

    /**
     * Same gating and dropping as the other entry points, for the friendships queue.
     */
    public void fixUserFriendshipsCounter(long uid, Integer value) {
        if (doFixUserFriendshipsCounter && checkValue(value)) {
            userFriendshipsQueue.offer(uid);
        }
    }

    private void fixUserFriendshipsCounter(long uid) {
    }

    /**
     * Same gating and dropping as the other entry points, for the group queue.
     */
    public void fixGroupCounter(long gid, Integer value) {
        if (doFixGroupCounter && checkValue(value)) {
            groupQueue.offer(gid);
        }
    }

    private void fixGroupCounter(long gid) {
    }


    public static void main(String[] args) {
    }
}
