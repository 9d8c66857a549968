package cn.galvevio.api.data.dao.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * 主从分离的 JdbcTemplate：dataSource 为主库，dataSourceSlaves 为从库。
 * <p>
 * 查询（query/queryForXxx）随机取一个从库，没有从库时走主库；update/batchUpdate/execute 走主库。
 * 从库取不到连接时本次查询改走主库，并交给 InvalidDBCheck 记录（开关打开时该从库暂时不再被选中）。
 * 调用方也可以自己选：getDataSource(isWrite)、execute(sql, action, isWrite)。
 */
public class JdbcTemplate extends org.springframework.jdbc.core.JdbcTemplate {

	/**
	 * Replaced as a whole, never changed in place, so pickSlave can read it without a lock.
	 */
	private List<DataSource> dataSourceSlaves = Collections.emptyList();

	/**
	 * The slave the next connection of this thread comes from. Set only while a read runs, and
	 * cleared by the first getDataSource() call, which is the one that opens the connection, so
	 * statements nested in a row callback go to the master.
	 */
	private final ThreadLocal<DataSource> readDataSource = new ThreadLocal<DataSource>();

	public JdbcTemplate() {
	}

	public void setDataSourceSlaves(List<DataSource> dataSourceSlaves) {
		if (dataSourceSlaves == null) {
			this.dataSourceSlaves = Collections.emptyList();
		} else {
			// Copied, so later changes to the caller's list do not change the rotation.
			this.dataSourceSlaves = Collections.unmodifiableList(new ArrayList<DataSource>(dataSourceSlaves));
		}
	}

	/**
	 * @param isWrite true 返回主库；false 返回一个可用的从库，没有可用从库时返回主库
	 */
	public DataSource getDataSource(boolean isWrite) {
		if (!isWrite) {
			DataSource slave = pickSlave();
			if (slave != null) {
				return slave;
			}
		}
		return super.getDataSource();
	}

	/**
	 * The master, except for the connection of a running read (see readDataSource).
	 */
	@Override
	public DataSource getDataSource() {
		DataSource slave = readDataSource.get();
		if (slave != null) {
			// Cleared before returning, so only the first connection of the read goes to the slave
			// and nested statements get the master.
			readDataSource.remove();
			return slave;
		}
		return super.getDataSource();
	}

	public <T> T execute(final String sql, final PreparedStatementCallback<T> action, boolean isWrite) throws DataAccessException {
		if (isWrite) {
			return super.execute(sql, action);
		}
		// super.execute opens its connection through getDataSource(), which picks up the slave
		// that read() set.
		return read(() -> JdbcTemplate.super.execute(sql, action));
	}

	/**
	 * Every query with parameters ends here.
	 */
	@Override
	public <T> T query(final PreparedStatementCreator psc, final PreparedStatementSetter pss, final ResultSetExtractor<T> rse)
			throws DataAccessException {
		return read(() -> JdbcTemplate.super.query(psc, pss, rse));
	}

	/**
	 * Every query without parameters ends here.
	 */
	@Override
	public <T> T query(final String sql, final ResultSetExtractor<T> rse) throws DataAccessException {
		return read(() -> JdbcTemplate.super.query(sql, rse));
	}

	/**
	 * A NULL column value gives 0 rather than an exception.
	 */
	public int queryForInt(String sql) throws DataAccessException {
		Number number = queryForObject(sql, Integer.class);
		return number != null ? number.intValue() : 0;
	}

	public int queryForInt(String sql, Object... args) throws DataAccessException {
		Number number = queryForObject(sql, args, Integer.class);
		return number != null ? number.intValue() : 0;
	}

	public int queryForInt(String sql, Object[] args, int[] argTypes) throws DataAccessException {
		Number number = queryForObject(sql, args, argTypes, Integer.class);
		return number != null ? number.intValue() : 0;
	}

	public long queryForLong(String sql) throws DataAccessException {
		Number number = queryForObject(sql, Long.class);
		return number != null ? number.longValue() : 0L;
	}

	public long queryForLong(String sql, Object... args) throws DataAccessException {
		Number number = queryForObject(sql, args, Long.class);
		return number != null ? number.longValue() : 0L;
	}

	public long queryForLong(String sql, Object[] args, int[] argTypes) throws DataAccessException {
		Number number = queryForObject(sql, args, argTypes, Long.class);
		return number != null ? number.longValue() : 0L;
	}

	private interface Read<T> {
		T run() throws DataAccessException;
	}

	/**
	 * Runs the read on a slave. A slave that gives no connection is reported to InvalidDBCheck and
	 * the read runs again on the master; nothing has been read at that point.
	 */
	private <T> T read(Read<T> read) {
		DataSource slave = pickSlave();
		if (slave == null) {
			return read.run();
		}
		// Set just before run: the first getDataSource() inside run takes it and clears it.
		readDataSource.set(slave);
		try {
			return read.run();
		} catch (CannotGetJdbcConnectionException e) {
			// This exception comes from opening the connection, so the retry cannot repeat a
			// statement that already ran.
			InvalidDBCheck.markInvalid(slave);
			ApiLogger.warn("JdbcTemplate: no connection from slave, read from master, slave=" + slave, e);
			// Cleared so that the retry's getDataSource() returns the master.
			readDataSource.remove();
			return read.run();
		} finally {
			// Also clears it when run fails before asking for a connection, so the slave cannot
			// reach the next statement of this thread.
			readDataSource.remove();
		}
	}

	/**
	 * A random slave that InvalidDBCheck does not hold as failed; null when there is none.
	 */
	private DataSource pickSlave() {
		List<DataSource> slaves = this.dataSourceSlaves;
		int size = slaves.size();
		if (size == 0) {
			return null;
		}
		// A random start and a walk around the list spread reads and skip held-out slaves; with
		// size 3 and start 2, slaves 2, 0, 1 are checked.
		int start = size == 1 ? 0 : ThreadLocalRandom.current().nextInt(size);
		for (int i = 0; i < size; i++) {
			DataSource slave = slaves.get((start + i) % size);
			if (!InvalidDBCheck.isInvalid(slave)) {
				return slave;
			}
		}
		// Every slave is held out, so the caller falls back to the master.
		return null;
	}
}
