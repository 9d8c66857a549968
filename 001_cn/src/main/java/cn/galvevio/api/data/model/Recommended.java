package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The users recommended to a user, each with the bridges (common friends and the like) that led
 * to the recommendation.
 */
public class Recommended implements Serializable {

	private static final long serialVersionUID = -2716372539281467704L;

	private long uid;

	/**
	 * Never null: setBridge turns null into an empty list, so toJson needs no check.
	 */
	private List<Bridge> bridge = new ArrayList<Bridge>();

	/**
	 * A recommended user (tid) with its score and its bridge infos.
	 */
	public static class Bridge implements Serializable {

		private static final long serialVersionUID = 3361928472019455125L;

		private long tid;

		private long score;

		/**
		 * Never null for the same reason; setBridgeInfo swaps null for an empty array.
		 */
		private BridgeInfo[] bridgeInfo = new BridgeInfo[0];

		public JsonBuilder toJson() {
			JsonBuilder builder = new JsonBuilder();
			builder.append("tid", tid);
			builder.append("score", score);
			List<JsonBuilder> infos = new ArrayList<JsonBuilder>(bridgeInfo.length);
			for (BridgeInfo info : bridgeInfo) {
				// Elements must be non-null; only a null array is replaced, not null entries.
				infos.add(info.toJson());
			}
			builder.appendJsonArr("bridge_info", infos);
			return builder.flip();
		}

		public long getTid() {
			return tid;
		}

		public void setTid(long tid) {
			this.tid = tid;
		}

		public long getScore() {
			return score;
		}

		public void setScore(long score) {
			this.score = score;
		}

		public BridgeInfo[] getBridgeInfo() {
			return bridgeInfo;
		}

		/**
		 * A null array is kept as an empty one.
		 */
		public void setBridgeInfo(BridgeInfo[] bridgeInfo) {
			this.bridgeInfo = bridgeInfo == null ? new BridgeInfo[0] : bridgeInfo;
		}
	}

	/**
	 * {"uid":..,"bridges":[..]}, the same shape as the empty result of the service.
	 */
	public String toJson() {
		JsonBuilder builder = new JsonBuilder();
		builder.append("uid", uid);
		List<JsonBuilder> bridges = new ArrayList<JsonBuilder>(bridge.size());
		for (Bridge b : bridge) {
			// Elements must be non-null here, while RecommendedPBUtil skips null bridges.
			bridges.add(b.toJson());
		}
		builder.appendJsonArr("bridges", bridges);
		// Bridge.toJson returns the builder for nesting; only the outer object becomes text.
		return builder.flip().toString();
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public List<Bridge> getBridge() {
		return bridge;
	}

	/**
	 * A null list is kept as an empty one.
	 */
	public void setBridge(List<Bridge> bridge) {
		this.bridge = bridge == null ? new ArrayList<Bridge>() : bridge;
	}
}
