/*
 * Runs per-user mutual-friend insert or delete calls against BothFriendService in parallel on a
 * bounded pool and sums their integer results. Each public method builds one worker per fromUid,
 * each paired with the single toUid, and passes the list to invokeAllTask. invokeAllTask waits on
 * all workers up to the Constants.OP_SOCIAL_GRAPH deadline in milliseconds, adds up the results of
 * those that finished, logs failures and logs the elapsed time. The pool, its queue and its
 * discard-on-reject policy are built once in the static initializer and shared by every call.
 */
package cn.galvevio.api.data.dao.helper;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.service.BothFriendService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 互为好友表的数据访问DAO辅助类
 * 
 * 
 */
public class BothFriendsDAOHelper {

    //线程空闲存活时长
    private static int keepAliveTime = 60;
    private static TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
    //线程池最小线程数
    private static int minCheckThread = 5;
    //线程池最大线程数
    private static int maxCheckThread = 20;
    //线程池队列最大size
    private static int queueSize = 100;
    
    private static LinkedBlockingQueue<Runnable> queue = null;    
    
    private static ThreadPoolExecutor bothFriendDaoMgetPool = null;
    
    static {
        // The queue holds at most 100 waiting tasks, and a ThreadPoolExecutor grows past its 5
        // core threads only once the queue is full: up to 5 tasks run until 100 are waiting, then
        // up to 20 run, and any task beyond 120 outstanding is rejected.
        queue = new LinkedBlockingQueue<Runnable>(queueSize);                

        //被拒绝的任务直接丢弃
        RejectedExecutionHandler handler =  new RejectedExecutionHandler(){
            // A discarded task's future never runs, so invokeAll waits until its deadline and then
            // cancels it; get on that future throws CancellationException, which the generic catch
            // logs, and the task adds nothing to the sum.
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) { 
               //do nothing
            }           
        };
        
        bothFriendDaoMgetPool = new ThreadPoolExecutor(minCheckThread, maxCheckThread, keepAliveTime,
           keepAliveTimeUnit, queue, handler);
        
        // register into StatLog
        StatLog.registerExecutor("bothFriendDaoMgetPool", bothFriendDaoMgetPool);
    }        

    public static Integer bothFriendInsertDAO(BothFriendService bothFriendService, 
        long[] fromUids, long toUid, long addTime){
        // fromUids must not be null; an empty array yields no tasks and a result of 0.
        int size = fromUids.length;
        List<DaoMWorker> tasksList = new ArrayList<DaoMWorker>(size);

        for (long fromUid : fromUids){
            // Each worker carries a one-element array holding toUid, so the service is called once
            // per fromUid.
            DaoMWorker worker = new DAOMaddWorker(bothFriendService, fromUid, new long[]{toUid}, addTime);
            tasksList.add(worker);
        }
        return invokeAllTask(tasksList);
    }

    public static Integer bothFriendDeleteDAO(BothFriendService bothFriendService, 
        long[] fromUids, long toUid){
        int size = fromUids.length;
        List<DaoMWorker> tasksList = new ArrayList<DaoMWorker>(size);

        for (long fromUid : fromUids){
            DaoMWorker worker = new DAOMdelWorker(bothFriendService, fromUid, new long[]{toUid});
            tasksList.add(worker);
        }
        return invokeAllTask(tasksList);
    }

    private static Integer invokeAllTask(List<DaoMWorker> tasksList){
        long startTime = System.currentTimeMillis();

            List<Future<Integer>> futrueList = null;
            try{
                //阻塞直到超时或者所有任务执行完毕，返回，没有被执行的任务将被取消（isCanceled = true）
                //futureList中的取消状态代表了任务是否正常获取到结果              
                futrueList = bothFriendDaoMgetPool.invokeAll(tasksList, Constants.OP_SOCIAL_GRAPH, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e1) {
                ApiLogger.warn(new StringBuilder(64).append("BothFriendsDAOHelper")
                        .append(" bothFriendDaoMgetPool")
                        .append(" Interrupted: ").append(e1.getMessage()));
                e1.printStackTrace();
            }

            //合并结果
            Integer result = 0;
            // Only futures that completed normally contribute, and a null result is skipped, e.g.
            // three tasks that return 1, 1 and a cancellation give a total of 2.
            for(Future<Integer> ftask : futrueList){
                try {
                    //此处的get无需阻塞，因为invokeAll代码执行到这里的时候，状态一定为isDone:true
                    Integer ret = ftask.get(100, TimeUnit.MILLISECONDS);
                    if (ret != null){
                        result += ret;
                    }
                }catch (TimeoutException ex){
                    ApiLogger.warn("BothFriendsDAOHelper DB mget timeout");
                }catch(Exception e){
                    ApiLogger.warn(new StringBuilder(64).append("BothFriendsDAOHelper")
                      .append(" DB mget error")
                      .append(",  error: ").append(e.getMessage()));
                }
            }            

        long endTime = System.currentTimeMillis();
        long useTime = endTime -startTime;        
        // The elapsed time covers both the invokeAll wait and the merge loop; length is the number
        // of tasks submitted, not the number that succeeded.
        ApiLogger.info(new StringBuilder(128)
            .append("BothFriendsDAOHelper")
            .append(" time use :").append(useTime).append("ms")
            .append(" length : ").append(tasksList.size()) + " result :"+result);
        return result;
    }
    
    /**
     * The subclass constructors set these shared fields directly; each worker is a Callable whose
     * Integer result invokeAllTask sums.
     */
    abstract static class DaoMWorker implements Callable<Integer> {
        BothFriendService bothFriendService;
        long fromUid;
        long[] toUids;
    }
    
    static class DAOMaddWorker extends DaoMWorker {
        /**
         * Passed unchanged to addBothFriendListSingle; only insert workers carry it.
         */
        long addTime;
        public DAOMaddWorker(BothFriendService bothFriendService, long fromUid, long[] toUids,
                                                       long addTime){
            this.bothFriendService = bothFriendService;
            this.fromUid = fromUid;
            this.toUids = toUids;
            this.addTime = addTime;            
        }
        
        @Override
        public Integer call() throws Exception {
            int result = bothFriendService.addBothFriendListSingle(fromUid, toUids, addTime);            
            return result;
        }
        
    }
    
    static class DAOMdelWorker extends DaoMWorker {
        public DAOMdelWorker(BothFriendService bothFriendService, long fromUid, long[] toUids){
            this.bothFriendService = bothFriendService;
            this.fromUid = fromUid;
            this.toUids = toUids;
        }
        
        @Override
        public Integer call() throws Exception {
            int result = bothFriendService.delBothFriendListSingle(fromUid, toUids);            
            return result;
        }
    }
    
}
