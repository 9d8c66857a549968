/*
 * Checks counter values handed in by callers against values read back through the counter DAO, and
 * tallies the signed differences. Callers put single IDs or ID-to-value maps on one of two bounded
 * queues, chosen by the comment or rt counter type. One daemon worker per queue waits until its
 * static flag is on, then polls, reads the DAO for the same IDs and sorts each difference into a
 * static histogram that it logs about every 20 seconds. The flags and histograms are static, so
 * every instance shares them, and the DAO must be set before a flag is turned on.
 */
package cn.galvevio.api.data.utils;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.StatusCounterDaoException;
import cn.galvevio.api.data.dao.impl.StatusCounterDaoMysqlImpl;
import cn.galvevio.api.data.storage.StorageAble.Type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class CounterAsyncReadHelper {
    /**
     * Capacity of each queue; the constructor replaces this default with 1000 before any queue is
     * built.
     */
    private int queueSize = 10000;

    /**
     * Static switches read by both workers and both enqueue methods: a worker idles until its flag
     * is true, and ops are only enqueued while it is.
     */
    private static boolean doAsyncCmtOp = false;
    private static boolean doAsyncRtOp = false;

    /**
     * The workers read these fields on every poll, so after setQueueSize rebuilds them, every
     * running worker drains the new queues.
     */
    private ArrayBlockingQueue<AsyncReadOp> cmtOpQueue;
    private ArrayBlockingQueue<AsyncReadOp> rtOpQueue;

    private StatusCounterDaoMysqlImpl statusMysqlCounterDao;

    /**
     * When true, each nonzero difference also writes the caller's value back through the DAO,
     * overwriting the stored one.
     */
    private boolean useCounterRepair = false;
    
    /**
     * Milliseconds between histogram log lines. A worker checks this once per loop and each poll
     * waits up to 500 ms, so lines come roughly every 20 to 20.5 seconds.
     */
    private int log_interval_time = 20000;
    
    /**
     * Keys are bucket names, with a leading minus when the DAO value exceeds the caller's. Every
     * sign and bucket pair is inserted up front, so diffCounters always finds its key.
     */
    private static Map<String,AtomicLong> counterCmtDiff=new HashMap<String,AtomicLong>();
    private static Map<String,AtomicLong> counterRtDiff=new HashMap<String,AtomicLong>();
    /**
     * Because the maps are static, each new instance puts a zeroed counter under every key, which
     * resets the totals seen by all instances; it then sizes the queues and starts both workers.
     */
    public CounterAsyncReadHelper() {
    	counterCmtDiff.put("0_diff", new AtomicLong(0));
    	counterCmtDiff.put("1_diff", new AtomicLong(0));
    	counterCmtDiff.put("2_diff", new AtomicLong(0));
    	counterCmtDiff.put("5_diff", new AtomicLong(0));
    	counterCmtDiff.put("10_diff", new AtomicLong(0));
    	counterCmtDiff.put("20_diff", new AtomicLong(0));
    	counterCmtDiff.put("30_diff", new AtomicLong(0));
    	counterCmtDiff.put("50_diff", new AtomicLong(0));
    	counterCmtDiff.put("100_diff", new AtomicLong(0));
    	counterCmtDiff.put("200_diff", new AtomicLong(0));
    	counterCmtDiff.put("other_diff", new AtomicLong(0));
    	counterCmtDiff.put("-1_diff", new AtomicLong(0));
    	counterCmtDiff.put("-2_diff", new AtomicLong(0));
    	counterCmtDiff.put("-5_diff", new AtomicLong(0));
    	counterCmtDiff.put("-10_diff", new AtomicLong(0));
    	counterCmtDiff.put("-20_diff", new AtomicLong(0));
    	counterCmtDiff.put("-30_diff", new AtomicLong(0));
    	counterCmtDiff.put("-50_diff", new AtomicLong(0));
    	counterCmtDiff.put("-100_diff", new AtomicLong(0));
    	counterCmtDiff.put("-200_diff", new AtomicLong(0));
    	counterCmtDiff.put("-other_diff", new AtomicLong(0));
    	
    	counterRtDiff.put("0_diff", new AtomicLong(0));
    	counterRtDiff.put("1_diff", new AtomicLong(0));
    	counterRtDiff.put("2_diff", new AtomicLong(0));
    	counterRtDiff.put("5_diff", new AtomicLong(0));
    	counterRtDiff.put("10_diff", new AtomicLong(0));
    	counterRtDiff.put("20_diff", new AtomicLong(0));
    	counterRtDiff.put("30_diff", new AtomicLong(0));
    	counterRtDiff.put("50_diff", new AtomicLong(0));
    	counterRtDiff.put("100_diff", new AtomicLong(0));
    	counterRtDiff.put("200_diff", new AtomicLong(0));
    	counterRtDiff.put("other_diff", new AtomicLong(0));
    	counterRtDiff.put("-1_diff", new AtomicLong(0));
    	counterRtDiff.put("-2_diff", new AtomicLong(0));
    	counterRtDiff.put("-5_diff", new AtomicLong(0));
    	counterRtDiff.put("-10_diff", new AtomicLong(0));
    	counterRtDiff.put("-20_diff", new AtomicLong(0));
    	counterRtDiff.put("-30_diff", new AtomicLong(0));
    	counterRtDiff.put("-50_diff", new AtomicLong(0));
    	counterRtDiff.put("-100_diff", new AtomicLong(0));
    	counterRtDiff.put("-200_diff", new AtomicLong(0));
    	counterRtDiff.put("-other_diff", new AtomicLong(0));
    	setQueueSize(1000);
    }

    public int getQueueSize() {
        return queueSize;
    }

    /**
     * The static and instance setters below all write the same static flags, so a change made
     * through any instance affects every instance.
     */
    public static void setIsDoAysncCmtOp(boolean doAsyncCmtOp) {
    	CounterAsyncReadHelper.doAsyncCmtOp = doAsyncCmtOp;
    }

    public static boolean getIsDoAsyncCmtOp() {
		return doAsyncCmtOp;
	}
    
    public static void setIsDoAysncRtOp(boolean doAsyncRtOp) {
    	CounterAsyncReadHelper.doAsyncRtOp = doAsyncRtOp;
    }
    
    public static boolean getIsDoAsyncRtOp() {
		return doAsyncRtOp;
	}

    public boolean isDoAsyncCmtOp() {
		return doAsyncCmtOp;
	}

	public void setDoAsyncCmtOp(boolean doAsyncCmtOp) {
		CounterAsyncReadHelper.doAsyncCmtOp = doAsyncCmtOp;
	}

	public boolean isDoAsyncRtOp() {
		return doAsyncRtOp;
	}

	public void setDoAsyncRtOp(boolean doAsyncRtOp) {
		CounterAsyncReadHelper.doAsyncRtOp = doAsyncRtOp;
	}

	/**
	 * Rebuilds both queues, discarding anything queued, and starts two more worker threads; each
	 * call adds threads rather than replacing the old ones.
	 */
	public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
        initQueue();
        initAsyncReadThread();
    }

    private void initAsyncReadThread() {
        Thread t = new Thread("doAsyncCmtOp") {
            @Override
            public void run() {
                // wait until async comment reads are switched on
                while (!doAsyncCmtOp) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                    }
                }
                // Once the flag is seen true the loop never checks it again, so turning the flag
                // off later stops new ops from being queued while the worker keeps polling.
                long start=System.currentTimeMillis();
                for (;;) {
                    // Any exception is swallowed here so that one failing op does not end the
                    // thread.
                    try {
                    	long current=System.currentTimeMillis();
                    	if(current-start>log_interval_time){
                    		ApiLogger.info(getCmtDiffStat());
                    		start=current;
                    	}
                        // The 500 ms timeout lets the log-interval check run even while the queue
                        // is empty; a null result just restarts the loop.
                        AsyncReadOp readOp = cmtOpQueue.poll(500, TimeUnit.MILLISECONDS);
                        if (readOp==null) continue;
                        if (readOp.getOp() == Type.counter_status_comment ) {
                            doAsyncReadOpCounter(readOp);
                        }
                    }catch (Exception e) {
                    }
                }
            }

        };
        t.setDaemon(true);
        t.start();

        Thread t1 = new Thread("doAsyncRtOp") {
            @Override
            public void run() {
                // Same wait-then-poll loop as the comment worker, but for the rt queue and
                // histogram.
                while (!doAsyncRtOp) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                    }
                }
                long start=System.currentTimeMillis();
                for (;;) {
                    try {
                    	long current=System.currentTimeMillis();
                    	if(current-start>log_interval_time){
                    		ApiLogger.info(getRtDiffStat());
                    		start=current;
                    	}
                        AsyncReadOp readOp = rtOpQueue.poll(500, TimeUnit.MILLISECONDS);
                        if (readOp==null) continue;
                        if (readOp.getOp() == Type.counter_status_rt) {
                            doAsyncReadOpCounter(readOp);
                        }
                    }catch (Exception e) {
                    }
                }
            }

        };
        t1.setDaemon(true);
        t1.start();
    }
    
    private void initQueue() {
        cmtOpQueue = new ArrayBlockingQueue<AsyncReadOp>(queueSize);
        rtOpQueue = new ArrayBlockingQueue<AsyncReadOp>(queueSize);
    }

    /**
     * Works from the op's counter map: keys are unboxed into a long array for the DAO, and the
     * stored values for those IDs are compared with the caller's. A null or empty map does
     * nothing; a DAO failure prints the trace and drops the op.
     */
    private void doAsyncReadOpCounter(AsyncReadOp readOp) {
        if (readOp == null) return;
        
        Map<Long, Integer> rsCounter = readOp.getCounters();
        if (rsCounter != null && rsCounter.size() > 0) {
            Long[] mids = rsCounter.keySet().toArray(new Long[]{});
            long[] ids_long = new long[mids.length];
            for (int i = 0; i < mids.length; i++) {
                ids_long[i] = mids[i];
            }

            try {
                Map<Long, Integer> hsCounter = statusMysqlCounterDao.getMultiCounters(ids_long, readOp.getOp());
                diffCounters(rsCounter, hsCounter, readOp.getOp());
            } catch (StatusCounterDaoException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues one ID and value only when op is one of the two types and its flag is on; anything
     * else is ignored. offer does not block, so when the queue is full the op is dropped without
     * notice.
     */
    public void doAsyncReadOpCounter(long mid, Integer value, Type op) {
    	if(op==Type.counter_status_comment&&doAsyncCmtOp){
	        if (cmtOpQueue.size() > queueSize) {
	            ApiLogger.error("cmt op queue is too large(>" + queueSize + ")");
	            return;
	        }
	        AsyncReadOp readOp=new AsyncReadOp(mid, value, op);
	        getQueueInstance(op).offer(readOp);
    	}else if(op==Type.counter_status_rt&&doAsyncRtOp){
	        if (rtOpQueue.size() > queueSize) {
	            ApiLogger.error("cmt op queue is too large(>" + queueSize + ")");
	            return;
	        }
	        AsyncReadOp readOp=new AsyncReadOp(mid, value, op);
	        getQueueInstance(op).offer(readOp);
    	}

    }
    
    /**
     * Same gating and dropping as the single-ID form, for a whole map of ID to value.
     */
    public void doAsyncReadOpCounters(Map<Long, Integer> counters, Type op) {
    	if(op==Type.counter_status_comment&&doAsyncCmtOp){
	        if (cmtOpQueue.size() > queueSize) {
	            ApiLogger.error("cmt op queue is too large(>" + queueSize + ")");
	            return;
	        }
	        AsyncReadOp readOp=new AsyncReadOp(counters, op);
	        getQueueInstance(op).offer(readOp);
	        
    	}else if(op==Type.counter_status_rt&&doAsyncRtOp){
	        if (rtOpQueue.size() > queueSize) {
	            ApiLogger.error("cmt op queue is too large(>" + queueSize + ")");
	            return;
	        }
	        AsyncReadOp readOp=new AsyncReadOp(counters, op);
	        getQueueInstance(op).offer(readOp);
	        
    	}
    }

    /**
     * 对比两个counter并记录差别
     */
    private void diffCounters(Map<Long, Integer> rsCounter, Map<Long, Integer> hsCounter,Type type) {
        // Nothing is tallied when either map is null.
        if (rsCounter == null || hsCounter == null) {
            ApiLogger.warn("async read helper , rscounter os hscounter is null");
            return;
        }
        Set<Long> mids = rsCounter.keySet();
        for (Iterator<Long> it = mids.iterator(); it.hasNext(); ) {
            Long mid = it.next();
            // Negative values on either side count as 0 before subtracting. Example: caller 7 and
            // stored 3 give 4, so the flag is empty and 4 falls in the 5_diff bucket; caller -1
            // and stored 12 give 0 - 12 = -12, so the flag is a minus, the magnitude is 12, and
            // the bucket is -20_diff.
            int diff = (rsCounter.get(mid) < 0 ? 0 : rsCounter.get(mid)) - (hsCounter.get(mid) < 0 ? 0 : hsCounter.get(mid));
            String absflag=diff>=0?"":"-";
            diff = Math.abs(diff);
            // Buckets are upper bounds on the magnitude: 0, 1, 2, 3 to 5, 6 to 10, 11 to 20, 21 to
            // 30, 31 to 50, 51 to 100 and 101 to 200; anything larger goes to other_diff.
            if (diff == 0&&diff<=0) {
            	getDiffInstance(type).get(absflag+"0_diff").incrementAndGet();
            } else if (diff <= 1&&diff>0) {
            	getDiffInstance(type).get(absflag+"1_diff").incrementAndGet();
            } else if (diff <= 2&&diff>1) {
            	getDiffInstance(type).get(absflag+"2_diff").incrementAndGet();
            } else if (diff <= 5&&diff>2) {
            	getDiffInstance(type).get(absflag+"5_diff").incrementAndGet();
            } else if (diff <= 10&&diff>5) {
            	getDiffInstance(type).get(absflag+"10_diff").incrementAndGet();
			} else if (diff <= 20&&diff>10) {
				getDiffInstance(type).get(absflag+"20_diff").incrementAndGet();
			} else if (diff <= 30&&diff>20) {
				getDiffInstance(type).get(absflag+"30_diff").incrementAndGet();
			} else if (diff <= 50&&diff>30) {
				getDiffInstance(type).get(absflag+"50_diff").incrementAndGet();
			} else if (diff <= 100&&diff>50) {
				getDiffInstance(type).get(absflag+"100_diff").incrementAndGet();
				
			} else if (diff <= 200&&diff>100) {
				getDiffInstance(type).get(absflag+"200_diff").incrementAndGet();
				
			} else {
				getDiffInstance(type).get(absflag+"other_diff").incrementAndGet();
            }
            // Repair writes the caller's raw value, not the clamped one. A failure only prints the
            // trace, so the loop goes on with the next ID.
            if (diff != 0 && useCounterRepair) {
                try {
                    statusMysqlCounterDao.setCounter(mid, rsCounter.get(mid), type);
                } catch (StatusCounterDaoException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    public void setStatusMysqlCounterDao(StatusCounterDaoMysqlImpl statusMysqlCounterDao) {
        this.statusMysqlCounterDao = statusMysqlCounterDao;
    }

    /**
     * Builds one log line listing every bucket name and count. HashMap order is unspecified, so
     * the bucket order in the line can vary, and counts are read one at a time, not as a single
     * snapshot.
     */
    private static String getCmtDiffStat(){
    	StringBuffer sb=new StringBuffer();
    	sb.append("redis vs handlesocket cmt diff, ");
    	Set<String> diffSet=counterCmtDiff.keySet();
    	for(Iterator<String> it=diffSet.iterator();it.hasNext();){
    		String key=it.next();
    		sb.append(key);
    		sb.append(" : "+counterCmtDiff.get(key).get()+" , ");
    	}
    	return sb.toString();
    }
    
    private static String getRtDiffStat(){
    	StringBuffer sb=new StringBuffer();
    	sb.append("redis vs handlesocket rt diff, ");
    	Set<String> diffSet=counterRtDiff.keySet();
    	for(Iterator<String> it=diffSet.iterator();it.hasNext();){
    		String key=it.next();
    		sb.append(key);
    		sb.append(" : "+counterRtDiff.get(key).get()+" , ");
    	}
    	return sb.toString();
    }
    
    /**
     * Returns null for any other type; the workers only process the comment and rt types, so
     * diffCounters always receives a map here.
     */
    private Map<String,AtomicLong> getDiffInstance(Type type){
    	if(type==Type.counter_status_rt)
    		return counterRtDiff;
    	else if(type==Type.counter_status_comment)
    		return counterCmtDiff;
    	else
    		return null;
    }

    /**
     * Picks the queue for the enqueue methods, which call it only after matching one of the two
     * types.
     */
    private  ArrayBlockingQueue<AsyncReadOp> getQueueInstance(Type type){
    	if(type==Type.counter_status_rt)
    		return rtOpQueue;
    	else if(type==Type.counter_status_comment)
    		return cmtOpQueue;
    	else
    		return null;
    }
    
    public static void main(String[] args) {
       
    }
}
