/*
 * Stores per-user tags in tables split into TABLE_NUM shards named mtag_<n>, where n comes from
 * ApiUtil.getHash4split on the uid. Every call first maps the uid to its table and substitutes
 * that name for #table# in a SQL template. Reads then go through the reader template and writes
 * through the writer template, so both data-source setters must be called first. Read failures
 * surface as a RuntimeException, while writes log the failure and return false.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.MtagDao;
import cn.galvevio.api.data.model.Mtag;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class MtagDaoImpl  implements MtagDao{
	
	
	private final static int TABLE_NUM = 32;
	
	private final static String TABLE_MTAG = "mtag";

	/**
	 * Lists no column names, so the three values are bound in the table's own column order;
	 * inserTag passes tid, uid, name in that order.
	 */
	private  final static String INSERT_TAG  =  "insert into #table# values(?,?,?)";

	private  final static String DELETE_TAG  =  "delete from #table# where uid=? and id=?";

	private  final static String UPDATE_TAG  =  "update #table# set name=? where uid=? and id=?";

	private  final static String LOAD_TAG  =  "select uid,name,id from #table# where uid=?";


	
	private JdbcTemplate  dbReader;
	
	private JdbcTemplate  dbWriter;

	
	public  void setMtagReadDataSource(DataSource dataSource){
		dbReader = new JdbcTemplate(dataSource);
	}
	
	public  void setMtagWriteDataSource(DataSource dataSource){
		dbWriter = new JdbcTemplate(dataSource);
	}
	

	
	@Override
	public List<Mtag> loadTags(long uid) {
		String tableName = getTableName(uid);
		String sql  = LOAD_TAG.replace("#table#", tableName);
		Object[] parameters = {uid};
		// Any failure is logged, then reaches callers as a RuntimeException.
		try {
			List<Mtag> ret =  dbReader.query(sql, parameters,loadtagsRowMaper);
			return ret;
		} catch (Exception e) {
			ApiLogger.error("loadTags error:",e);
			throw new RuntimeException("loadTags error");
		}
	}
	
	@Override
	public Map<Long, List<Mtag>> loadMutiTags(Collection<Long> uids) {
		if(uids == null || uids.isEmpty()){
			return Collections.emptyMap();
		}
		Map<Long, List<Mtag>> ret = new HashMap<Long, List<Mtag>>();
		// Runs one query per uid, so a uid repeated in the collection is loaded again and
		// overwrites its entry; a failure for any uid aborts the whole call.
		for(long uid : uids){
			List<Mtag> value = this.loadTags(uid);
			ret.put(uid, value);
		}
		return ret;
	}
	
	@Override
	public boolean inserTag(long uid,int tid, String name) {
		String tableName = getTableName(uid);
		String sql  = INSERT_TAG.replace("#table#", tableName);
		Object[] parameters = {tid, uid, name};
		try {
			dbWriter.update(sql, parameters);
			return true;
		} catch (Exception e) {
			ApiLogger.error("inserTag error:",e);
			return false;
		}
	}
	
	@Override
	public boolean deleteTag(long uid, int tid) {
		String tableName = getTableName(uid);
		String sql  = DELETE_TAG.replace("#table#", tableName);
		Object[] parameters = { uid, tid};
		try {
			// Returns true even when no row matched, because the update count is ignored;
			// updateTag behaves the same way.
			dbWriter.update(sql, parameters);
			return true;
		} catch (Exception e) {
			ApiLogger.error("deleteTag error:",e);
			return false;
		}
	}
	
	@Override
	public boolean updateTag(long uid, int tid, String name) {
		String tableName = getTableName(uid);
		String sql  = UPDATE_TAG.replace("#table#", tableName);
		// name comes first because it fills the SET clause, ahead of the two WHERE values.
		Object[] parameters = {name,uid,tid };
		try {
			dbWriter.update(sql, parameters);
			return true;
		} catch (Exception e) {
			ApiLogger.error("updateTag error:",e);
			return false;
		}
	}

	
    
    public static Map<String,List<Long>> mapUids(Collection<Long> uids){
    	// Groups uids by their shard table, keeping input order within each group; for example, if
    	// 1 and 3 map to the same table, that table's list is [1, 3].
    	Map<String,List<Long>> ret = new HashMap<String, List<Long>>();
    	for(long uid : uids){
    		String tableName = getTableName(uid);
    		List<Long> ids = ret.get(tableName);
    		if(ids==null){
    			ids = new ArrayList<Long>();
    			ret.put(tableName, ids);
    		}
    		ids.add(uid);
    	}
    	return ret;
    }
	
	public static String getTableName(long uid){
		int id = ApiUtil.getHash4split(uid, TABLE_NUM);
		return TABLE_MTAG + "_" + id;
	}
	
	public static String buildIds(Collection<Long> uids){
		// Null or empty input yields " ()"; otherwise, for example, [1, 2, 3, 4] gives "(1,2,3,4)"
		// once the trailing comma is removed.
		if(uids==null || uids.isEmpty()){
			return " ()";
		}
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		for(long id : uids){
			sb.append(id);
			sb.append(',');
		}
		sb.deleteCharAt(sb.length()-1);
		sb.append(')');
		return sb.toString();
	}
	
	/**
	 * Shared, stateless mapper that builds one Mtag per row from the uid, id and name columns.
	 */
	private final static RowMapper loadtagsRowMaper = new RowMapper() {
		@Override
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			String name = rs.getString("name");
			int id = rs.getInt("id");
			long uid = rs.getLong("uid");
			Mtag mt = new Mtag(uid, id, name);
			return mt;
		}
	};



	/**
	 * Prints the shard names for uids 0 to 9, then demonstrates mapUids and buildIds on the uids 1
	 * to 4.
	 */
	public static void main(String[] args) {
		for(long i= 0;i<10;i++){
			
			System.out.println(getTableName(i));
		}
		System.out.println(mapUids(Arrays.asList(1l,2l,3l,4l)));
		System.out.println(buildIds(Arrays.asList(1l,2l,3l,4l)));
	}

	

}
