package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.json.Jsonable;

/**
 * A weight of the feed global control that applies from a time on. Like the other parts of the
 * strategy, toString is its JSON, since lists of them are written out through List.toString.
 */
public class TimeWeight implements Jsonable {

	private int time;

	private int weight;

	public TimeWeight(int time, int weight) {
		this.time = time;
		this.weight = weight;
	}

	@Override
	public String toJson() {
		final JsonBuilder json = new JsonBuilder();
		json.append("time", time);
		json.append("weight", weight);
		return json.flip().toString();
	}

	@Override
	public String toString() {
		// List.toString joins these with ", " inside brackets, which reads as a JSON array.
		return toJson();
	}
}
