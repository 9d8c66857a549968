/*
 * Keeps retweet and comment counts for statuses in sharded MySQL counter tables. The Type value
 * selects one of two injected sharding objects, which map a key to a table name and a MySQL
 * client. Writes run synchronously on the caller's thread and log any call slower than dbTimeout
 * milliseconds. Multi-key reads group keys by table and run one IN query per table on a shared
 * thread pool, waiting at most dbTimeout. Keys whose table query fails or does not finish in time
 * are left out of the result rather than failing the whole read.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.counter.task.GetStatusCounterDaoTask;
import cn.galvevio.api.data.dao.StatusCounterDao;
import cn.galvevio.api.data.dao.StatusCounterDaoException;
import cn.galvevio.api.data.dao.sharding.StatusCounterSharding;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.storage.StorageAble.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * MySQL implementation of {@link StatusCounterDao}.
 */
public class StatusCounterDaoMysqlImpl implements StatusCounterDao
{
    public static final UseTimeStasticsMonitor
        statusCounterDBReadMonitor = new UseTimeStasticsMonitor("statusCounterDBReadMonitor");
	/**
	 * These statics are read when the executor below is created during class initialisation;
	 * dbTimeout is also read on each call, as the slow-call threshold and the invokeAll time
	 * limit.
	 */
	private static int minThread = 20;
	private static int maxThread = 40;
	private static int maxQueueSize = 10000;
	private static int dbTimeout = 200;
	private static final int DB_INTERVAL_AFTER_TIMEOUT = 5;

	/**
	 * When the 10000-slot queue is full, DiscardOldestPolicy drops the oldest waiting task to
	 * admit the new one; the invokeAll time limit then cancels anything left unfinished for the
	 * caller.
	 */
	protected static ThreadPoolExecutor getStatusCountExecutor =
	    new ThreadPoolExecutor(minThread, maxThread, dbTimeout,
        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(maxQueueSize),
        new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * The key's row is created with the given count if it is missing, otherwise that count is
	 * added; incrCounter passes 1 for both.
	 */
	private static String INCR_SQL = "insert into counter.$tsf$ (id, count) values(?, ?) on duplicate key update count=count+?";
	/**
	 * The if clause clamps the count at zero instead of letting it go negative, and a key with no
	 * row is left alone since nothing is inserted.
	 */
	private static String DECR_SQL = "update counter.$tsf$ set count=if(count>=1,count-1,0) where id=?";
	private static String SET_SQL = "insert into counter.$tsf$ (id, count) value(?,?) on duplicate key update count=?";

	/**
	 * The id list is appended as literal numbers in parentheses by createStatusCounterQueryTask.
	 */
	private static String MULTIGET_SQL = "select id, count from counter.$tsf$ where id in ";

	private StatusCounterSharding rtSharding;
	private StatusCounterSharding commentSharding;

	public void setRtSharding(StatusCounterSharding rtSharding) {
		this.rtSharding = rtSharding;
	}

	public void setCommentSharding(StatusCounterSharding commentSharding) {
		this.commentSharding = commentSharding;
	}

	/**
	 * Any type other than the two counter types yields null, which each caller turns into a
	 * StatusCounterDaoException.
	 */
	private StatusCounterSharding getSharding(Type type){
		if(type == Type.counter_status_rt)
			return rtSharding;
		else if(type == Type.counter_status_comment)
			return commentSharding;
		else{
			ApiLogger.error("get sharding error, type "+type);
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 * @see cn.galvevio.api.data.dao.StatusCounterDao#setCounter(long, int, cn.galvevio.api.data.storage.StorageAble.Type)
	 */
	@Override
	public boolean setCounter(long key, int value, Type type)
			throws StatusCounterDaoException {
		long start = System.currentTimeMillis();
		try{
			StatusCounterSharding sharding = getSharding(type);
			if(sharding == null){
				// Thrown inside the try, so it is caught below, logged and re-wrapped as a second
				// StatusCounterDaoException around the first.
				throw new StatusCounterDaoException("statusCounterDao get statusSharding error, type "+type);
			}
			String table = sharding.getTable(key,type);
			String sql = SET_SQL.replace("$tsf$", table);
			JdbcTemplate client = sharding.getMysqlClient(key);
			// No client for the shard is reported as false rather than as an exception.
			if(client == null)
				return false;
			int result = client.update(sql, key, value, value);
			if(result<0)
				return false;
			return true;
		} catch(Exception e){
			ApiLogger.error("statusCounterDao insert error, key "+key+" value "+value, e);
			throw new StatusCounterDaoException("statusCounterDao insert error, key "+key+" value "+value, e);
		} finally {
			long end = System.currentTimeMillis();
			// The finally block times every exit, including exceptions, against dbTimeout; with
			// the default 200 a 250 ms call is logged as too slow.
			if ( end - start > dbTimeout )
			{
				ApiLogger.error("statusCounterDao insert too slow,t=" + (end - start));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * @see cn.galvevio.api.data.dao.StatusCounterDao#incrCounter(long, cn.galvevio.api.data.storage.StorageAble.Type)
	 */
	@Override
	public Integer incrCounter(long key, Type type)
			throws StatusCounterDaoException {
		long start = System.currentTimeMillis();
		// Here the lookup sits outside the try, so an unknown type is thrown directly without the
		// error log or the slow-call check.
		StatusCounterSharding sharding = getSharding(type);
		if(sharding == null){
			throw new StatusCounterDaoException("statusCounterDao get statusSharding error, type "+type);
		}
		String table = sharding.getTable(key,type);
		String sql = INCR_SQL.replace("$tsf$", table);
		try{
			JdbcTemplate client = sharding.getMysqlClient(key);
			if(client == null)
				return null;
			// The key is bound for the insert, then 1 as the initial count and 1 as the increment;
			// the Integer returned is the update result, not the counter read back.
			int result = client.update(sql, key, 1,1);
			return result;
		} catch(Exception e){
			ApiLogger.error("statusCounterDao incr error, key "+key+" sql "+sql, e);
			throw new StatusCounterDaoException("statusCounterDao incr error, key "+key+" sql "+sql, e);
		} finally {
			long end = System.currentTimeMillis();
			if ( end - start > dbTimeout )
			{
				ApiLogger.error("statusCounterDao incr too slow,t=" + (end - start));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * @see cn.galvevio.api.data.dao.StatusCounterDao#decrCounter(long, cn.galvevio.api.data.storage.StorageAble.Type)
	 */
	@Override
	public Integer decrCounter(long key, Type type)
			throws StatusCounterDaoException {
		long start = System.currentTimeMillis();
		StatusCounterSharding sharding = getSharding(type);
		if(sharding == null){
			throw new StatusCounterDaoException("statusCounterDao get statusSharding error, type "+type);
		}
		String table = sharding.getTable(key,type);
		String sql = DECR_SQL.replace("$tsf$", table);
		try{
			JdbcTemplate client = sharding.getMysqlClient(key);
			if(client == null)
				return null;
			// As in incrCounter, null signals no client and the returned value is the update
			// result rather than the new count.
			int result = client.update(sql, key);
			return result;
		} catch(Exception e){
			ApiLogger.error("statusCounterDao decr error, key "+key+" sql "+sql, e);
			throw new StatusCounterDaoException("statusCounterDao decr error, key "+key+" sql "+sql, e);
		} finally {
			long end = System.currentTimeMillis();
			if ( end - start > dbTimeout )
			{
				ApiLogger.error("statusCounterDao decr too slow,t=" + (end - start));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * @see cn.galvevio.api.data.dao.StatusCounterDao#getCounter(long, cn.galvevio.api.data.storage.StorageAble.Type)
	 */
	@Override
	public Integer getCounter(long key, Type type)
			throws StatusCounterDaoException {
		long[] keys = {key};
		Map<Long, Integer> map = getMultiCounters(keys, type);
		Integer count = map.get(key);
		// A key missing from the map, whether it has no row or its shard query failed or timed
		// out, is reported as 0.
		return count == null ? 0 : count;
	}

	/**
	 * {@inheritDoc}
	 * @see cn.galvevio.api.data.dao.StatusCounterDao#getMultiCounters(long[], cn.galvevio.api.data.storage.StorageAble.Type)
	 */
	@Override
	public Map<Long, Integer> getMultiCounters(long[] keys, Type type)
			throws StatusCounterDaoException {
		StatusCounterSharding sharding = getSharding(type);
		if(sharding == null){
			throw new StatusCounterDaoException("statusCounterDao getSharding error, type "+type);
		}
		long start = System.currentTimeMillis();
		// The monitor's start and end calls bracket the whole fan-out read, so its timing includes
		// waiting on every shard query.
		LinkedList<Long> stamps = statusCounterDBReadMonitor.start(null,false);
        // With keys 7 and 9 on table A and 12 on table B, this yields {A: [7, 9], B: [12]},
        // leading to two queries; an empty key array yields no queries and an empty result.
        Map<String, List<Long>> tableMap = getSharding(keys, type, sharding);
        List<Future<Map<Long, Integer>>> futures =
            createStatusCounterQueryTask(tableMap, sharding);
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for( Future<Map<Long, Integer>> future: futures ){
            try{
                // invokeAll has already waited up to dbTimeout, so these futures are normally done
                // or cancelled; the short wait covers the remainder and a cancelled or failed task
                // throws here.
                Map<Long, Integer> subResult = future.get(
                    DB_INTERVAL_AFTER_TIMEOUT,TimeUnit.MILLISECONDS );
                if( subResult != null )
                {
                    result.putAll(subResult);
                }
            }
            catch( Exception e)
            {
                // Any exception, including a failed task rather than a timeout, is logged as a
                // timeout, and that table's keys are simply absent from the result.
                future.cancel( true );
                ApiLogger.warn("Warn - load status count from db timeout:" +
                    (System.currentTimeMillis() - start) );
            }
        }
        statusCounterDBReadMonitor.end(stamps, null, false, false, 200);
        return result;
	}

	/**
	 * {@inheritDoc}
	 * @see cn.galvevio.api.data.dao.StatusCounterDao#delCounter(long, cn.galvevio.api.data.storage.StorageAble.Type)
	 */
	@Override
	public boolean delCounter(long key, Type type) throws StatusCounterDaoException {
		// No database work happens here; the method reports false for every key and type.
		return false;
	}

    private Map<String,List<Long>> getSharding(long[] keys, Type type,
        StatusCounterSharding sharding) throws StatusCounterDaoException
    {
        Map<String,List<Long>> tableMap = new HashMap<String,List<Long>>();
        for( long key: keys )
        {
            // Duplicate keys are kept in the list and repeat in the IN clause, but collapse into
            // one entry when results are merged into the map.
            String table = sharding.getTable( key,type );

            List<Long> list = tableMap.get( table );
            if( list == null )
            {
                list = new ArrayList<Long>();
                tableMap.put( table,list );
            }
            list.add( key );
        }
        return tableMap;
    }

    private List<Future<Map<Long,Integer>>> createStatusCounterQueryTask(
        Map<String,List<Long>> tableMap, StatusCounterSharding sharding)
    {
        List<GetStatusCounterDaoTask> tasks = new ArrayList<GetStatusCounterDaoTask>( tableMap.size() );
        for( Map.Entry<String,List<Long>> entry : tableMap.entrySet() )
        {
            // The client is chosen by the first key of each group, so every key grouped under one
            // table is read through that key's client.
            JdbcTemplate jt = sharding.getMysqlClient( entry.getValue().get( 0 ) );
            StringBuilder builder = new StringBuilder( "(" );
            for( long id : entry.getValue() )
            {
                builder.append( id ).append( "," );
            }
            // Each group holds at least one id, so the trailing comma always exists; ids 7 and 9
            // become "(7,9)".
            builder.setLength( builder.length() - 1 ); // 去除末尾逗号
            builder.append( ")" );
            String sql = MULTIGET_SQL.replace( "$tsf$", entry.getKey() ) + builder.toString();
            GetStatusCounterDaoTask task = new GetStatusCounterDaoTask( jt,sql );
            tasks.add( task );
        }

        long start = System.currentTimeMillis();
        try
        {
            // invokeAll blocks until every task finishes or dbTimeout passes, then cancels the
            // unfinished ones, so the returned futures are all complete.
            return getStatusCountExecutor.invokeAll( tasks, dbTimeout, TimeUnit.MILLISECONDS );
        }
        catch( InterruptedException e )
        {
            ApiLogger.warn("invokeAll status count from db timeout: "
                    + (System.currentTimeMillis() - start) + " " + e);
            // If the calling thread is interrupted, no futures come back and getMultiCounters
            // returns an empty map.
            return Collections.emptyList();
        }
    }

    public static void setMinThread(int minThread) {
        StatusCounterDaoMysqlImpl.minThread = minThread;
    }
    public static void setMaxThread(int maxThread) {
        StatusCounterDaoMysqlImpl.maxThread = maxThread;
    }
    public static void setMaxQueueSize(int maxQueueSize) {
        StatusCounterDaoMysqlImpl.maxQueueSize = maxQueueSize;
    }
    /**
     * Takes effect on the next call, both for the slow-call log threshold and for the invokeAll
     * time limit.
     */
    public static void setDbTimeout(int dbTimeout) {
        StatusCounterDaoMysqlImpl.dbTimeout = dbTimeout;
    }
}
