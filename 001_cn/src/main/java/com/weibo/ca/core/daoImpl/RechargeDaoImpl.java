/*
 * Stores recharge records in monthly tables named recharge_ plus Util.getYearMonth(period),
 * inserted into each SQL template with replaceFirst. add returns the generated id, which delete
 * takes with the same period to find the table again. isExistTradeid checks one month's table,
 * while query unions selects over caller-named tables. setJdbcTemplate must run first.
 */
package com.weibo.ca.core.daoImpl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.ca.core.bean.Recharge;
import com.weibo.ca.core.dao.RechargeDao;
import com.weibo.ca.core.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class RechargeDaoImpl implements RechargeDao{
	private JdbcTemplate jdbcTemplate;
	
	private String TABLE_PERFIX="recharge_";
	private String ADD_RECHARGE_RECORD="INSERT INTO  TABLE (tradeid,source,appkey,type,period,value,addTime) VALUES (?,?,?,?,?,?,?)";
	private String QUERY_RECHARGE_RECORD_BY_APPKEY_AND_PERIOD ="SELECT * FROM TABLE WHERE appkey=? and period between ? and ?";
	private String QUERY_TRADEID_IS_EXIST="SELECT * FROM TABLE WHERE tradeid=?";
	private String DELETE_RECHARGE_RECORD="DELETE FROM TABLE WHERE id=?";
			
	@Override
	public long add(String tradeid,long source,long appkey, int type, String period, long value) throws SQLException {
		// Order matches the column list of ADD_RECHARGE_RECORD; addTime is the time of the call.
		Object[] values={tradeid,source,appkey,type,period,value,new Date()};
		String sql = ADD_RECHARGE_RECORD.replaceFirst("TABLE",TABLE_PERFIX+Util.getYearMonth(period));
		ApiLogger.info("sql: "+sql+", values: "+Arrays.toString(values));
		KeyHolder keyHolder = new GeneratedKeyHolder();
		jdbcTemplate.update(new PreparedStatementCreator(){
            @Override
            public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
            	// RETURN_GENERATED_KEYS asks the driver for the new id, which ends up in
            	// keyHolder; parameters are 1-based, so values[0] binds to index 1.
            	PreparedStatement ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
                for(int i=0;i<values.length;i++){
                    ps.setObject(i+1, values[i]);
                }
                return ps;
            }
        },keyHolder);
        
		// The id returned here is the one delete expects.
		return keyHolder.getKey().longValue();
	}

	@Override
	public List<Recharge> query(long appkey,List<Triple<String ,String ,String >> queryConditions) throws SQLException {
		List<String> subSql=new ArrayList<>();
		for(Triple<String ,String ,String> queryCondition:queryConditions) {
			// Each triple's left part is used as-is as the table suffix and is not passed through
			// getYearMonth.
			subSql.add(QUERY_RECHARGE_RECORD_BY_APPKEY_AND_PERIOD.replaceFirst("TABLE", TABLE_PERFIX+queryCondition.getLeft()));
		}
		
		// Two triples give two selects joined by UNION ALL, so rows are not deduplicated; an empty
		// list joins to an empty string.
		String sql=StringUtils.join(subSql, " UNION ALL ");
		List<Object> params=new ArrayList<>(queryConditions.size()*3);
		// Parameters follow the placeholders: appkey, begin and end for each triple, so two
		// triples bind six values; between includes both ends.
		for(Triple<String ,String ,String> queryCondition:queryConditions) {
			params.add(appkey);
			params.add(queryCondition.getMiddle());
			params.add(queryCondition.getRight());
		}
		return jdbcTemplate.query(sql, params.toArray(), new RowMapper<Recharge>(){
			@Override
			public Recharge mapRow(ResultSet rs, int rowNum) throws SQLException {
				Recharge recharge=new Recharge();
				recharge.fill(rs);
				return recharge;
			}
		});
	}
	@Override
	public boolean isExistTradeid(String tradeid,String period) throws Exception {
		boolean exist=true;
		String sql = QUERY_TRADEID_IS_EXIST.replaceFirst("TABLE", TABLE_PERFIX+Util.getYearMonth(period));
		List<String> result=jdbcTemplate.query(sql, new Object[] {tradeid},new RowMapper<String>(){
			@Override
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Only whether any row comes back matters; the value column is read just to give
				// each row a result.
				return rs.getString("value");
			}
		});
		if(result==null || result.isEmpty())
			exist=false;
		return exist;
	}

	@Override
	public int delete(long id,String period) {
		String sql = DELETE_RECHARGE_RECORD.replaceFirst("TABLE", TABLE_PERFIX+Util.getYearMonth(period));
		return jdbcTemplate.update(sql, new Object[] {id});
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

}
