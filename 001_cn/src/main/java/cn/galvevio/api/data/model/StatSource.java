/*
 * Holds usage statistics for one source: how many times it was used and how many users it had over
 * all time and over the last day, week and month, plus a neweuser count, all exposed through plain
 * getters and setters. toString renders the values as a brace-delimited key:value list.
 */
package cn.galvevio.api.data.model;

public class StatSource {
	int id;
	String source;
	/**
	 * Kept as raw text; nothing in this class parses or validates it.
	 */
	String updatetime;
	
	/**
	 * All counters start at zero, so a freshly constructed instance reports zero usage until its
	 * setters are called.
	 */
	int totaltimes = 0;
	int daytimes = 0;
	int weektimes = 0;
	int monthtimes = 0;
	
	int totaluser = 0;
	int dayuser = 0;
	int weekuser = 0;
	int monthuser = 0;
	int neweuser = 0;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		
		sb.append("source:").append(source);
		
		sb.append(",updatetime:").append(updatetime);
		sb.append(",totaltimes:").append(totaltimes);
		sb.append(",daytimes:").append(daytimes);
		sb.append(",weektimes:").append(weektimes);
		sb.append(",monthtimes:").append(monthtimes);
		sb.append(",totaluser:").append(totaluser);
		sb.append(",dayuser:").append(dayuser);
		sb.append(",weekuser:").append(weekuser);
		sb.append(",monthuser:").append(monthuser);
		sb.append(",neweuser:").append(neweuser);
		
		sb.append("}");
		return sb.toString();
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public int getTotaltimes() {
		return totaltimes;
	}
	public void setTotaltimes(int totaltimes) {
		this.totaltimes = totaltimes;
	}
	public int getDaytimes() {
		return daytimes;
	}
	public void setDaytimes(int daytimes) {
		this.daytimes = daytimes;
	}
	public int getWeektimes() {
		return weektimes;
	}
	public void setWeektimes(int weektimes) {
		this.weektimes = weektimes;
	}
	public int getMonthtimes() {
		return monthtimes;
	}
	public void setMonthtimes(int monthtimes) {
		this.monthtimes = monthtimes;
	}
	public int getTotaluser() {
		return totaluser;
	}
	public void setTotaluser(int totaluser) {
		this.totaluser = totaluser;
	}
	public int getDayuser() {
		return dayuser;
	}
	public void setDayuser(int dayuser) {
		this.dayuser = dayuser;
	}
	public int getWeekuser() {
		return weekuser;
	}
	public void setWeekuser(int weekuser) {
		this.weekuser = weekuser;
	}
	public int getMonthuser() {
		return monthuser;
	}
	public void setMonthuser(int monthuser) {
		this.monthuser = monthuser;
	}
	public int getNeweuser() {
		return neweuser;
	}
	public void setNeweuser(int neweuser) {
		this.neweuser = neweuser;
	}
	
	

}
