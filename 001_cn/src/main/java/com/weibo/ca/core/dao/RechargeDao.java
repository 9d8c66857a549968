package com.weibo.ca.core.dao;

import com.weibo.ca.core.bean.Recharge;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.tuple.Triple;

public interface RechargeDao {
	/**
	 * Returns the generated id of the inserted row.
	 */
	long  add(String tradeid,long source,long appkey,int type, String period, long value) throws SQLException;
	/**
	 * Each triple is (table suffix, period start, period end).
	 */
	List<Recharge> query(long appkey,List<Triple<String ,String ,String >> queryConditions) throws SQLException;
	/**
	 * Looks only in the month table derived from period.
	 */
	boolean isExistTradeid(String tradeid,String period) throws Exception;
	/**
	 * Removes the row with the id that add returned, from the month table derived from period.
	 */
	int delete(long id,String period);
	}
