/*
 * Carries a string spr and a long rid between callers through getters and setters; rid starts at 0
 * and spr at null.
 */
package cn.galvevio.api.data.param;

/**
 * 包含点赞消息联动逻辑所需的一些参数
 *
 */
public class AttitudeLinkageContext {
	private String spr;
	private long rid;
	
	public String getSpr() {
		return spr;
	}
	public void setSpr(String spr) {
		this.spr = spr;
	}
	public long getRid() {
		return rid;
	}
	public void setRid(long rid) {
		this.rid = rid;
	}
	
	
}
