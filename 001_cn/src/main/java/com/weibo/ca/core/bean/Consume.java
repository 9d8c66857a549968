/*
 * Holds one consumption record for an appkey. fill copies a result-set row into the fields.
 * toArray and getInsertColNames give insert values and the matching column list. The insert path
 * writes the current time and leaves out id and resleft. getRecordPeriod/getPeriod and
 * getAddTime/getAddtime read the same fields.
 */
package com.weibo.ca.core.bean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Consume {
	private long id;
	private long appkey;
	private long value;
	private long resleft;
	private int type;
	private String period;
	private Date addtime;
	
	/**
	 * Eight declared fields (this static one included) minus three gives 5, matching the five values
	 * from toArray and the five columns in getInsertColNames.
	 */
	private static final int size=Consume.class.getDeclaredFields().length-3;

	
	/**
	 * Order matches getInsertColNames; the last value is the time of this call, not the addtime
	 * field.
	 */
	public Object[] toArray(){
		return new Object[]{appkey,value,type,period,new Date()};
	}
	
	public static String getInsertColNames(){
		return "(appkey,value,type,recordPeriod,addTime)";
	}
	/**
	 * Columns are read by name, so the row must carry id, appkey, value, type, recordPeriod and
	 * addTime; resleft is not touched.
	 */
	public void fill(ResultSet rs) throws SQLException{
		this.id=rs.getLong("id");
		this.appkey=rs.getLong("appkey");
		this.value=rs.getInt("value");
		this.type=rs.getInt("type");
		this.period=rs.getString("recordPeriod");
		this.addtime=rs.getDate("addTime");
	}
	
	public static int size() {
		return size;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getAppkey() {
		return appkey;
	}
	public void setAppkey(long appkey) {
		this.appkey = appkey;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getRecordPeriod() {
		return period;
	}
	public void setRecordPeriod(String recordPeriod) {
		this.period = recordPeriod;
	}
	public Date getAddTime() {
		return addtime;
	}
	public void setAddTime(Date addTime) {
		this.addtime = addTime;
	}

	public long getResleft() {
		return resleft;
	}

	public void setResleft(long resleft) {
		this.resleft = resleft;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public Date getAddtime() {
		return addtime;
	}

	public void setAddtime(Date addtime) {
		this.addtime = addtime;
	}
	
	
}
