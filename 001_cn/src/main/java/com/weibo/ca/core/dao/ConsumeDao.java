/*
 * Writes consumption records with the amount left, and reads an appkey's records between two
 * periods.
 */
package com.weibo.ca.core.dao;

import com.weibo.ca.core.bean.Consume;

import java.sql.SQLException;
import java.util.List;

public interface ConsumeDao {
	void add(long appkey,long value,long resLeft,int type,String recordPeriod);
	List<Consume> query(long appkey,String  beginPeriod,String endPeriod) throws SQLException;
	}
