/*
 * Builds, once at init, a table of monthly id ranges for every hashed database of each business,
 * then answers which range an id, the current time or an id window falls in. init must run after
 * both setters and before any lookup, because lookups read rangesMap and fail on a bizType it does
 * not hold. getDbRanges picks a database's list by hashing the key, and findRange walks that list
 * in month order. getAllRanges and filterWithMinMaxId narrow the list for reads. Neighbouring
 * ranges share a boundary id, so the months cover the id space without gaps.
 */
package com.weibo.api.andes.cell.range;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.api.andes.config.BizConfig;
import com.weibo.api.andes.config.ConfigFacade;
import com.weibo.api.andes.mysql.jdbc.BizTemplates;
import com.weibo.api.andes.util.AndesConstant;
import com.weibo.api.andes.util.AndesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 区间(range)服务：库按key做hash拆分(库名 dbPrefix_库下标)，表按id按月拆分(表名 tableNamePrefix_yyyyMM)，
 * 月份从minRange到maxRange(yyyyMM)。一个key的全部数据在一个库里，每个月一个range，locNum为月份序号(从0起)。
 * 第一个range向前、最后一个range向后不设界，任何id都落在某个range里。
 */
public class RangeService {

	private static final String MONTH_FORMAT = "yyyyMM";

	private ConfigFacade configFacade;

	private BizTemplates bizTemplates;

	/**
	 * bizType -> 库下标 -> 按月份从旧到新的range
	 */
	private Map<String, Map<String, List<Range>>> rangesMap = new ConcurrentHashMap<String, Map<String, List<Range>>>();

	public void init() {
		for (String bizType : configFacade.getAllBizType()) {
			BizConfig bc = configFacade.getConfig(bizType);
			// Months are computed once per bizType and shared by all of its databases, so every
			// database of one business gets the same table names and locNum values.
			List<MonthRange> months = monthRanges(bc.getMinRange(), bc.getMaxRange());
			Map<String, List<Range>> dbMap = new HashMap<String, List<Range>>();
			for (int db = 0; db < bc.getDbCount(); db++) {
				JdbcTemplate jt = bizTemplates.getJdbcTemplateByDb(bizType, db);
				String dbName = bc.getDbPrefix() + "_" + db;
				List<Range> ranges = new ArrayList<Range>(months.size());
				SimpleDateFormat format = new SimpleDateFormat(MONTH_FORMAT);
				for (int i = 0; i < months.size(); i++) {
					MonthRange month = months.get(i);
					// The table suffix comes from the month's own start id turned back into a
					// date, so the name matches the month even where the first range's lower bound
					// is widened to 0.
					String suffix = format.format(UuidHelper.getDateFromId((Long) month.minId));
					// Widening the first lower bound to 0 and the last upper bound to
					// Long.MAX_VALUE puts ids from before minRange or after maxRange into the edge
					// tables instead of into no range.
					Range range = new Range(i == 0 ? Long.valueOf(0) : month.minId,
							i == months.size() - 1 ? Long.valueOf(Long.MAX_VALUE) : month.maxId, jt, dbName,
							bc.getTableNamePrefix() + "_" + suffix);
					range.setLocNum(i);
					ranges.add(range);
				}
				dbMap.put(String.valueOf(db), ranges);
			}
			rangesMap.put(bizType, dbMap);
			ApiLogger.info("andes ranges of " + bizType + ": " + bc.getDbCount() + " dbs, " + months.size() + " months");
		}
	}

	/**
	 * 从minRange到maxRange每月一个区间，minId为该月第一秒的id，maxId为下月第一秒的id
	 */
	private static List<MonthRange> monthRanges(String minRange, String maxRange) {
		SimpleDateFormat format = new SimpleDateFormat(MONTH_FORMAT);
		List<MonthRange> months = new ArrayList<MonthRange>();
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(minRange.trim()));
			Date last = format.parse(maxRange.trim());
			// maxRange is included: equal minRange and maxRange give one month, and a maxRange two
			// months later gives three. A maxRange before minRange gives an empty list.
			while (!c.getTime().after(last)) {
				long minId = AndesUtil.genMonthStartMid(c.getTime());
				// The calendar moves on before the upper bound is computed, so each maxId is the
				// next month's start and equals the next entry's minId.
				c.add(Calendar.MONTH, 1);
				months.add(new MonthRange(minId, AndesUtil.genMonthStartMid(c.getTime())));
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException("andes range must be " + MONTH_FORMAT + ": " + minRange + "," + maxRange, e);
		}
		return months;
	}

	private List<Range> getDbRanges(String bizType, Object dbKey) {
		BizConfig bc = configFacade.getConfig(bizType);
		if (!AndesConstant.SHARDING_HASH.equals(bc.getDbSplitStrategy())) {
			throw new IllegalArgumentException("andes db split strategy not supported: " + bc.getDbSplitStrategy());
		}
		// dbKey must be a Number; any other type fails here with ClassCastException.
		int db = ApiUtil.getHash4split(((Number) dbKey).longValue(), bc.getDbCount());
		return rangesMap.get(bizType).get(String.valueOf(db));
	}

	/**
	 * 写入用：dbKey定库，tableKey(id)定月份
	 */
	public Range getRange(String bizType, Object dbKey, Object tableKey) {
		return findRange(getDbRanges(bizType, dbKey), ((Number) tableKey).longValue());
	}

	/**
	 * 当前时间所在的range
	 */
	public Range getCurrentRange(String bizType, Object k) {
		return findRange(getDbRanges(bizType, k), UuidHelper.getIdByDate(new Date()));
	}

	/**
	 * key所在库从第一个到当前range(含)的range，按从旧到新排列，下标即locNum
	 */
	public List<Range> getAllRanges(String bizType, Object k) {
		List<Range> ranges = getDbRanges(bizType, k);
		Range current = findRange(ranges, UuidHelper.getIdByDate(new Date()));
		// The sublist is copied, so callers can change the returned list without touching the
		// shared ranges. Ranges after the current month are left out.
		return new ArrayList<Range>(ranges.subList(0, current.getLocNum() + 1));
	}

	/**
	 * 留下与[geId, ltId)相交的range，null为不限
	 */
	public List<Range> filterWithMinMaxId(List<Range> ranges, Object geId, Object ltId) {
		List<Range> rt = new ArrayList<Range>(ranges.size());
		for (Range range : ranges) {
			// A range [100, 200) is dropped when geId is 200, since its maxId is not above it, and
			// dropped when ltId is 100, since its minId is not below it.
			if (geId != null && ((Number) range.getMaxId()).longValue() <= ((Number) geId).longValue()) {
				continue;
			}
			if (ltId != null && ((Number) range.getMinId()).longValue() >= ((Number) ltId).longValue()) {
				continue;
			}
			rt.add(range);
		}
		return rt;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, Map<String, List<Range>>> getRangesMap() {
		return rangesMap;
	}

	private static Range findRange(List<Range> ranges, long id) {
		for (Range range : ranges) {
			// Returns the first range whose upper bound is above id. Because the last bound is
			// Long.MAX_VALUE, the fallback after the loop is reached only for id equal to
			// Long.MAX_VALUE.
			if (id < ((Number) range.getMaxId()).longValue()) {
				return range;
			}
		}
		return ranges.get(ranges.size() - 1);
	}

	public void setConfigFacade(ConfigFacade configFacade) {
		this.configFacade = configFacade;
	}

	public void setBizTemplates(BizTemplates bizTemplates) {
		this.bizTemplates = bizTemplates;
	}
}
