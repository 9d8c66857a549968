/*
 * Serves keyed list storage over MySQL tables split into numbered ranges: writes go to the single
 * range chosen from the key and id, while reads walk a key's ranges from newest to oldest and join
 * rows up to the requested count. Before querying, list, count and exists narrow the ranges by a
 * maximum range number, by id bounds in the filter, and by a per-key bit set whose positions mark
 * ranges that may still hold data. Reads record which ranges came back empty, and background tasks
 * recheck those with an existence query and clear their bits, or build the bit set when the key
 * has none. Deep offsets use two caches: per-range row counts keyed by a hash of the count SQL,
 * and an offset cache mapping an offset to an id so a later query can start from that id. Range
 * queries run on shared static thread pools with timeouts, and update and delete drop the written
 * range's count cache after success.
 */
package com.weibo.api.andes.mysql.service;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.api.andes.bitset.BitSetFilter;
import com.weibo.api.andes.cell.range.Range;
import com.weibo.api.andes.cell.range.RangeService;
import com.weibo.api.andes.config.BizConfig;
import com.weibo.api.andes.config.ConfigFacade;
import com.weibo.api.andes.filter.Filter;
import com.weibo.api.andes.filter.FilterImpl;
import com.weibo.api.andes.filter.IDFilter;
import com.weibo.api.andes.filter.Operator;
import com.weibo.api.andes.filter.ResultFilter;
import com.weibo.api.andes.filter.ValueFilter;
import com.weibo.api.andes.model.IDValues;
import com.weibo.api.andes.model.Value;
import com.weibo.api.andes.offset.AndesCacheService;
import com.weibo.api.andes.offset.OffsetOptResult;
import com.weibo.api.andes.service.KeyListService;
import com.weibo.api.andes.util.StorageStatus;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.jdbc.core.RowMapper;

public class MysqlServiceImpl implements KeyListService {
	/**
	 * Collaborators set through the setters below; every public method dereferences them, so they
	 * must be set before any call.
	 */
	private ConfigFacade configFacade;
	private RangeService rangeService;
	private BitSetFilter bitSetfilter;
	private AndesCacheService andesCacheService;

	/**
	 * Prefixes for the two cache families: the offset cache lives under offset_<k>, the count
	 * cache under count_<k>_<rangeNo>.
	 */
	private static final String OFFSET_CACHE_KEY_PREFIX = "offset_";
	private static final String COUNT_CACHE_KEY_PREFIX = "count_";
	/**
	 * Offsets above this value go through the offset cache in listForData; smaller offsets are
	 * always read directly.
	 */
	private static final int OFFSET_OPT_THRESHOLD = 10000;
	/**
	 * A range count is written to the count cache only when it reaches this size, so small counts
	 * are always queried again.
	 */
	private static final int COUNTSQL_CACHE_SIZE_THRESHOLD = 1000;
	/**
	 * Milliseconds each batched select in getListNoOffset may be waited on; count queries in
	 * getOffsetRangePoint get the longer limit below.
	 */
	private static final int SELECT_MAX_TIMEOUT = 1500;
	private static final int COUNT_MAX_TIMEOUT = 10000;

	/**
	 * Runs the background bit clearing after reads. Like the pools below it has 80 fixed threads
	 * and a queue of 3000; when the queue is full the oldest waiting task is discarded, and a
	 * discarded task's Future never completes.
	 */
	private static ThreadPoolExecutor threadPoolExecutorBitsetFilter = new ThreadPoolExecutor(80, 80, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(3000),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * Runs the parallel per-range selects and counts; callers wait on these futures with a
	 * timeout, so a task discarded from a full queue shows up as a TimeoutException.
	 */
	private static ThreadPoolExecutor threadPoolExecutorSqlCall = new ThreadPoolExecutor(80, 80, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(3000),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * Runs cache writes and clears without making the caller wait.
	 */
	private static ThreadPoolExecutor threadPoolExecutorCacheService = new ThreadPoolExecutor(80, 80, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(3000),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * Single thread, so bit set initialization and initKey clearing for all keys run one at a time
	 * in submission order.
	 */
	private static ThreadPoolExecutor threadPoolExecutorBitsetFilterInit = new ThreadPoolExecutor(1, 1, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(3000),
			new ThreadPoolExecutor.DiscardOldestPolicy());


	/**
	 * Upper bounds on how many range queries one batch submits in getListNoOffset and
	 * getOffsetRangePoint.
	 */
	private static int MAX_GET_THREAD_SIZE = 6;
	private static int MAX_COUNT_THREAD_SIZE = 6;

	/**
	 * Runs one existence query with key 1 against the first range of every database of every
	 * business type, so each database's template executes a statement at startup. rangesMap is
	 * indexed by bizType and then by the database index as a string; a missing entry throws a
	 * NullPointerException.
	 */
	public void initConnection() {
		Map<String, Map<String, List<Range>>> rangesMap = rangeService.getRangesMap();
		List<String> allBizType = configFacade.getAllBizType();

		for (String bizType : allBizType) {
			Map<String, List<Range>> dbMap = rangesMap.get(bizType);
			BizConfig bizConfig = configFacade.getConfig(bizType);
			for (int i = 0; i < bizConfig.getDbCount(); i++) {
				List<Range> rangeList = dbMap.get(String.valueOf(i));
				isSingleRangeExist(1, bizConfig, rangeList.get(0));
			}
		}

	}

	@Override
	public StorageStatus add(String bizType, Object k, Object id, Object... value) {
		// Inserts into the one range chosen from the split keys and returns OK only when the
		// update reports at least one affected row. If the config splits on a field that is
		// neither the key nor the id, a null key results and the insert is refused with ERROR
		// without touching the database.
		Object dbKey = getDbKey(bizType, k, id);
		Object tableKey = getTableKey(bizType, k, id);
		if (null != dbKey && null != tableKey) {
			Range range = rangeService.getRange(bizType, dbKey, tableKey);
			JdbcTemplate jt = range.getJt();
			SqlParam sqlParam = SqlUtil.genPutSql(configFacade.getConfig(bizType), range.getDbName(),
					range.getTableName(), bizType, k, id, value);
			ApiLogger.info("andes add, sql=" + sqlParam.sql + ", params=" + Arrays.toString(sqlParam.params) + "uid="
					+ k);
			if (jt.update(sqlParam.sql, sqlParam.params) > 0) {
				return StorageStatus.OK;
			} else {
				return StorageStatus.ERROR;
			}
		} else {
			return StorageStatus.ERROR;
		}
	}

	/**
	 * Picks which of k and id decides the database: k when the db split field is the key field, id
	 * when it is the id field, otherwise null. Example: a split on the key field with k=42 routes
	 * by 42.
	 */
	private Object getDbKey(String bizType, Object k, Object id) {
		BizConfig bc = configFacade.getConfig(bizType);
		if (bc.getDbSplitField().equals(bc.getKeyField())) {
			return k;
		} else if (bc.getDbSplitField().equals(bc.getIdField())) {
			return id;
		}
		return null;
	}

	/**
	 * Same choice as getDbKey, but for the table split field, which may differ from the db split
	 * field.
	 */
	private Object getTableKey(String bizType, Object k, Object id) {
		BizConfig bc = configFacade.getConfig(bizType);
		if (bc.getTableSplitField().equals(bc.getKeyField())) {
			return k;
		} else if (bc.getTableSplitField().equals(bc.getIdField())) {
			return id;
		}
		return null;
	}

	@Override
	public List<IDValues> list(String bizType, Object k, int offset, int count, Filter f,
			ResultFilter rf) {
		// When a ResultFilter is given, pages repeatedly until count rows pass it. After the first
		// page each further query restarts at offset 0 with an id upper bound below the last row
		// seen and asks only for the rows still missing. Example: count=20, the first page returns
		// 20 rows and 15 pass; balance becomes 5, maxId is the 20th row's id, and the next query
		// fetches 5 rows with id less than maxId. The given Filter is changed in place by these
		// bounds.
		List<IDValues> rtList = new LinkedList<IDValues>();
		try {
			if (rf != null) {
				BizConfig bc = configFacade.getConfig(bizType);
				Object maxId = 0l;
				boolean firstQuery = true;
				int queryOffset = offset;
				int queryCount = count;
				int balance = 0;
				int resultFilteredCount = 0;
				int i = 1;
				int currentCount = 0;
				while (rtList.size() < count) {
					long start = System.currentTimeMillis();
					if (!firstQuery) {
						boolean isIDVfExist = false;
						// An existing id < bound is tightened to the smaller of itself and maxId
						// instead of adding a second bound; the casts require f to be a FilterImpl
						// and both values to be Longs.
						for (ValueFilter vf : ((FilterImpl) f).getVfList()) {
							if (bc.getIdField().equals(vf.getName()) && vf.getOp().equals(Operator.LESS)) {
								vf.setValue(Math.min((Long) maxId, (Long) vf.getValue()));
								isIDVfExist = true;
							}
						}
						if (!isIDVfExist) {
							f.lt(bc.getIdField(), maxId);
						}
						queryOffset = 0;
						queryCount = balance;
					}

					// listForData applies the id bound, the caches and range narrowing; an
					// exception there is wrapped in the RuntimeException below.
					List<IDValues> queryListResult = listForData(bizType, k, queryOffset, queryCount, f);
					int resultValidCount = 0;
					for (IDValues v : queryListResult) {
						if (rf.accept(v)) {
							// Once count rows are collected, further accepted rows are dropped
							// without being counted.
							if (rtList.size() < count) {
								rtList.add(v);
								resultValidCount++;
							}
						} else {
							resultFilteredCount++;
						}
					}

					currentCount += resultValidCount;

					// Fewer rows than asked means the ranges are exhausted, so no further page can
					// add anything.
					if (queryCount > queryListResult.size()) {
						break;
					}
					//all matched
					if (queryListResult.size() == resultValidCount) {
						break;
					}

					// balance is what is still missing overall, not per page; maxId is the id of
					// this page's last row and becomes the next upper bound.
					if (queryListResult.size() > resultValidCount) {
						balance = count - currentCount;
						maxId = queryListResult.get(queryListResult.size() - 1).id;
					}

					// 已经填满返回结果
					if (balance == 0) {
						break;
					}

					// 记录补充请求次数
					if (!firstQuery) {
						ApiLogger.info("andes notfirst query times=" + (++i) + " cost="
								+ (System.currentTimeMillis() - start) + "uid=" + k);
					}
					firstQuery = false;
				}
				ApiLogger.info("andes result filtered count:" + resultFilteredCount + " uid=" +
						k);
			} else {
				// Without a ResultFilter a single pass returns whatever the ranges give.
				rtList = listForData(bizType, k, offset, count, f);
			}

			// 保证不能超过count
			if (rtList.size() > count) {
				rtList = rtList.subList(0, count);
			}

			// The reverse flag flips the final page after truncation, so reversal applies to the
			// rows kept, not to the order they were fetched in.
			if (null != f && ((FilterImpl) f).isReverseFlag()) {
				Collections.reverse(rtList);
			}
		} catch (Exception e) {
			ApiLogger.warn("andes list exception bizType=" + bizType + " uid=" + k + " offset=" + offset
					+ " count=" + count + " filter=" + f + " rf=" + rf, e);
			throw new RuntimeException("andes list failed ", e);
		}
		if (rtList != null) {
			ApiLogger.info("andes list final result, list size:" + rtList.size() + " uid=" + k);
		}
		return rtList;
	}

	@Override
	public List<IDValues> list(String bizType, Object k, int offset, int count, Filter f) {
		// Same as the six-argument list with no ResultFilter, so a single pass is made.
		return list(bizType, k, offset, count, f, null);
	}

	private List<IDValues> listForData(String bizType, Object k, int offset, int count, Filter f) throws InterruptedException,
			ExecutionException, TimeoutException {
		// Builds the candidate range list for one key and reads a page from it. Steps run in
		// order: normalize offset and count, try the offset cache, rewrite the filter to column
		// names, drop ranges by max range number, bit set and id bounds, then read with or without
		// offset and schedule cache and bit updates. A count of zero or less returns before any
		// cache or database call.
		ApiLogger.info("andes list for data begin:" + bizType + " " + k + " " + offset + " " + count + " " + f);

		long start = System.nanoTime();

		// 下面处理offset小于0、count小于等于0
		if (offset < 0) {
			offset = 0;
		}
		if (count <= 0) {
			return new ArrayList<IDValues>();
		}

		BizConfig bc = configFacade.getConfig(bizType);
		// Field of the offset cache; stays empty unless the offset optimization runs.
		String offsetOptKeySeg = "";
		int newOffset = offset;
		// offset优化，先读cache，如果有缓存，转化为id的小于
		if (offset > OFFSET_OPT_THRESHOLD) {
			// Only the SQL shape matters here, so empty database and table names are passed; the
			// resulting statement is hashed into offsetOptKeySeg so different filters get separate
			// offset entries.
			SqlParam sp = SqlUtil.genGetSql(bc, "", "", bizType, k, 0, count,
					f);
			offsetOptKeySeg = getOffsetOptKeySeg(sp);

			OffsetOptResult offsetOptResult = andesCacheService.optimizeGet(
					OFFSET_CACHE_KEY_PREFIX + k,
					offsetOptKeySeg,
					offset);

			// A hit gives a stored offset and the id found there earlier. The filter gets id <=
			// that id for descending SQL or id >= for ascending, and reading resumes at the offset
			// the cache returned. The id is parsed through its string form as a Long.
			if (null != offsetOptResult && offsetOptResult.getOffset() >= 0 && null != offsetOptResult.getValue()) {
				if (sp.sql.contains(" desc")) {
					f = f.le(bc.getIdField(), Long.valueOf(offsetOptResult.getValue().toString()));
				} else {
					f =  f.ge(bc.getIdField(), Long.valueOf(offsetOptResult.getValue().toString()));
				}
				newOffset = offsetOptResult.getOffset();
				ApiLogger.info("andes optimizeGet newOffset=" + newOffset + " lt="
						+ offsetOptResult.getValue().toString());
			}
		}

		// From here the filter carries database column names and, for key-split tables, the key
		// equality; the cast requires a FilterImpl.
		FilterImpl filter =  (FilterImpl) convertFilter2Names(bizType, f, k);

		// allRanges stays read-only and whole: its list index is used as a range location when
		// bits are cleared later, while ranges is the copy that gets narrowed.
		List<Range> allRanges = Collections.unmodifiableList(rangeService.getAllRanges(bizType, k));

		// 最新范围测试结果缓存
		Set<Integer> filterSet = new HashSet<Integer>();

		List<Range> ranges = new ArrayList<Range>(allRanges);

		// 根据最大rangeNo过滤掉多余的区间
		ranges = filterByMaxRangeNo(ranges, filter);

		// isNeedClear turns false when the key had no bit set yet, so this read schedules
		// initialization instead of clearing.
		boolean isNeedClear = true;
		int[] locs = null;
		try {
			// The key must be a Long. A failure reading the bit set is only logged, and the read
			// then proceeds without bit set narrowing.
			locs = bitSetfilter.get((Long) k);
			if (null == locs) {
				asyncInitBitFilter(bizType, allRanges, (Long) k);
				isNeedClear = false;
			}
		} catch (Exception e) {
			ApiLogger.warn("andes get bitset exception ", e);
		}
		// Ranges whose location is absent from locs are dropped.
		if (locs != null) {
			ranges = filterByBitSet(ranges, locs);
		}

		// Id bounds are applied last; filterCount is how many ranges all three steps removed and
		// appears only in log lines.
		ranges = filterByMinMaxId(ranges, bc, filter);
		int filterCount = allRanges.size() - ranges.size();
		List<IDValues> list = new LinkedList<IDValues>();

		long end1 = System.nanoTime();
		ApiLogger.info("andes before gensql cost=" + (end1 - start) + " filterCount=" + filterCount + " offset" + offset
				+ "uid="
				+ k);
		// The branch tests the requested offset, not newOffset, so a deep offset always goes
		// through getListWithOffset even when the cache reduced it.
		if (offset == 0) {
			list = getListNoOffset(bizType, k, count, filter, ranges, filterCount, filterSet);
		} else {
			list = getListWithOffset(bizType, k, newOffset, count, filter, ranges, filterSet);
			// 设置偏移优化cache
			if (offset > OFFSET_OPT_THRESHOLD && list.size() > 0) {
				asynSetOffsetCache(k, offset, offsetOptKeySeg, list);
			}
		}

		// 异步清除
		asyncClearBitFilter(bizType, k, allRanges, filterSet, isNeedClear);

		long end3 = System.nanoTime();
		ApiLogger.info("andes list for data begin:" + bizType + " " + k + " " + offset + " " + count + " cost="
				+ (end3 - end1) + " size:" + list.size());
		return list;
	}

	/**
	 * 异步初始化BitFilter
	 * @param bizType
	 * @param allRanges
	 * @param k
	 */
	private void asyncInitBitFilter(final String bizType, final List<Range> allRanges, final Long k) {
		// Runs on the single-thread init pool, so inits for different keys queue behind one
		// another; the result is not awaited.
		Callable<Boolean> task = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				initBitSetFilter(bizType, allRanges, k);
				return true;
			}
		};
		threadPoolExecutorBitsetFilterInit.submit(task);
	}


	/**
	 * 初始化BitFilter：清除当前range以前没有数据的range位
	 *
	 * @param bizType
	 * @param allRanges
	 * @param k
	 * @return 被清除的range位置，没有时为null
	 */
	private int[] initBitSetFilter(String bizType, List<Range> allRanges, Long k ) {
		long start = System.currentTimeMillis();
		// First pass: every range of the key is probed with an existence query, one query per
		// range.
		Set<Integer> filterSet = new HashSet<Integer>();
		BizConfig bc = configFacade.getConfig(bizType);
		for (Range range : allRanges) {
			boolean exist = isSingleRangeExist(k, bc, range);
			if (!exist) {
				filterSet.add(range.getLocNum());
			}
		}
		ApiLogger.info("andes asyncInitBitFilter empty_size=" + filterSet.size() +
						" his_ranges_size=" + (allRanges.size() - 1) +
						" uid="
						+ k);
		// Second pass: of the empty ranges, only those older than the current range are probed
		// again, and only those still empty have their bits cleared; the current range and later
		// ones keep their bits.
		int curRangeNo = getCurrentRange(bizType,k).getLocNum();
		LinkedList<Integer> list = new LinkedList<Integer>();
		for (int loc : filterSet) {
			//earlier ranges
			if (loc < curRangeNo) {
				// loc is used as a list index, so allRanges must hold ranges in location order
				// starting at 0.
				Range range = allRanges.get(loc);
				boolean exist = isSingleRangeExist(k, bc, range);
				if (!exist) {
					list.add(loc);
				}
			}
		}

		int[] locs = null;
		// When no older range is empty the bit set is left untouched and null is returned.
		if (list.size() > 0) {
			locs = new int[list.size()];
			int i = 0;
			for (int rangeno : list) {
				locs[i++] = rangeno;
			}
			bitSetfilter.clear(k, locs);
			ApiLogger.info("andes asyncInitBitFilter uid=" + k + " locs=" + Arrays.toString(locs) + " cost=" +
					(System.currentTimeMillis() - start));
		}
		return locs;
	}

	/**
	 * 根据Filter中的最大region对可执行的查询range进行过滤
	 *
	 * @param srcRanges
	 * @param filter
	 */
	private List<Range> filterByMaxRangeNo(List<Range> srcRanges, Filter filter) {
		// Keeps only the newest maxRangeNo ranges from the end of the list; 0 or less means no
		// limit. Example: 10 ranges with maxRangeNo=3 keep indexes 7 to 9. The result is a subList
		// view backed by the given list.
		int maxRangeNo = ((FilterImpl) filter).getMaxRangeNo();
		if (maxRangeNo > 0 && srcRanges.size() > maxRangeNo) {
			return srcRanges.subList(srcRanges.size() - maxRangeNo, srcRanges.size());
		}
		return srcRanges;
	}

	/**
	 * 判断所给定的range是否存在数据
	 *
	 * @param k
	 * @param bc
	 * @param range
	 * @return 是否存在
	 */
	private boolean isSingleRangeExist(Object k,
									   BizConfig bc,
									   Range range) {
		long startCur = System.nanoTime();
		// The existence SQL comes from SqlUtil for this range's table and key; any returned row
		// means data is present, and a null result counts as empty.
		SqlParam sqlParam = SqlUtil.getCheckExcistSql(bc, range.getDbName(), range.getTableName(), k);
		List list = range.getJt().queryForList(sqlParam.sql, sqlParam.params);
		int size = list == null ? 0 : list.size();
		ApiLogger.info("andes isSingleRangeExist, curRange=" + range.getLocNum() + " sql=" + sqlParam.sql + " " +
				"params=" +
				sqlParam.getParams() +
				" cost=" + (System.nanoTime() - startCur) + " listsize=" + size);
		return size > 0;
	}

	/**
	 * Reads count rows starting offset rows deep across the key's ranges. It first tries the
	 * current range alone; if that fills the page or it is the only range, that result is
	 * returned. Otherwise getOffsetRangePoint counts rows per range to find the range holding the
	 * offset and the position inside it, and rows are then read from there toward older ranges
	 * until count is reached. Empty ranges are added to filterSet.
	 */
	private List<IDValues> getListWithOffset(String bizType, Object k, int offset, int count, FilterImpl filter,
			List<Range> ranges, Set<Integer> filterSet) {
		ApiLogger.info("andes list with offset:" + bizType + " " + k + " " + offset + " " + count + " " + filterSet);
		long startOffset = System.nanoTime();
		BizConfig bc = configFacade.getConfig(bizType);
		List<IDValues> list = new LinkedList<IDValues>();
		SqlParam sp = null;
		long startCur = System.nanoTime();

		// 先查询当前range，结果已足够时无需对多区间做rangeCount
		if (ranges.isEmpty()) {
			return list;
		}
		// The loops here treat the last element as the newest range.
		Range curRange = ranges.get(ranges.size() - 1);
		sp = SqlUtil.genGetSql(bc, curRange.getDbName(), curRange.getTableName(), bizType, k, offset, count,
				filter);
		JdbcTemplate curJt = curRange.getJt();
		List<IDValues> curRangeList = getList(bizType, curJt, sp.sql, sp.params, filter);
		ApiLogger.info("andes offset>0, curRange=" + curRange.getLocNum() + " sql=" + sp.sql + " params="
				+ sp.getParams()
				+ " cost=" + (System.nanoTime() - startCur) + " length=" + curRangeList.size());
		// A short result from the current range is discarded; the walk below reads again from the
		// located range, which may be the current one.
		if (curRangeList.size() == count || ranges.size() == 1) {
			return curRangeList;
		}

		int j = 0;
		// 得到offset点的ranges对应的位置
		int[] rangePoint = getOffsetRangePoint(bizType, k, offset, filter, ranges, filterSet);
		// {-1,-1} means the offset lies beyond all counted rows, so the page is empty.
		if (rangePoint[0] < 0) {
			// 未定位到offset，返回空列表
			return list;
		}
		boolean firstInvoke = true;
		int currentCount = 0;
		String sql = "";
		String sqlSub1 = "";
		String sqlSub2 = "";
		for (j = rangePoint[0]; j >= 0; j--) {
			Range range = ranges.get(j);
			JdbcTemplate jt = range.getJt();
			if (firstInvoke) {
				int rangeStartPoint = rangePoint[1];
				sp = SqlUtil.genGetSql(bc, range.getDbName(), range.getTableName(),
						bizType, k, rangeStartPoint, count, filter);
				sql = sp.sql;
				// The first statement is split around the table name: sqlSub1 ends just past the
				// database name and one following character, sqlSub2 runs from the where clause up
				// to limit. Later ranges reuse these pieces with their own table name, so only the
				// first range's database name appears in the SQL, while each range's own
				// JdbcTemplate runs it.
				sqlSub1 = sql.substring(0, sql.indexOf(range.getDbName()) + range.getDbName().length() + 1);
				sqlSub2 = sql.substring(sql.indexOf(" where "), sql.indexOf(" limit "));
			} else {
				int rangeStartPoint = 0;
				sql = sqlSub1.concat(range.getTableName()).concat(sqlSub2).concat(" limit ?,?");
				// The last two parameters are the limit's offset and row count; later ranges start
				// at row 0 and ask only for what is still missing. The same array in sp is
				// overwritten each time.
				sp.params[sp.params.length - 1] = count - currentCount;
				sp.params[sp.params.length - 2] = 0;
			}
			long endeach1 = System.nanoTime();
			List<IDValues> subList = getList(bizType, jt, sql, sp.params, filter);
			long endeach2 = System.nanoTime();
			int subSize = subList.size();
			ApiLogger.info("andes offset>0 count excutesql getList cost=" + (endeach2 - endeach1)
					+ " length=" + subSize
					+ " sql=" + sql + " params=" + sp.getParams() + " offset=" + offset);
			currentCount += subSize;
			// An empty range is recorded for the background bit check.
			if (subSize == 0) {
				filterSet.add(range.getLocNum());
			}
			if (subSize > 0) {
				for (IDValues idv : subList) {
					list.add(idv);
				}
			}
			firstInvoke = false;
			// Each later query asks for count minus the rows so far, so the total never passes
			// count.
			if (currentCount >= count) {
				break;
			}
		}
		ApiLogger.info("andes list with offset:" + bizType + " " + k + " " + offset + " " + count + " " + filterSet
				+ " cost="
				+ (System.nanoTime() - startOffset));
		return list;
	}

	private static String getOffsetOptKeySeg(SqlParam sp) {
		// Derives the offset cache field from a generated select: the text before " from ", a
		// trailing slice starting at the statement length minus the position of " where ", and
		// every parameter except the last two limit values, joined with underscores and reduced to
		// its hash as a string. Equal SQL and parameters give the same field; different strings
		// can share a hash.
		int len = sp.sql.length();
		int fromIndex = sp.sql.indexOf(" from ");
		int whereIndex = sp.sql.indexOf(" where ");
		String key = sp.sql.substring(0, fromIndex).concat(sp.sql.substring(len - whereIndex, len));
		for (int i = 0; i < sp.params.length - 2; i++) {
			key = key.concat("_").concat(sp.params[i].toString());
		}
		return String.valueOf(key.hashCode());
	}

	private static String getCacheCountKey(Object k, int rangeNo) {
		// Builds count_<k>_<rangeNo>; for k=42 and range 3 it gives count_42_3.
		return COUNT_CACHE_KEY_PREFIX.concat(k.toString().concat("_").concat(String.valueOf(rangeNo)));
	}

	private Map<String, Integer> multiGetCountCache(Object k,	List<ListQueryCall> calls) {
		// Fetches count cache entries for all calls in one multi-get. Each cached value is a JSON
		// object mapping the hash of a count SQL plus its parameters to a row count; the result
		// maps a call's key to its count only where its hash is present. A null or empty multi-get
		// result yields an empty map, so every range is then counted from the database. The map is
		// concurrent because pool threads read it.
		Map<String, Integer> map = new ConcurrentHashMap<String, Integer>();
		String[] keys = new String[calls.size()];
		int i = 0;
		for (ListQueryCall call0 : calls) {
			keys[i++] = getCacheCountKey(k, call0.getRangeNo());
		}
		Map<String, Object> rtMap = andesCacheService.gets(keys);
		if (null == rtMap || rtMap.size() == 0) return map;

		// 解析返回的map
		for (ListQueryCall call : calls) {
			String cacheKey = getCacheCountKey(k, call.getRangeNo());
			Object obj = rtMap.get(cacheKey);
			if (obj != null) {
				String json = obj.toString();
				Map<Object, Object> jsonMap = JsonUtil.jsonToMap(json);
				// 得到该sql的哈希码
				String hashcode = String.valueOf(getCountKeyHashcode(call.getSql(), call.getParams()));
				if (jsonMap.get(hashcode) != null) {
					map.put(call.getKey(), Integer.valueOf(jsonMap.get(hashcode).toString()));
				}
			}
		}
		return map;
	}

	/**
	 * 获取CountCache的HashMap
	 *
	 * @param k
	 * @param rangeNo
	 * @return
	 */
	private Map<Object, Object> getCountCacheMap(Object k, int rangeNo) {
		// count的cache样式为 count_uid_regionNo
		String key = getCacheCountKey(k, rangeNo);
		// A missing entry gives a new empty map, so callers can look up and add hashes without a
		// null check.
		Object obj = andesCacheService.get(key);
		if (obj != null) {
			String json = obj.toString();
			return JsonUtil.jsonToMap(json);
		} else {
			return new HashMap<Object, Object>();
		}
	}

	/**
	 * 从最新range向前统计各range的count，定位offset所在的range及其range内偏移，返回{rangeIndex, rangeOffset}
	 *
	 * @param bizType
	 * @param k
	 * @param offset
	 * @param filter
	 * @param ranges
	 * @param filterSet
	 * @return
	 */
	private int[] getOffsetRangePoint(String bizType, Object k, int offset, FilterImpl filter, List<Range> ranges,
			Set<Integer> filterSet) {
		SqlParam countSp = null;
		String rangeCountSql = "";
		String rangeCountSqlSub1 = "";
		String rangeCountSqlSub2 = "";
		// Holds {range index, offset within that range}; stays {-1,-1} when the offset is past
		// every counted row.
		int[] rangePoint = {-1, -1};
		// 记录从某定位点向前推的游标
		int j = 0;
		// 起始count游标从curRange开始算起
		int rangeStartPoint = 0;
		// 保存各range的count sql
		String[] sqls = new String[ranges.size()];
		boolean isFirstQueryCountPrepare = true;

		List<ListQueryCall> calls = new ArrayList<ListQueryCall>();

		// One count call per range, newest first, so calls.get(0) belongs to the last element of
		// ranges.
		for (j = ranges.size() - 1; j >= 0; j--) {
			Range range = ranges.get(j);
			ListQueryCall call = null;
			// 第一次循环必须生成整个count sql
			if (isFirstQueryCountPrepare) {
				// Only the first statement is generated; later ranges reuse its text with the
				// table name swapped and the same parameter array, so every count uses the first
				// range's database name and parameters.
				countSp = SqlUtil.genGetCountSql(
						configFacade.getConfig(bizType),
						range.getDbName(),
						range.getTableName(),
						bizType,
						k, filter);
				rangeCountSql = countSp.sql;
				rangeCountSqlSub1 = rangeCountSql.substring(0,
						rangeCountSql.indexOf(range.getDbName())
								+ range.getDbName().length() + 1);
				rangeCountSqlSub2 = rangeCountSql.substring(rangeCountSql
						.indexOf(" where "));
			} else {
				rangeCountSql = rangeCountSqlSub1.concat(range.getTableName()).concat(rangeCountSqlSub2);
			}
			sqls[j] = rangeCountSql;
			isFirstQueryCountPrepare = false;
			// The call carries the range location so cache lookups and filterSet can use it.
			call = new ListQueryCall(bizType, range.getJt(), rangeCountSql, countSp.params, filter, range.getLocNum());
			calls.add(call);
		}

		long end1 = System.nanoTime();
		int curLen = 0;
		if (calls.size() > 0) {
			// Cached counts are fetched once for all ranges before any count query runs.
			Map<String, Integer> countCacheMap = multiGetCountCache(k, calls);
			// Counts run in batches of up to six. Example: 14 calls give threadCount 6 and
			// loopTimes 3, with batches of 6, 6 and 2.
			int threadCount = Math.min(MAX_COUNT_THREAD_SIZE, calls.size());
			int loopTimes = calls.size() / threadCount;
			if (threadCount * loopTimes < calls.size()) {
				loopTimes++;
			}
			int curCall = 0;
			boolean isOver = false;
			final String bizType0 = bizType;
			int n = ranges.size();
			// Batches run one after another, and within a batch results are consumed in submission
			// order, newest range first, so counts accumulate in range order although queries run
			// in parallel.
			for (int loop = 0; loop < loopTimes; loop++) {
				List<Future<ListQueryCall>> futureList = new ArrayList<Future<ListQueryCall>>();
				for (int i = 0; i < threadCount && curCall <= calls.size() - 1; i++) {
					final ListQueryCall call = calls.get(curCall++);
					Callable<ListQueryCall> task = new Callable<ListQueryCall>() {
						@Override
						public ListQueryCall call() {
							return getListCount(bizType0, k, call,
									countCacheMap);
						}
					};
					Future<ListQueryCall> future = threadPoolExecutorSqlCall.submit(task);
					futureList.add(future);
				}
				int i = 0;
				for (Future<ListQueryCall> f : futureList) {
					try {
						ListQueryCall call = f.get(COUNT_MAX_TIMEOUT, TimeUnit.MILLISECONDS);
						// n starts at the number of ranges and drops by one per result, so after
						// consuming a call it equals that call's index in ranges. Example: with 5
						// ranges the first result sets n to 4, the newest range.
						n--;
						// 放入清除Filter的Set中
						if (call.getResponseCountLen() == 0) {
							filterSet.add(call.getRangeNo());
						}
						// Empty ranges add nothing to the running total.
						if (call.getResponseCountLen() <= 0) {
							continue;
						}
						i++;
						int res = call.getResponseCountLen();
						// left is how far the offset reaches past the rows already counted.
						// Example: offset 150 with counts 100 then 80: the first range makes
						// curLen 100, the second has left 50 < 80, so the result is {its index,
						// 50}.
						int left = offset - curLen;
						if (left >= res) {
							// 累加到curLen
							curLen += res;
							continue;
						}
						ApiLogger.info("andes extra querycount size=(" +
								futureList.size() + "-" + i + "=" + (futureList.size() - i));
						rangeStartPoint = left;
						rangePoint[0] = n;
						rangePoint[1] = rangeStartPoint;
						// 直接跳出外层循环
						isOver = true;
						// Stops at the located range; futures still pending in this batch are not
						// awaited and later batches are never submitted.
						break;
					} catch (Exception e) {
						ApiLogger.info("andes futrue exception when exc select sql,", e);
						throw new RuntimeException("andes futrue exception countsql InterruptedException | ExecutionException | TimeoutException e");
					}
				}
				if (isOver) {
					break;
				}
			}
			ApiLogger.info("andes offset>0, loop=" + loopTimes
					+ " threadCount=" + threadCount
					+ " balanceCount=" + " cost=" + (System.nanoTime() - end1));
			return rangePoint;
		}
		return rangePoint;
	}

	/**
	 * offset为0的情况
	 *
	 * @param bizType
	 * @param k
	 * @param count
	 * @param filter
	 * @param ranges
	 * @param filterCount
	 * @param filterSet
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws TimeoutException
	 */
	private List<IDValues> getListNoOffset(String bizType, Object k, int count, FilterImpl filter, List<Range> ranges,
			int filterCount, Set<Integer> filterSet) throws InterruptedException,
			ExecutionException, TimeoutException {
		long start = System.currentTimeMillis();
		List<IDValues> list = new LinkedList<IDValues>();
		BizConfig bc = configFacade.getConfig(bizType);
		boolean firstInvoke = true;
		int currentCount = 0;
		String sql = "";
		String sqlSub1 = "";
		String sqlSub2 = "";
		SqlParam sp = null;
		List<ListQueryCall> calls = new ArrayList<ListQueryCall>();
		int callNum = 0;

		int basicCount = 0;
		int balanceCount = 0;

		// 从最新的range开始向前逐个range查询
		for (int j = ranges.size() - 1; j >= 0; j--) {
			long starteach = System.nanoTime();
			Range range = ranges.get(j);
			JdbcTemplate jt = range.getJt();
			if (firstInvoke) {
				// The first range builds the full select with limit 0,count; later ranges splice
				// their table name into the same text and overwrite the shared limit parameters,
				// as in getListWithOffset.
				sp = SqlUtil.genGetSql(bc, range.getDbName(), range.getTableName(),
						bizType, k, 0, count - currentCount, filter);
				sql = sp.sql;
				sqlSub1 = sql.substring(0, sql.indexOf(range.getDbName()) + range.getDbName().length() + 1);
				sqlSub2 = sql.substring(sql.indexOf(" where "), sql.indexOf(" limit "));
			} else {
				sql = sqlSub1.concat(range.getTableName()).concat(sqlSub2).concat(" limit ?,?");
				sp.params[sp.params.length - 1] = count - currentCount;
				sp.params[sp.params.length - 2] = 0;
			}

			firstInvoke = false;
			ListQueryCall call = null;
			// 先同步执行前两条sql，根据前两条sql的结果集来判断后续是否使用异步执行
			if (callNum < 2) {
				List<IDValues> subList = getList(bizType, jt, sql, sp.params, filter);
				int subSize = subList.size();
				// The second range's row count sets basicCount, an estimate of rows per range used
				// to size the parallel batches; 0 becomes 1 so the division below is defined.
				if (callNum == 1) {
					//避免出现除零
					basicCount = subSize > 0 ? subSize : 1;
				}
				currentCount += subSize;
				if (subSize == 0) {
					filterSet.add(range.getLocNum());
				}
				if (subSize > 0) {
					list.addAll(subList);
				}
				ApiLogger.info("andes offset==0, range=" + range.getLocNum() + " sql=" + sql + " params=" +
						sp.getParams()
						+ " cost=" + (System.nanoTime() - starteach) + " filterCount=" +
						filterCount +
						" length=" + subSize);
				// Reaching count within the first two ranges ends the read with no parallel
				// queries.
				if (currentCount >= count) {
					break;
				}
			} else {
				// Every later range is queued with the same balance and the same params array;
				// nothing is read between them, so their limits are identical.
				balanceCount = count - currentCount;
				call = new ListQueryCall(bizType, jt, sql, sp.params, filter, range.getLocNum());
				calls.add(call);
			}
			callNum++;
		}

		long end1 = System.nanoTime();
		// Calls exist only after two synchronous queries ran, so basicCount is at least 1 here.
		if (calls.size() > 0) {
			// Estimates how many ranges are needed to fill the balance. Example: count 50, first
			// two ranges give 10 and 4 rows; balance 36 and basicCount 4 give 36/4+1 = 10, capped
			// to 6 and then to the number of calls.
			int threadCount = (balanceCount / basicCount) + 1;
			threadCount = Math.min(threadCount, MAX_GET_THREAD_SIZE);
			threadCount = Math.min(threadCount, calls.size());
			int loopTimes = calls.size() / threadCount;
			if (threadCount * loopTimes < calls.size()) {
				loopTimes++;
			}
			int curCall = 0;
			boolean isOver = false;
			for (int loop = 0; loop < loopTimes; loop++) {
				List<Future<ListQueryCall>> futureList = new ArrayList<Future<ListQueryCall>>();
				for (int i = 0; i < threadCount && curCall <= calls.size() - 1; i++) {
					final ListQueryCall call = calls.get(curCall++);
					Callable<ListQueryCall> task = new Callable<ListQueryCall>() {
						@Override
						public ListQueryCall call() {
							return getList(call, filterCount);
						}
					};
					Future<ListQueryCall> future = threadPoolExecutorSqlCall.submit(task);
					futureList.add(future);
				}
				int j = 0;
				// Results are merged in submission order, newest range first; the range that
				// overfills the page is cut to the rows still missing.
				for (Future<ListQueryCall> f : futureList) {
					// A wait longer than SELECT_MAX_TIMEOUT throws TimeoutException out of the
					// read.
					ListQueryCall call = f.get(SELECT_MAX_TIMEOUT, TimeUnit.MILLISECONDS);
					j++;
					// 放入清除Filter的Set中
					if (call.getResponse().size() == 0) {
						filterSet.add(call.getRangeNo());
					}
					if (call.getResponse().size() <= 0) {
						continue;
					}
					List<IDValues> res = call.getResponse();
					int left = count - list.size();
					if (left < res.size()) {
						ApiLogger.info("andes extra querydata size=" + (futureList.size() - j));
						list.addAll(res.subList(0, left));
						isOver = true;
						break;
					} else {
						list.addAll(res);
					}
				}
				if (isOver) {
					break;
				}
			}
			ApiLogger.info("andes offset==0, loop=" + loopTimes + " threadCount=" + threadCount + " balanceCount="
					+ balanceCount
					+ " basicCount=" + basicCount + " cost=" + (System.nanoTime() - end1) + " filterCount="
					+ filterCount);
		}
		ApiLogger.info("andes offset==0 cost=" + (System.nanoTime() - start) + " filterCount=" + filterCount);
		return list;
	}

	/**
	 * Runs one queued select on a pool thread and stores its rows in the call, which the waiting
	 * thread then reads through the future.
	 */
	private ListQueryCall getList(ListQueryCall call, int filterCount) {
		long start = System.nanoTime();
		List<IDValues> list = getList(call.getBizType(), call.getJt(), call.getSql(), call.getParams(),
				call.getFilter());
		call.setResponse(list);
		ApiLogger.info("andes offset==0, async range=" + call.getRangeNo() + " sql=" + call.getSql() + " params="
				+ call.getParamsStr()
				+ " cost=" + (System.nanoTime() - start) + " filterCount=" + filterCount + " length=" + list.size());
		return call;
	}

	/**
	 * Fills in a range's row count. A cached value is used only when it is positive and the range
	 * is not the current one; otherwise the count query runs, and counts of at least
	 * COUNTSQL_CACHE_SIZE_THRESHOLD are stored in the background. Example: a count of 999 is never
	 * cached, 1000 is.
	 */
	private ListQueryCall getListCount(String bizType, Object k, ListQueryCall call, Map<String, Integer> map) {
		long start = System.nanoTime();
		int len = -1;
		if (null != map && null != map.get(call.getKey())) {
			len = map.get(call.getKey());
		}

		if (len > 0 && call.getRangeNo() != getCurrentRange(bizType, k).getLocNum()) {
			// 命中count缓存且不是当前range，直接使用缓存值
			call.setResponseCountLen(len);
			ApiLogger.info("andes offsetOptService" +
					" countcache get hit" +
					" uid=" + k +
					" rangno=" + call.getRangeNo() +
					" sql=" + call.getSql() +
					" param=" + call.getParamsStr() +
					" count=" + len);
			return call;
		}
		/*
		 * 先去范围获得count值
		 */
		len = getRangeCount(call.getJt(), call.getSql(), call.getParams());
		if (len >= COUNTSQL_CACHE_SIZE_THRESHOLD) {
			asyncSetCountCache(k, call.getSql(), call.getParams(), call.getRangeNo(), len);
			ApiLogger.info("andes offsetOptService countcache set" +
					" uid=" + k +
					" rangno=" + call.getRangeNo() +
					" sql=" + call.getSql() +
					" param=" + call.getParamsStr() +
					" count=" + len);
		}
		call.setResponseCountLen(len);
		ApiLogger.info("andes async range=" + call.getRangeNo() + " sql=" + call.getSql() + " params=" +
				call.getParamsStr()
				+ " cost=" + (System.nanoTime() - start) + " length=" + len);
		return call;
	}


	/**
	 * 根据Filter中的缺省的区间条件对所给定的查询range范围进行过滤
	 *
	 * @param ranges
	 * @param bc
	 * @param filter
	 */
	private List<Range> filterByMinMaxId(List<Range> ranges, BizConfig bc, FilterImpl filter) {
		Object ltId = null;
		Object geId = null;
		if (filter != null) {
			// Bounds on the table split field give the starting ge and lt values; the name is
			// compared as it stands on the filter, which in the list path is after
			// convertFilter2Names.
			for (ValueFilter vf : filter.getVfList()) {
				if (vf.getName().equals(bc.getTableSplitField())) {
					if (vf.getOp().equals(Operator.GREATER_OR_EQUAL)) {
						geId = vf.getValue();
					}
					else if (vf.getOp().equals(Operator.LESS)) {
						ltId = vf.getValue();
					}
				}
			}
			// IDFilters then narrow them: the largest min and the smallest max win. Example: ge
			// 100 from a value filter and an IDFilter min of 150 give ge 150. Values are cast to
			// Long.
			for (IDFilter idf : filter.getIdfList()) {
				// 永远取最大的geId
				if (idf.getMin() != null &&
						((geId == null) || ((Long) geId < (Long) idf.getMin()))) {
					geId = idf.getMin();
				}
				// 永远取最小的ltId
				if (idf.getMax() != null &&
						((ltId == null) || ((Long) ltId > (Long) idf.getMax()))) {
					ltId = idf.getMax();
				}
			}

		}
		// With a null filter both bounds stay null when passed to rangeService.
		List<Range> srcRanges = rangeService.filterWithMinMaxId(ranges, geId, ltId);
		return srcRanges;
	}

	/**
	 * 根据BitFilter的查询结果对查询range范围进行过滤
	 *
	 * @param srcRanges
	 * @param locs
	 */
	private List<Range> filterByBitSet(List<Range> srcRanges, int[] locs) {
		Map<Integer, Boolean> lm = listToMap(locs);
		// Removes in place through the list's iterator, so the caller's list changes too and must
		// support removal.
		Iterator<Range> its = srcRanges.iterator();
		while (its.hasNext()) {
			Range range = its.next();
			if (!lm.containsKey(range.getLocNum())) {
				its.remove();
			}
		}
		return srcRanges;
	}

	/**
	 * 把所给定的数组转化成Map
	 *
	 * @param locs
	 * @return
	 */
	private Map<Integer, Boolean> listToMap(int[] locs) {
		// Only the keys matter; lookups replace a linear scan of locs.
		Map<Integer, Boolean> lm = new HashMap<Integer, Boolean>(locs.length);
		for (int l : locs) {
			lm.put(l, true);
		}
		return lm;
	}

	private int getRangeCount(JdbcTemplate jt, String rangeCountSql, Object[] params) {
		// Runs the count statement, which must return a single numeric cell.
		return jt.queryForInt(rangeCountSql, params);
	}

	/**
	 * 执行查询并将结果行转换为IDValues
	 *
	 * @param bizType
	 * @param jt
	 * @param sql
	 * @param params
	 * @param filter
	 * @return
	 */
	private List<IDValues> getList(String bizType, JdbcTemplate jt, String sql, Object[] params, FilterImpl filter) {
		final List<IDValues> list = new LinkedList<IDValues>();
		// The id column is read by the configured id field name, while values are read by position
		// starting at column 1.
		final String idField = configFacade.getConfig(bizType).getIdField();
		jt.query(sql, params, new RowMapper() {
					 public Object mapRow(ResultSet rs, int id) throws SQLException {
						 Object idValue = rs.getObject(idField);
						 int cols = 0;
						 // Columns read per row: one per requested name, else one per requested
						 // index, else every configured parameter; the select must return them
						 // first and in that order.
						 if (null != filter && filter.getNames().length > 0) {
							 cols = filter.getNames().length;
						 } else if (null != filter && filter.getIdxValues().length > 0) {
							 cols = filter.getIdxValues().length;
						 } else {
							 // 未指定返回字段时返回该业务配置的所有field
							 cols = configFacade.getConfig(bizType).getParamNames().length;
						 }
						 Object[] objs = new Object[cols];
						 for (int i = 0; i < cols; i++) {
							 Object obj = rs.getObject(i + 1);
							 // BigInteger values become long; Integer values stay int.
							 if (obj instanceof BigInteger) {
								 objs[i] = ((BigInteger) obj).longValue();
							 } else if (obj instanceof Integer) {
								 objs[i] = ((Integer) obj).intValue();
							 } else {
								 objs[i] = obj;
							 }
						 }
						 // Rows are collected only when a filter is present; with a null filter
						 // the query still runs but nothing is returned.
						 if (filter != null) {
							 if (idValue instanceof BigInteger) {
								 list.add(new IDValues(((BigInteger) idValue).longValue(), filter.getNames(), filter
										 .getIdxValues(), objs));
							 } else {
								 list.add(new IDValues(idValue, filter.getNames(), filter.getIdxValues(), objs));
							 }
						 }
						 // Rows are gathered in the outer list, so the mapper's own return value
						 // is unused.
						 return null;
					 }
				 }
		);
		return list;
	}

	public ConfigFacade getConfigFacade() {
		return configFacade;
	}

	public void setConfigFacade(ConfigFacade configFacade) {
		this.configFacade = configFacade;
	}

	@Override
	public StorageStatus add(String bizType, Object k, Object id, Value... value) {

		// Same routing and result rules as the Object... overload, with typed values passed to
		// SqlUtil.
		Object dbKey = getDbKey(bizType, k, id);
		Object tableKey = getTableKey(bizType, k, id);
		if (null != dbKey && null != tableKey) {
			Range range = rangeService.getRange(bizType, dbKey, tableKey);
			JdbcTemplate jt = range.getJt();
			SqlParam sqlParam = SqlUtil.genPutSql(configFacade.getConfig(bizType), range.getDbName(),
					range.getTableName(), bizType, k, id, value);
			ApiLogger.info("andes add, sql=" + sqlParam.sql + ", params=" + Arrays.toString(sqlParam.params));
			if (jt.update(sqlParam.sql, sqlParam.params) > 0) {
				return StorageStatus.OK;
			} else {
				return StorageStatus.ERROR;
			}
		} else {
			return StorageStatus.ERROR;
		}
	}

	@Override
	public StorageStatus delete(String bizType, Object k, Object id) {

		// Deletes from the range chosen from the split keys. After a successful delete the count
		// cache of that range is cleared in the background so old counts are not reused; the key
		// must be a Long to build the cache key.
		Object dbKey = getDbKey(bizType, k, id);
		Object tableKey = getTableKey(bizType, k, id);
		if (null != dbKey && null != tableKey) {
			Range range = rangeService.getRange(bizType, dbKey, tableKey);
			JdbcTemplate jt = range.getJt();
			String sql = SqlUtil.genDeleteSql(configFacade.getConfig(bizType), range.getDbName(),
					range.getTableName(), bizType, k, id);
			Object[] values = SqlUtil.formatDeleteValues(configFacade.getConfig(bizType), bizType, k, id);
			ApiLogger.info("andes delete, sql=" + sql + ", params=" + Arrays.toString(values));
			if (jt.update(sql, values) > 0) {
				// 清除该range的countcache
				asyncClearCache(COUNT_CACHE_KEY_PREFIX + (Long) k + "_" + range.getLocNum());
				return StorageStatus.OK;
			} else {
				return StorageStatus.ERROR;
			}
		} else {
			return StorageStatus.ERROR;
		}
	}

	/**
	 * 将filter中的索引字段转换成rds中字段名,并自增上key索引
	 *
	 * @param bizType
	 * @param f
	 * @param key
	 * @return
	 */
	private Filter convertFilter2Names(String bizType, Filter f, Object key) {
		BizConfig bc = configFacade.getConfig(bizType);
		// The given filter is changed and returned, not copied, so the caller's Filter object
		// carries the added conditions afterwards.
		FilterImpl filter = (FilterImpl) f;
		// When tables split on the key field, a key equality is added so the query touches only
		// this key's rows; k must be a Number.
		if (bc.getTableSplitField().equals(bc.getKeyField())) {
			filter.addValueFilter(new ValueFilter(bc.getKeyField(), Operator.EQUAL, (Number) key));
		}
		for (ValueFilter vf : filter.getVfList()) {
			// Value filters given by parameter index get the configured column name; index -1
			// keeps the name as set.
			if (vf.getIndex() > -1) {
				vf.setName(bc.getParamNames()[vf.getIndex()]);
			}
		}
		for (IDFilter idf : filter.getIdfList()) {
			// An IDFilter without an operator becomes id >= min and id < max value filters.
			if (idf.getOp() == null) {
				filter.addValueFilter(new ValueFilter(bc.getIdField(), Operator.GREATER_OR_EQUAL, idf.getMin()));
				filter.addValueFilter(new ValueFilter(bc.getIdField(), Operator.LESS, idf.getMax()));
			}
		}
		// 将filter过滤后返回的index索引字段设置进names，以便后续返回数据准备
		if (filter.getIdxValues().length > 0) {
			String[] names = new String[filter.getIdxValues().length];
			int n = 0;
			for (int idx : filter.getIdxValues()) {
				// names is filled in the same order as the index values, one name per index.
				names[n++] = bc.getParamNames()[idx];
			}
			filter.setNames(names);
		}
		return filter;
	}

	public void setBitSetfilter(BitSetFilter bitSetfilter) {
		this.bitSetfilter = bitSetfilter;
	}

	public void setRangeService(RangeService rangeService) {
		this.rangeService = rangeService;
	}

	public void setAndesCacheService(AndesCacheService andesCacheService) {
		this.andesCacheService = andesCacheService;
	}
	/**
	 * 获取当前range
	 *
	 * @param bizType
	 * @param k
	 * @return
	 */
	private Range getCurrentRange(String bizType, Object k) {
		// Looks up the key's current range; several callers compare its location with other
		// ranges.
		return rangeService.getCurrentRange(bizType, k);
	}

	@Override
	public StorageStatus update(String bizType, Object k, Object id, Value... value) {
		// Update without extra filter conditions.
		return update(bizType, k, id, null, value);
	}

	@Override
	public StorageStatus update(String bizType, Object k, Object id, Filter filter, Value... value) {

		// Updates in the range chosen from the split keys; with a filter, SqlUtil builds the
		// statement including the filter's conditions. A successful update clears that range's
		// count cache in the background, as delete does.
		Object dbKey = getDbKey(bizType, k, id);
		Object tableKey = getTableKey(bizType, k, id);
		if (null != dbKey && null != tableKey) {
			Range range = rangeService.getRange(bizType, dbKey, tableKey);
			JdbcTemplate jt = range.getJt();
			SqlParam sp;
			if (filter != null) {
				sp = SqlUtil.genUpdateSql(configFacade.getConfig(bizType), range.getDbName(), range
						.getTableName(), bizType, k, id, (FilterImpl) filter, value);
			} else {
				sp = SqlUtil.genUpdateSql(configFacade.getConfig(bizType), range.getDbName(), range
						.getTableName(), bizType, k, id, value);
			}
			ApiLogger.info("andes update, sql=" + sp.sql + ", params=" + Arrays.toString(sp.params));
			if (jt.update(sp.sql, sp.params) > 0) {
				// 清除该range的countcache
				asyncClearCache(COUNT_CACHE_KEY_PREFIX + (Long) k + "_" + range.getLocNum());
				return StorageStatus.OK;
			} else {
				return StorageStatus.ERROR;
			}
		} else {
			ApiLogger.info("andes update with filter error: cannot find the dbkey or tablekey");
			return StorageStatus.ERROR;
		}
	}

	// ---------------------------------------------------------asynchronized
	// method start
	// -------------------------------------------------------------
	private void asyncClearBitFilter(
			final String bizType,
			final Object k,
			final List<Range> allRanges,
			final Set<Integer> filterSet,
			boolean isNeedClear) {
		// Skipped when the read only started bit set initialization, or when no empty range was
		// seen.
		if (!isNeedClear) return;
		if (filterSet.size() == 0) return;

		final int curRangeNo = getCurrentRange(bizType, k).getLocNum();
		// A single empty location at or after the current range needs no work, since only older
		// ranges are ever cleared.
		if (filterSet.size() == 1) {
			int l = filterSet.iterator().next();
			if (l >= curRangeNo) {
				return;
			}
		}

		final BizConfig bc = configFacade.getConfig(bizType);

		Callable<Boolean> task = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ApiLogger.info("andes clear bit set size=" + filterSet.size() + " " + filterSet);
				// 保存是多余的条目
				LinkedList<Integer> list = new LinkedList<Integer>();
				// Each empty older range is probed again before its bit is cleared, so a range
				// that got rows since the read keeps its bit.
				for (int loc : filterSet) {
					// earlier ranges
					if (loc < curRangeNo) {
						Range range = allRanges.get(loc);
						// The list index and the range location must agree; on a mismatch nothing
						// is cleared for that range and a warning is logged.
						if (loc == range.getLocNum()) {
							boolean exist = isSingleRangeExist(k, bc, range);
							if (!exist) {
								list.add(range.getLocNum());
							}
						} else {
							ApiLogger.warn("andes fatal error: the location does not match the " +
									"range: " + loc +
									" <> " + range.getLocNum() + " uid:" + k);
						}
					}
				}

				if (list.size() > 0) {
					int[] locs = new int[list.size()];
					int i = 0;
					for (int rangeno : list) {
						locs[i++] = rangeno;
					}
					// Cast to Long, as with bitSetfilter.get.
					bitSetfilter.clear((Long) k, locs);
					ApiLogger.info("andes bit will have cleared uid=" + k + " locs=" + Arrays.toString(locs));
				}
				return true;
			}
		};
		threadPoolExecutorBitsetFilter.submit(task);
		ApiLogger.info("andes clear bit filter task committed");
	}

	private void asyncClearCache(final String key) {
		// Fire-and-forget clear; the caller never learns whether it ran or failed.
		Callable<Boolean> task = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				andesCacheService.clear(key);
				return true;
			}
		};
		threadPoolExecutorCacheService.submit(task);
	}

	private void asyncSetCountCache(
			final Object k,
			final String sql,
			final Object[] params,
			final int rangeNo,
			final int len) {
		// Read-modify-write of the range's JSON map: the existing entry is loaded, this
		// statement's hash is set to len, and the whole map is written back, so counts for other
		// statements on the same range are kept.
		Callable<Boolean> task = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Map<Object, Object> map = getCountCacheMap(k, rangeNo);
				if (null == map) {
					map = new HashMap<Object, Object>();
				}
				String hashcode = String.valueOf(getCountKeyHashcode(sql, params));
				map.put(hashcode, len);
				String val = JsonUtil.mapToJson(map);
				andesCacheService.set(getCacheCountKey(k, rangeNo), val);
				return true;
			}
		};
		threadPoolExecutorCacheService.submit(task);
	}

	private void asynSetOffsetCache(
			final Object k,
			final int offset,
			final String offsetOptKeySeg,
			final List<IDValues> list) {
		// Stores the first row's id for this offset under offset_<k> and the field; list must be
		// non-empty, which listForData checks before calling.
		Callable<Boolean> task = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				andesCacheService.optimizeSet(OFFSET_CACHE_KEY_PREFIX + k,
						offsetOptKeySeg,
						offset,
						list.get(0).id);
				ApiLogger.info("andes offsetopt set key=" + k +
						" offsetOptKeySeg=" + offsetOptKeySeg +
						" offset=" + offset +
						" value=" + list.get(0).id);
				return true;
			}
		};
		threadPoolExecutorCacheService.submit(task);
	}

	// ------------------------------------------------------------------- multi-range count方法 start
	// ----------------------------------------------

	@Override
	public int count(String bizType, Object k, Filter filter) {
		// Sums per-range counts after narrowing ranges as listForData does, but the bit set is
		// applied after the id bounds and a missing bit set only schedules initialization. A
		// range's count comes from the cache when it holds this statement's hash and the range is
		// not current, else from a count query cached once it reaches 1000. Example: cached 1200
		// for an old range plus 35 counted in the current range gives 1235.
		long start = System.currentTimeMillis();
		int totalLen = 0;
		BizConfig bc = configFacade.getConfig(bizType);

		List<Range> allRanges = rangeService.getAllRanges(bizType, k);
		List<Range> filterByMaxRangeNoRanges = filterByMaxRangeNo(allRanges, filter);
		int[] locs = null;
		try {
			locs = bitSetfilter.get((Long) k);
			if (null == locs) {
				asyncInitBitFilter(bizType, allRanges, (Long) k);
			}
		} catch (Exception e) {
			ApiLogger.warn("andes get bitset exception ", e);
		}
		List<Range> rangesAfterIdFilter = filterByMinMaxId(filterByMaxRangeNoRanges, bc, (FilterImpl) filter);
		List<Range> ranges = null;
		if (locs != null) {
			ranges = filterByBitSet(rangesAfterIdFilter, locs);
		} else {
			ranges = rangesAfterIdFilter;
		}

		for (Range range : ranges) {
			// The statement is generated per range and hashed with its parameters to find that
			// range's cached count.
			SqlParam countSp = SqlUtil.genGetCountSql(configFacade.getConfig(bizType),
					range.getDbName(), range.getTableName(), bizType, k,
					filter);

			// 得到count cache，有就直接使用
			Map<Object, Object> map = getCountCacheMap(k, range.getLocNum());
			String hashcode = String.valueOf(getCountKeyHashcode(countSp.sql, countSp.params));
			Object obj = map.get(hashcode);
			// A cached count is used only for older ranges here, as in the offset counting path;
			// the current range keeps taking writes, so it is always counted directly.
			if (obj != null && range.getLocNum() != getCurrentRange(bizType, k).getLocNum()) {
				int len = Integer.valueOf(obj.toString());
				totalLen += len;
				ApiLogger.info("andes count, get from cache, "
						+ " uid=" + k
						+ " range=" + range.getLocNum()
						+ " len=" + len);
			} else {
				long starteach = System.currentTimeMillis();
				/*
				 * 去范围获得count值
				 */
				int loc = range.getLocNum();
				int len = getRangeCount(range.getJt(), countSp.sql, countSp.params);
				if (len >= COUNTSQL_CACHE_SIZE_THRESHOLD) {
					asyncSetCountCache(k, countSp.sql, countSp.params, loc, len);
				}
				ApiLogger.info("andes count, "
						+ " uid=" + k
						+ " range=" + loc
						+ " sql=" + countSp.sql
						+ " params=" + countSp.getParams()
						+ " cost=" + (System.currentTimeMillis() - starteach)
						+ " length="
						+ len);
				totalLen += len;
			}
		}

		ApiLogger.info("andes counts, cost=" + (System.currentTimeMillis() - start)
				+ " uid=" + k);
		return totalLen;
	}

	// ---------------------------------------------------------------------------- multi-range exists method
	// start
	// --------------------------------------------------------------
	@Override
	public boolean[] exists(String bizType, Object k, Filter... filters) {
		// Answers, for each filter, whether the key may have matching rows, using range narrowing
		// plus at most one existence query. Each filter is checked against its own copy of the
		// range list, and an entry stays false when no range survives. Unlike list, a missing bit
		// set is built synchronously before filtering.
		BizConfig bc = configFacade.getConfig(bizType);
		boolean[] rt = new boolean[filters.length];
		// 1.get all ranges for user
		List<Range> allRanges = Collections.unmodifiableList(rangeService.getAllRanges(bizType, k));

		// 2. get BitSet filter, if it is not exist, init it synchronously
		int[] locs = null;
		try {
			locs = bitSetfilter.get((Long) k);
		} catch (Exception e) {
			ApiLogger.warn("andes get bitset exception ", e);
		}
		if (null == locs) {
			initBitSetFilter(bizType, allRanges, (Long) k);
			try {
				locs = bitSetfilter.get((Long) k);
			} catch (Exception e) {
				ApiLogger.warn("andes get bitset exception ", e);
			}
		}
		int i = 0;
		int curRangeNo = getCurrentRange(bizType,k).getLocNum();
		for (Filter filter : filters) {
			List<Range> ranges = new ArrayList<Range>(allRanges);
			// 3. filter ranges by max range no
			ranges = filterByMaxRangeNo(ranges, filter);

			// 4. filter ranges by min/max id
			ranges = filterByMinMaxId(ranges, bc, (FilterImpl) filter);

			// 5. filter ranges by bit filter
			if (locs != null) {
				ranges = filterByBitSet(ranges, locs);
			}

			// No candidate range means false for this filter.
			if (ranges == null || ranges.size() <= 0) {
				i++;
				continue;
			}

			/* 6. only one range left: if it is the current or the previous range,
			   query it to confirm that data exists
			*/
			if (ranges.size() == 1) {
				Range range = ranges.get(0);
				boolean isExist = true;
				// Only the current and the previous range are probed; an older single range, or
				// any case with two or more ranges, is answered true from narrowing alone.
				if ((range.getLocNum() == curRangeNo) || (range.getLocNum() == curRangeNo - 1)) {
					isExist = isSingleRangeExist(k, bc, range);
				}
				if (!isExist) {
					i++;
					continue;
				}
			}
			rt[i] = true;
			i++;
		}
		ApiLogger.info("andes exists uid=" + k + " rt=" + Arrays.toString(rt));
		return rt;
	}

	private int getCountKeyHashcode(String sql, Object[] params) {
		// Count cache field: hash of the SQL, an underscore and the parameter list text, such as
		// the SQL followed by _[42, 7].
		int hashcode = sql.concat("_").concat(Arrays.toString(params)).hashCode();
		return hashcode;
	}

	@Override
	public void initKey(String bizType, Object k) {
		// Clears, in the background on the init pool, every bit before the current range, marking
		// all older ranges empty for this key. Example: current range 3 clears locations 0, 1 and
		// 2; with current range 0 the array is empty. The key must be a Long.
		Callable<Boolean> task = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				/*
				 * 清除所有当前range以前的bit
				 */
				int curRangeNo = getCurrentRange(bizType,k).getLocNum();
				int[] toClearLocs = new int[curRangeNo];
				for (int i = 0; i < curRangeNo; ++i) {
					toClearLocs[i] = i;
				}
				bitSetfilter.clear((Long) k, toClearLocs);
				ApiLogger.info("andes initKey uid=" + k + " locs=" + Arrays.toString(toClearLocs));
				return true;
			}
		};
		threadPoolExecutorBitsetFilterInit.submit(task);
	}
}
