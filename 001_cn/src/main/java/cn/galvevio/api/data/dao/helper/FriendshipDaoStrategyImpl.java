/*
 * Maps long ids onto a set of physical databases and tables, and rewrites SQL so it names the
 * right one. cope hashes an id into a table bucket, derives the database index from that bucket
 * and pairs it with the JdbcTemplate at that index. splitInPieces runs cope over a batch and
 * groups ids that share both indicators. replaceSQLBasedOnSplit turns a Channel from cope into a
 * concrete table name. All state is fixed in the constructor and only read afterwards.
 */
package cn.galvevio.api.data.dao.helper;

import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendshipDaoStrategyImpl implements DaoStrategy<Long, Channel> {

	/**
	 * Fixed wait in milliseconds, reported by spawnedPieceAwaitTime.
	 */
	private static final long SPAWNED_PIECE_AWAIT_MILLISECONDS = 500L;

	/**
	 * 用于对分库分表做转换  也可视为当前基线策略表名称
	 */
	private final String placeHolder;

	/**
	 * 逻辑数据库名称
	 */
	private final String dbName;
	
	/**
	 * 逻辑表名称
	 */
	private final String tableName;

	/**
	 * 分库分表集中配置
	 */
	private final DaoStrategyConfig config;
	/**
	 * 数据库连接池 必须保证顺序连续
	 */
	private final List<JdbcTemplate> channels;

	/**
	 * Null checks run before the blank-name checks, so a whitespace-only dbName fails with
	 * IllegalArgumentException. placeHolder is only null-checked, and the channels list is kept by
	 * reference.
	 */
	public FriendshipDaoStrategyImpl(String dbName, String tableName,
			String placeHolder, DaoStrategyConfig config,
			List<JdbcTemplate> channels) {
		if (null == dbName) {
			throw new NullPointerException("dbName must not be null");
		}
		if (null == tableName) {
			throw new NullPointerException("tableName must not be null");
		}
		if (null == placeHolder) {
			throw new NullPointerException("placeHolder must not be null");
		}
		if (null == config) {
			throw new NullPointerException("config must not be null");
		}
		if (null == channels) {
			throw new NullPointerException("channels must not be null");
		}
		if (dbName.trim().isEmpty()) {
			throw new IllegalArgumentException("dbName must not be empty");
		}
		if (tableName.trim().isEmpty()) {
			throw new IllegalArgumentException("tableName must not be empty");
		}
		if (channels.size() <= 0) {
			throw new IllegalArgumentException(
					"channels.size must be at least greater than or equal to 1");
		}
		this.dbName = dbName;
		this.tableName = tableName;
		this.placeHolder = placeHolder;
		this.config = config;
		this.channels = channels;
	}

	@Override
	public Channel cope(Long base) {
		if (null == base) {
			throw new NullPointerException("base must not be null");
		}
		long baseId = base.longValue();
		int hashIndicator = ApiUtil.getHash4split(baseId,
				config.getTableCount());
		// The table bucket comes from ApiUtil.getHash4split over tableCount, and the database
		// index is that bucket divided by tables per database, using integer division. With 128
		// tables and 16 databases, bucket 77 gives 77 / (128 / 16) = 77 / 8 = 9, so
		// channels.get(9) serves the id. An index at or past channels.size() makes get throw
		// IndexOutOfBoundsException.
		int splitIndicator = hashIndicator / (config.getTableCount() / config.getDbCount());
		Channel ch = new Channel(baseId, splitIndicator, hashIndicator,
				channels.get(splitIndicator));
		return ch;
	}

	public static void main(String[] args) {
		long baseId = 2043189235L;
		int hashIndicator = ApiUtil.getHash4split(baseId,128);
		int splitIndicator = hashIndicator / 8;
		System.out.println(hashIndicator);
		System.out.println(splitIndicator);
	}
	

	@Override
	public List<List<Long>> splitInPieces(Long[] bases) {
		if (null == bases) {
			throw new NullPointerException("bases must not be null");
		}
		if (bases.length <= 0) {
			// An empty input gets the shared immutable empty list, so callers must not add to it.
			return Collections.emptyList();
		}
		List<List<Long>> result = new ArrayList<List<Long>>();
		// Grouping is two levels deep, first by database index and then by table bucket. This
		// keeps each inner list to ids that cope routes to one database and one table, which
		// callers rely on to route a piece by its first id. Input order and duplicates are kept
		// within a list, but the order of the lists follows HashMap iteration. A null element
		// makes cope throw NullPointerException.
		Map<Integer, Map<Integer, List<Long>>> container = new HashMap<Integer, Map<Integer, List<Long>>>();
		for (Long base : bases) {
			Channel tunnel = this.cope(base);
			int splitIndicator = tunnel.splitIndicator;
			int hashIndicator = tunnel.hashIndicator;
			Map<Integer, List<Long>> value = container.get(splitIndicator);
			if (null != value) {
				List<Long> innerValue = value.get(hashIndicator);
				if (null != innerValue) {
					innerValue.add(base);
				} else {
					innerValue = new ArrayList<Long>();
					innerValue.add(base);
					value.put(hashIndicator, innerValue);
				}
			} else {
				value = new HashMap<Integer, List<Long>>();
				List<Long> innerValue = new ArrayList<Long>();
				innerValue.add(base);
				value.put(hashIndicator, innerValue);
				container.put(splitIndicator, value);
			}
		}
		for (Map.Entry<Integer, Map<Integer, List<Long>>> entry : container
				.entrySet()) {
			Map<Integer, List<Long>> value = entry.getValue();
			for (List<Long> innerValue : value.values()) {
				if (null != innerValue) {
					result.add(innerValue);
				}
			}
		}
		return result;
	}

	@Override
	public boolean split() {
		return this.config.isSplit();
	}

	@Override
	public long spawnedPieceAwaitTime() {
		return SPAWNED_PIECE_AWAIT_MILLISECONDS;
	}

	@Override
	public String replaceSQLBasedOnSplit(String origSql, Channel baseline) {
		String dbPrefix = null;
		String tblName = null;
		// If split is set, the name is tableName_hexHash, with dbName_hexSplit as prefix when both
		// prefix flags are set, or plain dbName when only prefixedDBName is. Unsplit gives
		// dbName.tableName or just tableName. differentiateSplit matters only when split and
		// prefixedDBName are both set.
		if (this.config.isSplit()) {
			if (this.config.isPrefixedDBName()) {
				if (this.config.isDifferentiateSplit()) {
					dbPrefix = dbName + "_" + baseline.getHexSplit();
				} else {
					dbPrefix = dbName;
				}

			}
			tblName = tableName + "_" + baseline.getHexHash();
		} else {
			if (this.config.isPrefixedDBName()) {
				dbPrefix = dbName;
			}
			tblName = tableName;
		}
		// String.replace swaps every literal occurrence of placeHolder. SQL without it comes back
		// unchanged.
		return null != dbPrefix ? origSql.replace(placeHolder, dbPrefix + "."
				+ tblName) : origSql.replace(placeHolder, tblName);
	}

	@Override
	public List<JdbcTemplate> channels() {
		return channels;
	}

}
