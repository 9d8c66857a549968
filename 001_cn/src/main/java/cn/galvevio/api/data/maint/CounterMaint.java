/*
 * Compares one counter kind, chosen by bizId, between a source store and a target store for user
 * ids, and in repair mode writes the larger source value into the target redis. run picks compare
 * or repair from the action. execute then builds a CounterProvider and either checks the single
 * configured userId or pulls ids from the shared CounterMaintSession queue in batches of 50 until
 * the end value arrives. Each batch is read from both stores and compared id by id, and every
 * mismatch is counted, put in a size bucket and logged. The counters are static, so every instance
 * in the process shares them, while the bucket map and the end flag belong to one instance.
 */
package cn.galvevio.api.data.maint;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Counter检查、修复
 *
 */
public class CounterMaint {

    private static Logger logger = Logger.getLogger(CounterMaint.class);

    private static final Integer BATCH_PROCESS_COUNT = 50;
    private static final String MAINSITE = "mainsite";
    private static final String API_DB = "apidb";
    private static final String API_REDIS = "apiredis";
    private static final String API_REDIS_OLD = "apiredisold";
    private static final String API_DB_MIX = "apidbmix";
    private static final String API_REDIS_MIX = "apiredismix";

    private static final String COMPARE_ACTION = "compare";
    private static final String REPAIR_ACTION = "repair";

    private CounterProvider counterProvider;

    private String action;
    private String bizId;
    private String source;
    private String target;

    private long userId = 0;
    private long sleepTime = 0;

    /**
     * Static and atomic because every consumer thread has its own CounterMaint but adds to the
     * same totals, so the summaries read them as process-wide figures.
     */
    private static AtomicLong totalCount = new AtomicLong();
    private static AtomicLong mismatchCount = new AtomicLong();
    private static AtomicLong repairFailedCount = new AtomicLong();
    private static AtomicLong noNeedRepairCount = new AtomicLong();

    /**
     * Counts users compared through executeMix, one per user whatever the length of their list,
     * and also gates the sampled logging there.
     */
    private static AtomicLong mixTotalCount = new AtomicLong();

    // mismatch/total(%) 1 2 5 10 20 50 100 200
    private AtomicBoolean isOK = new AtomicBoolean(false);
    /**
     * Maps a bucket key (1, 2, 5, 10, 20, 50, 100 or 200) to the number of mismatches that fell in
     * it; it belongs to this instance only, so it counts just this thread's mismatches.
     */
    private SortedMap<Integer, Integer> mismatchMap = new TreeMap<Integer, Integer>();

    /**
     * The fields are filled only when processArgs accepts every argument; if it rejects them, they
     * stay at their defaults.
     */
    public CounterMaint(CounterMaintArgs args) {
        if (!this.processArgs(args)) {
            return;
        }
    }

    /**
     * Any exception from the work is caught here and only its message is logged, so the calling
     * thread ends normally.
     */
    public void run() {
        logger.info("start running.....");
        try {
            if (this.action.equals(COMPARE_ACTION)) {
                this.execute(false);
            } else if (this.action.equals(REPAIR_ACTION)) {
                this.execute(true);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Logs the first rule that fails and returns false. action, bizId, source and target must all
     * be non-null, action must be exactly compare or repair (case-sensitive), repair allows only
     * the listed source and target names, and source must differ from target. userId is set only
     * after every check passes.
     */
    private boolean processArgs(CounterMaintArgs args) {
        if (args == null || args.action == null || args.bizId == null || args.source == null || args.target == null) {
            logger.error("invalid args");
            return false;
        }

        this.action = args.action;
        if (!this.action.equals(COMPARE_ACTION) && !this.action.equals(REPAIR_ACTION)) {
            logger.error("invalid action " + this.action);
            return false;
        }
        this.bizId = args.bizId;
        this.source = args.source;
        this.target = args.target;
        this.sleepTime = args.sleepTime;

        if (this.action.equals(REPAIR_ACTION)) {
            // repair只允许 source 为 API_DB/API_REDIS_OLD/API_DB_MIX，target 为 API_REDIS/API_REDIS_MIX
            if (!((this.source.equals(API_DB) || this.source.equals(API_REDIS_OLD) || this.source
                    .equals(API_DB_MIX)) && (this.target
                    .equals(API_REDIS) || this.target.equals(API_REDIS_MIX)))) {
                logger.error("invalid source or target, repair can only supports source(apiDb or apiRedisOld) and target(apiRedis)");
                return false;
            }
        }

        if (this.source.equals(this.target)) {
            logger.error("source can not equals to target");
            return false;
        }

        this.userId = args.userId;
        return true;

    }

    /**
     * Returns without doing any work or writing summaries when bizId names no known provider.
     */
    private void execute(boolean isRepair) {
        if (!this.initCounterProvider()) {
            return;
        }

        logger.info("start");

        long start = System.currentTimeMillis();

        // A positive userId bypasses the queue: that one id is checked, logged even when it
        // matches, and counted once toward the total.
        if (this.userId > 0) {
            this.execute(userId, isRepair);
            totalCount.incrementAndGet();
        } else {
            long id = 0;

            // Loops until this instance takes the end value; each pass fills up to
            // BATCH_PROCESS_COUNT ids and blocks on the queue while it is empty.
            while (!isOK.get()) {
                long[] ids = new long[BATCH_PROCESS_COUNT];
                try {
                    for (int i = 0; i < BATCH_PROCESS_COUNT; i++) {
                        id = CounterMaintSession.take();
                        // 10 is the end value that the file reader puts on the queue once per
                        // consumer thread after the last uid. When it arrives after i ids, the
                        // batch is cut down to those i ids: an end after 30 ids sends a 30-element
                        // array. The flag then stops the outer loop after this batch.
                        if (id == 10) {
                            if (i > 0) {
                                long[] newUids = new long[i];
                                for (int j = 0; j < i; j++) {
                                    newUids[j] = ids[j];
                                }
                                ids = newUids;
                            }
                            isOK.set(true);
                            break;
                        } else {
                            // totalCount is shared, so the progress line for every 10000 ids is
                            // written by whichever thread reaches that value.
                            totalCount.incrementAndGet();
                            if (totalCount.get() % 10000 == 0) {
                                logger.info("running status " + "count = " + totalCount.get() + " mismatch = "
                                        + mismatchCount.get() + " repairFailed = " + repairFailedCount.get()
                                        + " mixTotal:"
                                        + mixTotalCount.get() + " noNeedRepair:" + noNeedRepairCount.get()
                                        + " queue size:"
                                        + CounterMaintSession.getQueueSize());
                            }
                            ids[i] = id;
                        }
                    }

                    try {
                        // isPrintAnyway is false here, so matching ids in a batch are not logged;
                        // the optional sleep paces the store reads between batches.
                        this.execute(ids, isRepair, false);
                        if (this.sleepTime > 0) {
                            Thread.sleep(this.sleepTime);
                        }
                    } catch (Exception e) {
                        logger.error(e);
                    }

                } catch (Exception e) {
                    logger.error(e);
                }

            }
        }
        logger.info("finished");

        long end = System.currentTimeMillis();

        // Each consumer thread writes its own summaries, but the totals in them are the shared
        // process-wide values at that moment.
        logger.info(this.getStatisticsSummary(start, end));
        logger.info(this.getMismatchSummary());
        if (isRepair) {
            logger.info(this.getRepairFailedUserSummary());
        }

    }

    /**
     * Maps bizId to its CounterProvider subclass. The match is exact and case-sensitive, and an
     * unknown id returns false so that execute stops.
     */
    private boolean initCounterProvider() {

        if (bizId.equals("userstatus")) {
            counterProvider = new UserStatusCounterProvider();
        } else if (bizId.equals("usercommentbyme")) {
            counterProvider = new UserCommentByMeCounterProvider();
        } else if (bizId.equals("usercommenttomeall")) {
            counterProvider = new UserCommentToMeAllCounterProvider();
        } else if (bizId.equals("usercommenttomebyfriend")) {
            counterProvider = new UserCommentToMeByFriendCounterProvider();
        } else if (bizId.equals("usercommentmention")) {
            counterProvider = new UserCommentMentionCounterProvider();
        } else if (bizId.equals("userrt")) {
            counterProvider = new UserRepostCounterProvider();
        } else if (bizId.equals("userstatusmention")) {
            counterProvider = new UserStatusMentionCounterProvider();
        } else if (bizId.equals("attention")) {
            counterProvider = new AttentionCounterProvider();
        } else if (bizId.equals("fans")) {
            counterProvider = new FansCounterProvider();
        } else if (bizId.equals("statusrt")) {
            counterProvider = new StatusRTCounterProvider();
        } else if (bizId.equals("statuscomment")) {
            counterProvider = new StatusCommentCounterProvider();
        } else if (bizId.equals("status")) {
            counterProvider = new StatusCounterProvider();
        } else {
            logger.error("unknown bizid");
            return false;
        }

        return true;
    }

    /**
     * Wraps one id as a batch of one and asks for matching values to be logged as well.
     */
    private void execute(long id, boolean isRepair) {
        this.execute(new long[] {
                id
        }, isRepair, true);
    }

    /**
     * Only these source and target pairs are handled. For apiredisold to apiredis the backup
     * redis values are the source side and the primary values the target side.
     */
    private void execute(long[] ids, boolean isRepair, boolean isPrintAnyway) {

        // An empty or null batch makes no store calls.
        if (ids == null || ids.length == 0) {
            return;
        }
        // Source and target names are matched case-insensitively here. Each supported pair reads
        // both sides for the whole batch before comparing; any other pair only logs an error, and
        // the batch is not compared.
        if (this.source.equalsIgnoreCase(MAINSITE) && this.target.equalsIgnoreCase(API_DB)) {
            this.execute(counterProvider.getFromMainsite(ids), counterProvider.getFromApiDb(ids), isRepair,
                    isPrintAnyway);
        } else if (this.source.equalsIgnoreCase(MAINSITE) && this.target.equalsIgnoreCase(API_REDIS)) {
            this.execute(counterProvider.getFromMainsite(ids), counterProvider.getFromApiRedis(ids), isRepair,
                    isPrintAnyway);
        } else if (this.source.equalsIgnoreCase(API_DB) && this.target.equalsIgnoreCase(API_REDIS)) {
            this.execute(counterProvider.getFromApiDb(ids), counterProvider.getFromApiRedis(ids), isRepair,
                    isPrintAnyway);
        } else if (this.source.equalsIgnoreCase(API_REDIS_OLD) && this.target.equalsIgnoreCase(API_REDIS)) {
            this.execute(counterProvider.getFromApiRedisBackup(ids), counterProvider.getFromApiRedis(ids), isRepair,
                    isPrintAnyway);
        } else if (this.source.equalsIgnoreCase(API_DB_MIX) && this.target.equalsIgnoreCase(API_REDIS_MIX)) {
            // Mix pairs return list-valued maps, so they go to executeMix instead.
            this.executeMix(counterProvider.getFromApiDbMix(ids), counterProvider.getFromApiRedisMix(ids), isRepair);
        } else {
            logger.error("unknown source:" + this.source + " or target:" + this.target);
        }
    }

    /**
     * Walks only the ids present in the source map. An id missing from the target, or a null
     * target map, counts as a target value of 0, so a source value of 0 then matches. Ids found
     * only in the target are never seen. Equal values are logged only when isPrintAnyway is set.
     */
    private void execute(Map<Long, Integer> sourceMap, Map<Long, Integer> targetMap, boolean isRepair,
            boolean isPrintAnyway) {

        int sourceCount = 0;
        int targetCount = 0;

        if (sourceMap != null && sourceMap.size() > 0) {
            Set<Long> sourceUserIds = sourceMap.keySet();

            for (Long userId : sourceUserIds) {
                // Unboxes the source value, so a present key must not map to a null count.
                sourceCount = sourceMap.get(userId);
                if (targetMap != null && targetMap.containsKey(userId)) {
                    targetCount = targetMap.get(userId);
                } else {
                    targetCount = 0;
                }
                if (sourceCount != targetCount) {
                    this.handleMismatch(userId, sourceCount, targetCount, isRepair);
                } else if (isPrintAnyway) {
                    logger.info("compare " + this.bizId + " total" + totalCount + " " + this.source + "-" + this.target
                            + ":" + userId + " " + this.source + " " + sourceCount + " " + this.target + " "
                            + targetCount);
                }
            }
        }
    }

    /**
     * Compares each user's lists position by position; each position i is a separate count and is
     * passed on as the index. With no target list, every non-zero source value is a mismatch
     * against 0. Otherwise the target list must be at least as long as the source list.
     */
    private void executeMix(Map<Long, List<Integer>> sourceMap, Map<Long, List<Integer>> targetMap, boolean isRepair) {

        List<Integer> targetCounts = null;

        // 遍历所有uid
        if (sourceMap != null && sourceMap.size() > 0) {
            Set<Long> sourceUserIds = sourceMap.keySet();

            for (Long userId : sourceUserIds) {

                // 取出各自的count
                List<Integer> sourceCounts = sourceMap.get(userId);

                if (targetMap != null && targetMap.containsKey(userId)) {
                    targetCounts = targetMap.get(userId);
                } else {
                    targetCounts = null;
                }
                for (int i = 0; i < sourceCounts.size(); i++) {
                    if (targetCounts == null) {
                        if (!sourceCounts.get(i).equals(0)) {
                            this.handleMismatch(userId, sourceCounts.get(i), 0, i, isRepair);
                        }
                    }
                    else {
                        // equals on Integer compares values, so boxed counts outside the
                        // small-value cache still match correctly.
                        if (!sourceCounts.get(i).equals(targetCounts.get(i))) {
                            this.handleMismatch(userId, sourceCounts.get(i), targetCounts.get(i), i, isRepair);
                        } else {
                            // Samples matching entries for the log. It logs only while
                            // mixTotalCount is 1 modulo 10000, for example while the first user or
                            // the 10001st user is being compared.
                            if (mixTotalCount.get() % 10000 == 1) {
                                logger.info("---logging " + this.bizId + " total " + totalCount + " " + i + " "
                                        + this.source + "-" + this.target + ":" + userId + " " + this.source + " "
                                        + sourceCounts.get(i) + " " + this.target + " "
                                        + targetCounts.get(i));
                            }
                        }
                    }
                }
                // Counted once per user after all positions, not once per position.
                mixTotalCount.incrementAndGet();
            }
        }
    }

    /**
     * Numbers each mismatch with the shared counter, records its size bucket and logs both values
     * with the signed difference source minus target. In repair mode only a source larger than the
     * target and above 0 is written: source 12 and target 9 sets the redis value to 12, while
     * source 3 and target 5 only counts as no-need-repair. A repair that throws, including an
     * unsupported one, adds to repairFailedCount, and the loop goes on.
     */
    private void handleMismatch(long userId, int sourceCount, int targetCount, boolean isRepair) {
        long mismatchIndex = mismatchCount.incrementAndGet();
        int duration = sourceCount - targetCount;

        // update mismatch statistics
        this.logMismatchRatio(sourceCount, targetCount);

        logger.info("compare " + this.bizId + " total " + totalCount + " " + mismatchIndex
                + " " + this.source + "-" + this.target + ":" + userId + " "
                + this.source + " " + sourceCount + " " + this.target + " "
                + targetCount + " diff " + duration);

        if (isRepair) {
            if (sourceCount > targetCount && sourceCount > 0) {
                try {
                    counterProvider.repairApiRedis(userId, sourceCount);
                    logger.info("repair " + this.bizId + " total " + totalCount + " "
                            + mismatchIndex + " " + this.source + "-" + this.target
                            + ":" + userId + " success");
                } catch (Exception e) {
                    repairFailedCount.incrementAndGet();
                    logger.info("repair " + this.bizId + " total " + totalCount + " "
                            + mismatchIndex + " " + this.source + "-" + this.target
                            + ":" + userId + " failed");
                    logger.error(e);
                }
            } else {
                noNeedRepairCount.incrementAndGet();
                logger.info("not repair(s<t) " + this.bizId + " total" + totalCount + " "
                        + mismatchIndex + " " + this.source + "-" + this.target
                        + ":" + userId + " failed");
            }
        }
    }

    /**
     * Works like the single-value form, but logs the list position and repairs through
     * repairApiRedisMix with that index.
     */
    private void handleMismatch(long userId, int sourceCount, int targetCount, int index, boolean isRepair) {
        long mismatchIndex = mismatchCount.incrementAndGet();
        int duration = sourceCount - targetCount;

        this.logMismatchRatio(sourceCount, targetCount);

        logger.info("compare " + this.bizId + " total " + totalCount + " " + index + " " + mismatchIndex
                + " " + this.source + "-" + this.target + ":" + userId + " "
                + this.source + " " + sourceCount + " " + this.target
                + " " + targetCount + " diff " + duration);

        if (isRepair) {
            if (sourceCount > targetCount && sourceCount > 0) {
                try {
                    counterProvider.repairApiRedisMix(userId, sourceCount, index);
                    logger.info("repair " + this.bizId + " total" + totalCount + " " + index + " "
                            + mismatchIndex + " " + this.source + "-" + this.target
                            + ":" + userId + " success");
                } catch (Exception e) {
                    repairFailedCount.incrementAndGet();
                    logger.info("repair " + this.bizId + " total" + totalCount + " " + index + " "
                            + mismatchIndex + " " + this.source + "-" + this.target
                            + ":" + userId + " failed");
                    logger.error(e);
                }
            } else {
                noNeedRepairCount.incrementAndGet();
                logger.info("not repair(s<t) " + this.bizId + " total" + totalCount + " " + index + " "
                        + mismatchIndex + " " + this.source + "-" + this.target
                        + ":" + userId + " failed");
            }
        }

    }

    /**
     * Picks the bucket. If the difference is at most 1% of the target, the key is 1. Otherwise the
     * key is the smallest of 2, 5, 10, 20, 50 or 100 that the absolute difference fits, else 200.
     * Source 1001 and target 1000 give 0.1%, so key 1; source 105 and target 100 give 5%, and the
     * absolute difference of 5 then gives key 5.
     */
    private void logMismatchRatio(int source, int target) {
        int duration = Math.abs(source - target);
        // With a target of 0 and a non-zero difference, the float division yields Infinity, so the
        // 1% case is skipped and the absolute difference decides.
        float ratio = (float) duration / (float) target * 100;
        if (duration == 0) {
            return;
        }

        int key = 0;

        if (ratio <= 1.0f) {
            key = 1;
        } else if (duration <= 2) {
            key = 2;
        } else if (duration <= 5) {
            key = 5;
        } else if (duration <= 10) {
            key = 10;
        } else if (duration <= 20) {
            key = 20;
        } else if (duration <= 50) {
            key = 50;
        } else if (duration <= 100) {
            key = 100;
        } else {
            key = 200;
        }

        // Increments the bucket, starting from 0 when the key is absent.
        int curCount = 0;
        if (this.mismatchMap.containsKey(key)) {
            curCount = this.mismatchMap.get(key);
        }
        this.mismatchMap.put(key, ++curCount);
    }

    /**
     * Reports only the shared failure count, not which users failed.
     */
    private String getRepairFailedUserSummary() {
        if (repairFailedCount.get() == 0) {
            return "not repair failed user";
        }
        StringBuilder body = new StringBuilder();
        body.append("repair failed summary:\r\n");
        body.append("total:");
        body.append(repairFailedCount.get());
        body.append("\r\n");
        return body.toString();
    }

    /**
     * ratio is mismatches over checked ids and avgtime is milliseconds per id, both taken from the
     * shared counters. With no ids, the float divisions give NaN or Infinity rather than throwing.
     */
    private String getStatisticsSummary(long start, long end) {
        StringBuilder result = new StringBuilder();

        result.append(this.bizId);
        result.append(" summary");
        result.append(" total=");
        result.append(totalCount.get());
        result.append(" mismatch=");
        result.append(mismatchCount.get());
        result.append(" ratio=");
        result.append((float) mismatchCount.get() / (float) totalCount.get());
        result.append(" time=");
        result.append(end - start);
        result.append(" avgtime=");
        result.append((float) (end - start) / (float) totalCount.get());

        return result.toString();
    }

    /**
     * Lists the buckets in ascending key order from the TreeMap, each with its count and its share
     * of the shared total. The ok line is what remains after subtracting every bucket share. With
     * 1000 ids, bucket 1 holding 5 and bucket 10 holding 3, it prints 0.5%, 0.3% and ok 99.2%. Key
     * 200 is shown as diff >100.
     */
    private String getMismatchSummary() {
        if (this.mismatchMap.size() == 0) {
            return "not mismatch user";
        }
        StringBuilder body = new StringBuilder();

        Iterator<Integer> iterator = this.mismatchMap.keySet().iterator();

        float normalRatio = 1.0f;
        float curRatio = 0.0f;
        int curKey = 0;

        body.append(new Date());
        body.append(" mismatch summary:\r\n");
        while (iterator.hasNext()) {
            curKey = iterator.next();
            curRatio = (float) this.mismatchMap.get(curKey) / (float) totalCount.get();
            normalRatio -= curRatio;

            if (curKey == 200) {
                body.append("diff >");
                body.append(100);
            } else {
                body.append("diff <=");
                body.append(curKey);
            }

            body.append("% : ");
            body.append(this.mismatchMap.get(curKey));
            body.append(" ");
            body.append(curRatio * 100);
            body.append("%\r\n");
        }
        body.append("ok: ");
        body.append(normalRatio * 100);
        body.append("%\r\n");
        return body.toString();

    }

}
