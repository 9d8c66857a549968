/*
 * Reads and writes counters kept per id and integer type. Each operation gets a table channel from
 * the inherited tableContainer, passing a named statement and using the id as both routing keys,
 * then runs that channel's SQL on the channel's JdbcTemplate. The writes and the typed read skip
 * ids below 1, but the all-types read does not check the id.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.TypeCounterDao;
import cn.galvevio.api.data.dao.impl2.BaseDaoImpl;
import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class DefaultTypeCounterDaoImpl extends BaseDaoImpl implements TypeCounterDao {

	/**
	 * These are keys that name statements in the table container, not SQL text; executeUpdate and
	 * both reads pass them to getTableChannel.
	 */
	protected static final String GET_COUNTER= "GET_COUNTER";
	protected static final String GET_COUNTER_BY_TYPE= "GET_COUNTER_BY_TYPE";
	protected static final String INCR_COUNTER_BY_TYPE= "INCR_COUNTER_BY_TYPE";
	protected static final String DECR_COUNTER_BY_TYPE= "DECR_COUNTER_BY_TYPE";
	protected static final String SET_COUNTER_BY_TYPE= "SET_COUNTER_BY_TYPE";
	
	public void incrCounter(String dbItem, long id, int type){
		if(id < 1){
			ApiLogger.debug("illegal id, id=" + id);
			return;
		}
		
		executeUpdate(dbItem, id, INCR_COUNTER_BY_TYPE, new Object[]{id, type});
	}
	
	public void decrCounter(String dbItem, long id, int type){
		if(id < 1){
			ApiLogger.debug("illegal id, id=" + id);
			return;
		}
		executeUpdate(dbItem, id, DECR_COUNTER_BY_TYPE, new Object[]{id,type});
	}

	/**
	 * Shared write path: the channel chosen for sqlName and id supplies both the template and the
	 * SQL, so params must match that statement's placeholders in order.
	 */
	private void executeUpdate(String dbItem, long id, String sqlName, Object[] params) {
		TableChannel channel = tableContainer.getTableChannel(dbItem, sqlName, id, id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		template.update(sql, params);
	}

	@Override
	public void setCounter(String dbItem, long id, int type, int count) {
		if(id < 1){
			ApiLogger.debug("illegal id, id=" + id);
			return;
		}
		// count is bound twice, so the SET statement takes four placeholders: id, type, then the
		// count in each of the last two.
		executeUpdate(dbItem, id, SET_COUNTER_BY_TYPE,  new Object[]{id, type, count, count});
	}

	@Override
	public int getCounter(String dbItem, long id, int type) {
		if(id < 1){
			ApiLogger.debug("illegal id, id=" + id);
			return 0;
		}

		TableChannel channel = tableContainer.getTableChannel(dbItem, GET_COUNTER_BY_TYPE, id, id);
		JdbcTemplate template = channel.getJdbcTemplate();
		
		Object rt = template.query(channel.getSql(), new Object[]{id, type}, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				if(rs.next()){
					return rs.getInt(1);
				}
				return null;
			}
		});
		
		// An empty result makes the extractor return null, which becomes 0, so a missing row reads
		// as zero, just like an id below 1.
		return rt == null ? 0 : ((Integer)rt).intValue();
	}
	
	public Map<Integer,Integer> getCounter(String dbItem, long id) {
		TableChannel channel = tableContainer.getTableChannel(dbItem, GET_COUNTER, id, id);
		JdbcTemplate template = channel.getJdbcTemplate();
		final Map<Integer,Integer> result = new HashMap<Integer,Integer>();
		// The mapper returns null for each row and fills result as a side effect, dropping counts
		// of zero or less; a type repeated across rows keeps its last count.
		template.query(channel.getSql(), new Object[]{id}, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int type = rs.getInt(1);
				int count = rs.getInt(2);
				if(count > 0){
					result.put(type, count);
				}
				return null;
			}
		});
		return result;
	}
}
