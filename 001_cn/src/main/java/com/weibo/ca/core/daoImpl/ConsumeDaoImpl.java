/*
 * Stores consumption records in monthly tables named consume_ plus a year-month derived from the
 * record period. add picks the table, substitutes it into the INSERT template and binds six values
 * through the injected JdbcTemplate. setJdbcTemplate must be called before add.
 */
package com.weibo.ca.core.daoImpl;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.ca.core.bean.Consume;
import com.weibo.ca.core.dao.ConsumeDao;
import com.weibo.ca.core.util.Util;

import java.util.Date;
import java.util.List;

public class ConsumeDaoImpl implements ConsumeDao {
	private JdbcTemplate jdbcTemplate;
	
	private String tableNamePrefix="consume_";
	private String INSERT="insert into  TABLE(appkey,value,resleft,type,recordPeriod,addTime) values(?,?,?,?,?,?)";
	private String QUERY_CONSUME_RECORD_BY_APPKEY_AND_PERIOD="SELECT * FROM TABLE WHERE appkey=?";
	private String QUERY_TOTAL_CONSUME_VALUE="SELECT SUM(value) FROM TABLE WHERE appkey=? and period=?";
	
	@Override
	public void add(long appkey, long value, long resLeft, int type, String recordPeriod) {
		// Order follows the column list in INSERT; addTime is the time of the call.
		Object []values={appkey,value,resLeft,type,recordPeriod,new Date()};
		String tableName = getTableName(recordPeriod);
		// Only the first TABLE placeholder is replaced, and the INSERT text holds just one.
		String sql = INSERT.replaceFirst("TABLE", tableName);
		
		jdbcTemplate.update(sql, values);
	}

	@Override
	public List<Consume> query(long appkey, String  beginPeriod,String endPeriod) {
		return null;
	}
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	// the table is chosen by the year and month of the part before the first '-'
	private String getTableName(String recordPeriod) {

		String date=recordPeriod.split("-")[0];
		return tableNamePrefix+Util.getYearMonth(date);
	}
}
