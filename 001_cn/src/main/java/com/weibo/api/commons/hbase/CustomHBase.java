package com.weibo.api.commons.hbase;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.SystemTimer;
import cn.galvevio.api.commons.util.TimeStatUtil;
import cn.galvevio.api.commons.util.Util;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.HTablePool;
import org.apache.hadoop.hbase.client.Increment;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.zookeeper.KeeperException;

public class CustomHBase {
	/**
	 * Default pool size for the no-argument constructor.
	 */
	private static int POOL_MAX_SIZE = 25;
	private static long HBASE_FIRE_TIME = 300;
	private static long HBASE_MULTI_FIRE_TIME = 300;
	
	private Configuration conf;
	private int poolSize;
	private boolean usePool;
	private HTablePool pool;
	int resource;
	
	private static int HBASE_ACTIVITY_PORT = 175;
	
	//fail fast util
	private FastFailHelper fastFailHelper = null;
	private Switcher fastFailSwitcher;
	public CustomHBase() {
		this(POOL_MAX_SIZE);
	}
	
	public CustomHBase(int poolSize) {
		this(poolSize, new HashMap<String, String>());
	}

	public CustomHBase(int poolSize, Map<String,String> confMap) {
		this(poolSize, confMap, HBaseConfiguration.create());
	}

	public CustomHBase(int poolSize, Map<String,String> confMap, Configuration conf) {
		this.conf = conf;
		this.poolSize = poolSize;
		// Map entries are written into the given Configuration itself and override keys it already
		// holds; this must run before init builds the pool from conf.
		for (Map.Entry<String, String> e : confMap.entrySet()) {
			conf.set(e.getKey(), e.getValue());
		}
		// init must run before any operation, because every read's finally block reads
		// fastFailSwitcher.
		init();
		
		fastFailHelper = new FastFailHelper(confMap);
		fastFailHelper.init();
	}

	public void init() {
		SwitcherManager swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
		// The switch starts closed, so slow-region stats are collected only after it is turned on.
		fastFailSwitcher = swManager.registerSwitcher("feature.customhbase.enable_fastfail", false);
		// A size of zero or less disables pooling, so getTable builds a new HTable on each call
		// and releaseTable closes it afterwards.
		if (poolSize > 0) {
			usePool = true;
			pool = new HTablePool(conf, poolSize);
		} else {
			usePool = false;
			pool = null;
		}
		try{
			// The resource id is 4000000 plus the port value, so 4000000 + 175 gives 4000175; any
			// failure to register it is swallowed so construction still succeeds.
			resource = 4000000 + HBASE_ACTIVITY_PORT;
			TimeStatUtil.register(resource);
		}catch(Exception e){}
	}

	private HTableInterface getTable(String table) throws IOException {
		if (usePool && pool != null) {
			return pool.getTable(table);
		} else {
			return new HTable(conf, table);
		}
	}

	/**
	 * A null table is ignored, so finally blocks can call this even when the method returned
	 * before getTable.
	 */
	private void releaseTable(HTableInterface hTable) throws IOException {
		if (hTable != null) {
			hTable.close();
		}
	}

	/**
	 * Wraps a scanner so that closing it also releases the table it was opened on.
	 */
	private ResultScanner scannerReleasingTable(final ResultScanner scanner, final HTableInterface hTable) {
		return new ResultScanner() {
			public Result next() throws IOException {
				return scanner.next();
			}

			public Result[] next(int nbRows) throws IOException {
				return scanner.next(nbRows);
			}

			public Iterator<Result> iterator() {
				return scanner.iterator();
			}

			public void close() {
				try {
					scanner.close();
				} finally {
					try {
						releaseTable(hTable);
					} catch (IOException e) {
						ApiLogger.warn("CustomHBase release table error", e);
					}
				}
			}
		};
	}

	/**
	 * 插入数据，表中已存在，列相同的数据会覆盖
	 * 
	 * @param String table
	 * @param byte[] row
	 * @param byte[] fam
	 * @param byte[] qual
	 * @param long val
	 * @throws IOException 
	 */
	public void put(String table, byte[] row, byte[] fam, byte[] qual, long val) throws IOException {
		Put put = new Put(row);
		put.add(fam, qual, Bytes.toBytes(val));
		put(table, put);
	}

	/**
	 * 插入数据，表中已存在，列相同的数据会覆盖
	 * 
	 * @param String table
	 * @param Put put
	 * @throws IOException 
	 */
	public void put(String table, Put put) throws IOException {
		String operationName = table + "_put";
		StatLog.inc(operationName);
		long start = SystemTimer.currentTimeMillis();
		long operationStart = start;
		HTableInterface hTable = null;
		try {
			// A row in an unhealthy write region is dropped with only a warning and no exception,
			// so callers cannot tell it from a successful put; the finally block still releases
			// and records timing.
			if(UnhealthRegionResource.filter(UnhealthRegionResource.getWriteUnhealth(), table, put.getRow())){
				ApiLogger.warn("hbase put row is in UnhealthRegion, table " + table +" row "+ Bytes.toString(put.getRow()));
				return;
			}
			hTable = getTable(table);
			// The clock is read again after the table is taken, so operationTime excludes the wait
			// for a pooled table, while usetime counts from start and includes that wait.
			operationStart = SystemTimer.currentTimeMillis();
			hTable.put(put);
		} catch (IOException e) {
			throw e;
		} finally {
			releaseTable(hTable);
			long end = SystemTimer.currentTimeMillis();
			long usetime = end - start;
			// Single-row operations use HBASE_FIRE_TIME and batch reads and scans use
			// HBASE_MULTI_FIRE_TIME, both 300 ms; the time compared includes any wait for a table.
			if(usetime > HBASE_FIRE_TIME) {
				ApiLogger.fire("HBASE " + operationName + " too slow :" + usetime + ", operationTime:" + (end - operationStart) + ", row:" + RowUtil.toRowStr(put.getRow()));
			}
			//算上排队时间
			TimeStatUtil.addElapseTimeStat(resource, true, operationStart, usetime);
		}
	}

	/**
	 * 批量插入数据，表中已存在，列相同的数据会覆盖
	 * 
	 * @param String table
	 * @param List<Put> puts
	 * @throws IOException 
	 */
	public void puts(String table, List<Put> puts) throws IOException {
		String operationName = table + "_puts";
		StatLog.inc(operationName);
		long start = SystemTimer.currentTimeMillis();
		long operationStart = start;
		HTableInterface hTable = null;
		List<Put> opList = new ArrayList<Put>();
		try {
			for (Put put : puts) {
				if(UnhealthRegionResource.filter(UnhealthRegionResource.getWriteUnhealth(), table, put.getRow())){
					ApiLogger.warn("hbase put row is in UnhealthRegion, table " + table +" row "+ Bytes.toString(put.getRow()));
				} else{
					opList.add(put);
				}
			}
			
			// When every put is filtered out, no table is borrowed; hTable stays null, which
			// releaseTable accepts.
			if(opList.size() <= 0)
				return;
			
			hTable = getTable(table);
			operationStart = SystemTimer.currentTimeMillis();
			hTable.put(opList);
		} catch (IOException e) {
			throw e;
		} finally {
			releaseTable(hTable);
			long end = SystemTimer.currentTimeMillis();
			long usetime = end - start;
			if(usetime > HBASE_FIRE_TIME) {
				ApiLogger.fire("HBASE " + operationName + " too slow :" + usetime + ", operationTime:" + (end - operationStart) + ", putRows " +opList.size());
			}
			//算上排队时间
			TimeStatUtil.addElapseTimeStat(resource, true, operationStart, usetime);
		}
	}

	/**
	 * 删除数据，包含hbase中一行的所有列
	 * 
	 * @param String table
	 * @param byte[] row
	 * @throws IOException
	 */
	public void delete(String table, byte[] row) throws IOException{
		Delete delete = new Delete(row);
		delete(table, delete);
	}

	/**
	 * 删除数据
	 * 
	 * @param String table
	 * @param Delete delete
	 * @throws IOException 
	 */
	public void delete(String table, Delete delete) throws IOException {
		String operationName = table + "_delete";
		StatLog.inc(operationName);
		long start = SystemTimer.currentTimeMillis();
		long operationStart = start;
		HTableInterface hTable = null;
		try {
			if(UnhealthRegionResource.filter(UnhealthRegionResource.getWriteUnhealth(), table, delete.getRow())){
				ApiLogger.warn("hbase delete row is in UnhealthRegion, table " + table +" row "+ Bytes.toString(delete.getRow()));
				return;
			}
			hTable = getTable(table);
			operationStart = SystemTimer.currentTimeMillis();
			hTable.delete(delete);
		} catch (IOException e) {
			throw e;
		} finally {
			releaseTable(hTable);
			long end = SystemTimer.currentTimeMillis();
			long usetime = end - start;
			if(usetime > HBASE_FIRE_TIME) {
				ApiLogger.fire("HBASE " + operationName + " too slow :" + usetime + ", operationTime:" + (end - operationStart) + ", row:" + RowUtil.toRowStr(delete.getRow()));
			}
			//算上排队时间
			TimeStatUtil.addElapseTimeStat(resource, true, operationStart, usetime);
		}
	}
	/**
	 * 批量删除数据
	 * 
	 * @param String table
	 * @param List<delete> deletes
	 * @throws IOException 
	 */
	public void deletes(String table, List<Delete> deletes) throws IOException {
		String operationName = table + "_deletes";
		StatLog.inc(operationName);
		long start = SystemTimer.currentTimeMillis();
		long operationStart = start;
		HTableInterface hTable = null;
		List<Delete> opList = new ArrayList<Delete>();
		try {
			for (Delete delete : deletes) {
				if(UnhealthRegionResource.filter(UnhealthRegionResource.getWriteUnhealth(), table, delete.getRow())){
					ApiLogger.warn("hbase delete row is in UnhealthRegion, table " + table +" row "+ Bytes.toString(delete.getRow()));
				} else{
					opList.add(delete);
				}
			}
			
			if(opList.size() <= 0)
				return;
			
			hTable = getTable(table);
			operationStart = SystemTimer.currentTimeMillis();
			hTable.delete(opList);
		} catch (IOException e) {
			throw e;
		} finally {
			releaseTable(hTable);
			long end = SystemTimer.currentTimeMillis();
			long usetime = end - start;
			if(usetime > HBASE_FIRE_TIME) {
				ApiLogger.fire("HBASE " + operationName + " too slow :" + usetime + ", operationTime:" + (end - operationStart) + ", rowSize " +opList.size());
			}
			//算上排队时间
			TimeStatUtil.addElapseTimeStat(resource, true, operationStart, usetime);
		}
	}
	/**
	 * 根据rowkey查找数据
	 * 
	 * @param String table
	 * @param byte[] row
	 * @return Result 不存在则返回null
	 * @throws IOException
	 */
	public Result get(String table, byte[] row) throws IOException {
		return get(table, row, null);
	}

	/**
	 * 根据rowkey,column family查找数据
	 * 
	 * @param String table
	 * @param byte[] row
	 * @param byte[] fam
	 * @return Result 不存在则返回null
	 * @throws IOException
	 */
	public Result get(String table, byte[] row, byte[] fam) throws IOException{
		return get(table, row, fam, null);
	}

	/**
	 * 根据rowkey,column family查找数据
	 * 
	 * @param String table
	 * @param byte[] row
	 * @param byte[] fam
	 * @param Filter filter
	 * @return Result 不存在则返回null
	 * @throws IOException
	 */
	public Result get(String table, byte[] row, byte[] fam, Filter filter) throws IOException {
		Get get = new Get(row);
		if (fam != null) {
			get.addFamily(fam);
		}
		if (filter != null) {
			get.setFilter(filter);
		}
		return get(table, get);
	}

	/**
	 * 根据rowkey,column family查找数据
	 * 
	 * @param String table
	 * @param Get get
	 * @return Result 不存在则返回null
	 * @throws IOException
	 */
	public Result get(String table, Get get) throws IOException {
		String operationName = table + "_get";
		StatLog.inc(operationName);
		long start = SystemTimer.currentTimeMillis();
		long operationStart = start;
		HTableInterface hTable = null;
		try {
			if(UnhealthRegionResource.filter(UnhealthRegionResource.getReadUnhealth(), table, get.getRow())){
				ApiLogger.warn("hbase get row is in UnhealthRegion, table " + table +" row "+ Bytes.toString(get.getRow()));
				// A filtered read returns an empty Result, not null, unlike the batch and scan
				// paths.
				return new Result();
			}
			hTable = getTable(table);
			operationStart = SystemTimer.currentTimeMillis();
			return hTable.get(get);
		} catch (IOException e) {
			throw e;
		} finally {
			releaseTable(hTable);
			long end = SystemTimer.currentTimeMillis();
			long usetime = end - start;
			if(usetime > HBASE_FIRE_TIME) {
				ApiLogger.fire("HBASE " + operationName + " too slow :" + usetime + ", operationTime:" + (end - operationStart) + ", row:" + RowUtil.toRowStr(get.getRow()));
			}
			//算上排队时间
			TimeStatUtil.addElapseTimeStat(resource, false, operationStart, usetime);
			// Only reads feed the slow-region stats; writes record only the shared timing stat.
			if(fastFailSwitcher.isOpen()) {
				SlowRegoinUtil.addElapseTimeStat(table, false, get.getRow(), operationStart, usetime);
			}
		}
	}

	
	/**
	 * 根据rowkey,column family批量查找数据
	 * 
	 * @param String table
	 * @param byte[][] rows
	 * @return Result 不存在则返回null
	 * @throws IOException
	 */
	public Result[] gets(String table, byte[][] rows) throws IOException {
		return gets(table, rows, null);
	}
	

	/**
	 * 根据rowkey,column family批量查找数据
	 * 
	 * @param String table
	 * @param byte[][] rows
	 * @param byte[] fam
	 * @return Result[] 不存在则返回null
	 * @throws IOException
	 */
	public Result[] gets(String table, byte[][] rows, byte[] fam) throws IOException{
		return gets(table, rows, fam, null);
	}

	/**
	 * 根据rowkey,column family批量查找数据
	 * 
	 * @param String table
	 * @param byte[][] rows
	 * @param byte[] fam
	 * @param Filter filter
	 * @return Result[] 不存在则返回null
	 * @throws IOException
	 */
	public Result[] gets(String table,byte[][] rows,byte[] fam, Filter filter) throws IOException {
		List<Get> gets = new ArrayList<Get>();
		for(byte[] row:rows){
			Get get =  new Get(row);
			if (fam != null) {
				get.addFamily(fam);
			}
			if (filter != null) {
				get.setFilter(filter);
			}
			
			if(UnhealthRegionResource.filter(UnhealthRegionResource.getReadUnhealth(), table, get.getRow())){
				ApiLogger.warn("hbase get row is in UnhealthRegion, table " + table +" row "+ Bytes.toString(get.getRow()));
			}else{
				gets.add(get);
			}
		}
		// Rows are filtered here and again in the list overload; both passes use the same
		// read-unhealthy set.
		return gets(table,gets);
	}
	
	/**
	 * 批量根据rowkey,column family批量查找数据
	 * 
	 * @param String table
	 * @param gets
	 * @return Result[] 不存在则返回null
	 * @throws IOException
	 */
	public Result[] gets(String table,List<Get> gets) throws IOException {
		String operationName = table + "_gets";
		StatLog.inc(operationName);
		long start = SystemTimer.currentTimeMillis();
		long operationStart = start;
		HTableInterface hTable = null;
		List<Get> opList = new ArrayList<Get>();
		try {
			for (Get get : gets) {
				if(UnhealthRegionResource.filter(UnhealthRegionResource.getReadUnhealth(), table, get.getRow())){
					ApiLogger.warn("hbase get row is in UnhealthRegion, table " + table +" row "+ Bytes.toString(get.getRow()));
				} else{
					opList.add(get);
				}
			}
			
			// Returns null, not an empty array, when the list is empty or every row is filtered,
			// so callers must check for null.
			if(opList.size() <= 0)
				return null;
			
			hTable = getTable(table);
			operationStart = SystemTimer.currentTimeMillis();
			return hTable.get(opList);
		} catch (IOException e) {
			throw e;
		} finally {
			releaseTable(hTable);
			long end = SystemTimer.currentTimeMillis();
			long usetime = end - start;
			if(usetime > HBASE_MULTI_FIRE_TIME) {
				ApiLogger.fire("HBASE " + operationName + " too slow :" + usetime + ", operationTime:" + (end - operationStart));
			}
			//算上排队时间
			TimeStatUtil.addElapseTimeStat(resource, false, operationStart, usetime);
			if(fastFailSwitcher.isOpen()) {
				// Only the first and last rows of the batch are fed to the slow-region stats, so a
				// batch of 10 gets adds at most 2 samples.
				if(opList.size() == 1) {
					SlowRegoinUtil.addElapseTimeStat(table, false, opList.get(0).getRow(), operationStart, usetime);
				} else if(opList.size() > 1) {
					SlowRegoinUtil.addElapseTimeStat(table, false, opList.get(0).getRow(), operationStart, usetime);
					SlowRegoinUtil.addElapseTimeStat(table, false, opList.get(opList.size() - 1).getRow(), operationStart, usetime);
				}				
			}
		}
	}

	/**
	 * 根据scan查找数据
	 * @param table
	 * @param startRow
	 * @param stopRow
	 * @param filterList
	 * @return ResultScanner
	 * @throws IOException
	 */
	public ResultScanner scan(String table,byte[] startRow, byte[] stopRow, FilterList filterList) throws IOException {
		return scan(table, startRow, stopRow, null, filterList);
	}

	/**
	 * 根据scan查找数据
	 * @param String table
	 * @param byte[] startRow
	 * @param byte[] stopRow
	 * @param byte[] fam
	 * @param FilterList filterList
	 * @return ResultScanner
	 * @throws IOException
	 */
	public ResultScanner scan(String table,byte[] startRow,byte[] stopRow, byte[] fam, FilterList filterList) throws IOException{
		return scan(table, startRow, stopRow, fam, null, filterList);
	}

	/**
	 * 根据scan查找数据
	 * @param String table
	 * @param byte[] startRow
	 * @param byte[] stopRow
	 * @param byte[] fam
	 * @param byte[] qual
	 * @param FilterList filterList
	 * @return ResultScanner
	 * @throws IOException
	 */
	public ResultScanner scan(String table,byte[] startRow,byte[] stopRow, byte[] fam, byte[] qual, FilterList filterList) throws IOException {
		Scan scan = new Scan(startRow,stopRow);
		if(fam != null){
			if(qual != null)
				scan.addColumn(fam, qual);
			else
				scan.addFamily(fam);
		}
		if(filterList != null) {
			scan.setFilter(filterList);
		}
		return scan(table, scan);
	}

	public ResultScanner scan(String table,Scan scan) throws IOException {
		String operationName = table + "_scan";
		StatLog.inc(operationName);
		long start = SystemTimer.currentTimeMillis();
		long operationStart = start;
		HTableInterface hTable = null;
		try {
			// The whole start-to-stop range is checked, not a single row.
			if(UnhealthRegionResource.filter(UnhealthRegionResource.getReadUnhealth(), table, scan.getStartRow(), scan.getStopRow())){
				ApiLogger.warn("hbase scan row is in UnhealthRegion, table " + table +" startKey "+ Bytes.toString(scan.getStartRow()) + " endKey "+ Bytes.toString(scan.getStopRow()));
				// A scan over an unhealthy range returns null instead of a scanner, so callers
				// must check for null.
				return null;
			}
			hTable = getTable(table);
			operationStart = SystemTimer.currentTimeMillis();
			ResultScanner resultScanner = scannerReleasingTable(hTable.getScanner(scan), hTable);
			// The table is now released when the caller closes the returned scanner.
			hTable = null;
			return resultScanner;
		} catch (IOException e) {
			throw e;
		} finally {
			releaseTable(hTable);
			long end = SystemTimer.currentTimeMillis();
			long usetime = end - start;
			if(usetime > HBASE_MULTI_FIRE_TIME) {
				ApiLogger.fire("HBASE " + operationName + " too slow :" + usetime + ", operationTime:" + (end - operationStart)+", startRow:"+ RowUtil.toRowStr(scan.getStartRow())+", stopRow:"+ RowUtil.toRowStr(scan.getStopRow()));
			}
			//算上排队时间
			TimeStatUtil.addElapseTimeStat(resource, false, operationStart, usetime);
			if(fastFailSwitcher.isOpen()) {
				// Slow-region stats use the scan's start and stop keys as the two sample rows.
				SlowRegoinUtil.addElapseTimeStat(table, false, scan.getStartRow(), operationStart, usetime);
				SlowRegoinUtil.addElapseTimeStat(table, false, scan.getStopRow(), operationStart, usetime);
			}
		}
	}

	/**
	 * 对hbase某一字段值原子递增
	 * @param String table
	 * @param byte[] row
	 * @param byte[] fam
	 * @param byte[] qual
	 * @param long val
	 * @return 行处于不健康region或无返回值时返回0
	 * @throws IOException
	 */
	public long incr(String table, byte[] row, byte[] fam, byte[] qual, long val) throws IOException {
		Increment increment = new Increment(row);
		increment.addColumn(fam, qual, val);
		return incr(table, increment);
	}

	/**
	 * 对hbase某一字段值原子递增
	 * @param String table
	 * @param Increment increment
	 * @return 行处于不健康region或无返回值时返回0
	 * @throws IOException
	 */
	public long incr(String table, Increment increment) throws IOException{
		String operationName = table + "_incr";
		StatLog.inc(operationName);
		long start = SystemTimer.currentTimeMillis();
		long operationStart = start;
		HTableInterface hTable = null;
		try {
			// Increments use the write-unhealthy set, the same one used by puts and deletes.
			if(UnhealthRegionResource.filter(UnhealthRegionResource.getWriteUnhealth(), table, increment.getRow())){
				ApiLogger.warn("hbase increment row is in UnhealthRegion, table " + table +" row "+ Bytes.toString(increment.getRow()));
				return 0;
			}
			hTable = getTable(table);
			operationStart = SystemTimer.currentTimeMillis();
			Result result = hTable.increment(increment);
			// Only the first returned cell's value is used, so an increment naming several columns
			// reports just one of them.
			for (KeyValue kv : result.raw())
				return Bytes.toLong(kv.getValue());
		} catch (IOException e) {
			throw e;
		} finally {
			releaseTable(hTable);
			long end = SystemTimer.currentTimeMillis();
			long usetime = end - start;
			if(usetime > HBASE_FIRE_TIME) {
				ApiLogger.fire("HBASE " + operationName + " too slow :" + usetime + ", operationTime:" + (end - operationStart));
			}
			//算上排队时间
			TimeStatUtil.addElapseTimeStat(resource, true, operationStart, usetime);
		}
		// Zero is also returned for a filtered row or an empty result, so it cannot be told apart
		// from a counter that really is 0.
		return 0;
	}

	/**
	 * 检查zookeeper连接是否正常，异常时返回false
	 */
	public boolean testZookeeperAndAbortZookeeperIfError() {
		HConnection hConnectionImplementation = null;
		try {
			hConnectionImplementation = HConnectionManager.getConnection(conf);
			// The root-region-server node is read through the connection's ZooKeeper watcher; null
			// data is treated as a failed check.
			byte[] data = hConnectionImplementation.getZooKeeperWatcher().getRecoverableZooKeeper().getData( "/hbase/root-region-server", hConnectionImplementation.getZooKeeperWatcher(), null);
			ApiLogger.info("CustomHBase hConnectionImplementation get data:" + Util.toStr(data));
			ApiLogger.info("CustomHBase hConnectionImplementation.isAborted:" + hConnectionImplementation.isAborted());
			if (data == null) {
				ApiLogger.warn("CustomHBase data==null,reset zookeeper!");
				return false;
			}
		} catch (InterruptedException e) {
			ApiLogger.warn("CustomHBase InterruptedException!");
			if (hConnectionImplementation != null) {
				ApiLogger.warn("CustomHBase InterruptedException,reset zookeeper!");
				return false;
			}
		} catch (KeeperException e) {
			ApiLogger.warn("CustomHBase KeeperException!");
			if (hConnectionImplementation != null) {
				ApiLogger.warn("CustomHBase KeeperException,reset zookeeper!");
				return false;
			}
		} catch (Exception e) {
			ApiLogger.warn("CustomHBase Exception!", e);
			return false;
		}
		ApiLogger.info("CustomHBase hConnectionImplementation ok!");
		return true;
	}
}
