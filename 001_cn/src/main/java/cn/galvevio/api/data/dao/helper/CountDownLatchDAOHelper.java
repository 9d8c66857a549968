/*
 * Asks FollowingDao.checkFriend about each of several source uids against one target uid, in
 * parallel, and merges the answers into a single map keyed by the source uid. followingMgetFromDAO
 * builds one worker per uid and runs them all with invokeAll on a shared bounded pool under the
 * Constants.OP_SOCIAL_GRAPH deadline in milliseconds. It then collects the one-entry map from each
 * finished future. The pool is created once in the static initializer with a policy that silently
 * drops rejected tasks.
 */
package cn.galvevio.api.data.dao.helper;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.FollowingDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 并发查询DAO辅助类
 * 
 * 
 */
public class CountDownLatchDAOHelper {
    //线程空闲存活时长
    private static int keepAliveTime = 60;
    private static TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
    //线程池最小线程数,最大线程数，任务队列容量
    private static int minCheckThread = 20;    
    private static int maxCheckThread = 100;
    private static int queueSize = 2000;
    
    private static LinkedBlockingQueue<Runnable> queue = null;    
    
    private static ThreadPoolExecutor daoMgetPool = null;
    
    static {
        //任务队列
        queue = new LinkedBlockingQueue<Runnable>(queueSize);                

        //被拒绝的任务直接丢弃（do nothing）       
        RejectedExecutionHandler handler =  new RejectedExecutionHandler(){
            // Up to 20 threads run until 2000 tasks are waiting, then up to 100 run; past 2100
            // outstanding, a task is dropped here, its future is cancelled at the invokeAll
            // deadline, and its uid is left out of the result map.
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) { 
               //do nothing
            }           
        };
        
        //初始化DB mget多线程池 
        daoMgetPool = new ThreadPoolExecutor(minCheckThread, maxCheckThread, keepAliveTime,
           keepAliveTimeUnit, queue, handler);
        
        // register into StatLog
        StatLog.registerExecutor("daoMgetPool", daoMgetPool);
    }
    
    /**
     *  根据每个fromUid去和toUid比较做DB mget操作，完成后合并输出结果
     *  并阻塞直到mget结束
     *  
     *  @param followingDao
     *  @param fromUids
     *  @param toUid
     *  @return Map<Uid, boolean> ,mget返回的fromUid的结果，为空时返回空Map
     */       
    public static Map<Long, Boolean> followingMgetFromDAO(FollowingDao followingDao, 
        List<Long> fromUids, long toUid){
        long startTime = System.currentTimeMillis();

        // fromUids must not be null; an empty list gives an empty map.
        int size = fromUids.size();
        List<Future<Map<Long, Boolean>>> futrueList = new ArrayList<Future<Map<Long, Boolean>>>(size);
        List<DAOMgetWorker> tasksList = new ArrayList<DAOMgetWorker>(size);
        
        //发出请求
        for (long fromUid : fromUids){
            DAOMgetWorker worker = new DAOMgetWorker(followingDao, fromUid, toUid);
            tasksList.add(worker);
        }
            
        try{
            //阻塞直到超时或者所有任务执行完毕，返回，没有被执行的任务将被取消（isCanceled = true）
            //futureList中的取消状态代表了任务是否正常获取到结果              
            futrueList = daoMgetPool.invokeAll(tasksList, Constants.OP_SOCIAL_GRAPH, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e1) {
            ApiLogger.warn(new StringBuilder(64).append("CountDownLatchDAOHelper")
                    .append(" daoMgetPllo")
                    .append(" Interrupted: ").append(e1.getMessage()));
            e1.printStackTrace();
        }

        //合并结果 
        Map<Long, Boolean> result = new HashMap<Long, Boolean>(size);
        // A uid whose task failed, was cancelled or was dropped is absent from the map rather than
        // mapped to false; if a uid is repeated, putAll keeps the value from the later future in
        // list order.
        for(Future<Map<Long, Boolean>> ftask : futrueList){
            try {
                //此处的get无需阻塞，因为invokeAll代码执行到这里的时候，状态一定为isDone:true
                Map<Long, Boolean> ret = ftask.get(10,TimeUnit.MILLISECONDS);
                if (ret != null){
                    result.putAll(ret);
                }
            }catch(TimeoutException ex){
                    if(ftask != null){
                        // cancel(true) interrupts the task if it is still running, so it stops
                        // occupying a pool thread after this method has given up on it.
                        ftask.cancel(true);
                    }
                    ApiLogger.warn("CountDownLatchDAOHelper DB mget timeout");
            }catch(Exception e){
                ApiLogger.warn(new StringBuilder(64).append("CountDownLatchDAOHelper")
                      .append(" DB mget error")
                      .append(",  error: ").append(e.getMessage()));
            }
        }

        long endTime = System.currentTimeMillis();
        long useTime = endTime -startTime;        
        // Logs the elapsed time of the whole fan-out and merge together with the number of uids
        // requested, not the number answered.
        ApiLogger.info(new StringBuilder(128)
            .append("CountDownLatchDAOHelper")
            .append(" time use :").append(useTime).append("ms")
            .append(" length : ").append(size));
        return result;
    }
    
    static class DAOMgetWorker implements Callable<Map<Long, Boolean>> {
        FollowingDao followingDao;
        long fromUid;
        long toUid;

        public DAOMgetWorker(FollowingDao followingDao, long fromUid,
            long toUid) {
            this.followingDao = followingDao;
            this.fromUid = fromUid;           
            this.toUid = toUid;
        }

        @Override
        public Map<Long, Boolean> call() throws Exception {
            Boolean r = followingDao.checkFriend(fromUid, toUid);           
            // Each worker returns a one-entry map so that the results merge with putAll; the
            // Boolean from checkFriend is stored exactly as returned.
            Map<Long, Boolean> result = new HashMap<Long, Boolean>(1);
            result.put(fromUid, r);
            return result;
        }
    }
    
}
