package com.weibo.ca.core.bean;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 一条充值（或扣费，value为负）记录，对应recharge_YYYYMM表的一行；value以十分之一为单位
 */
public class Recharge {
	private long id;
	private String tradeid;
	private long source;
	private long appkey;
	private RechargeType type;
	private String period;
	private long value;

	public void fill(ResultSet rs) throws SQLException {
		this.id = rs.getLong("id");
		this.tradeid = rs.getString("tradeid");
		this.source = rs.getLong("source");
		this.appkey = rs.getLong("appkey");
		this.type = RechargeType.getByType(rs.getInt("type"));
		this.period = rs.getString("period");
		this.value = rs.getLong("value");
	}

	public long getId() {
		return id;
	}

	public String getTradeid() {
		return tradeid;
	}

	public long getSource() {
		return source;
	}

	public long getAppkey() {
		return appkey;
	}

	public RechargeType getType() {
		return type;
	}

	public String getPeriod() {
		return period;
	}

	public long getValue() {
		return value;
	}
}
