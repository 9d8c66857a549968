/*
 * Bridge data (type, number, score and the bri_fri list of longs) rendered to JSON; BridgePBUtil
 * converts it to and from protobuf.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;
import java.util.List;

public class BridgeInfo implements Serializable{
	private static final long serialVersionUID = -8615805074999612694L;
	 
	/**
	 * -1 means the type was never set, and toJson writes no fields in that state.
	 */
	private int bri_type = -1;
	private int bri_num ;
	private long bri_score;
	
	private List<Long> bri_fri ;
	
	public List<Long> getBri_fri() {
		return bri_fri;
	}
	public void setBri_fri(List<Long> bri_fri) {
		this.bri_fri = bri_fri;
	}
	
	public int getBri_type() {
		return bri_type;
	}
	public void setBri_type(int bri_type) {
		this.bri_type = bri_type;
	}
	public int getBri_num() {
		return bri_num;
	}
	public void setBri_num(int bri_num) {
		this.bri_num = bri_num;
	}
	public long getBri_score() {
		return bri_score;
	}
	public void setBri_score(long bri_score) {
		this.bri_score = bri_score;
	}
	
	public JsonBuilder toJson(){
		JsonBuilder builder = new JsonBuilder();
		// All four fields are written only when bri_type has been set; with the default -1 the
		// builder is flipped empty.
		if(bri_type != -1) {
			builder.append("bri_type", bri_type);
			builder.append("bri_num", bri_num);
			builder.append("bri_score", bri_score);
			builder.appendLongList("bri_fri", bri_fri);
		}
		return builder.flip();
	}
}
