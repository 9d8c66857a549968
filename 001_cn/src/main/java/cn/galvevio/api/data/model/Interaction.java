package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The interaction recommendations of a user: recent actions toward other users, newest first as
 * the store returns them.
 */
public class Interaction implements Serializable {

	private static final long serialVersionUID = 6046611850474549125L;

	private long uid;

	/**
	 * Starts empty and setRecommList keeps it non-null, so toJson and the protobuf conversion can
	 * loop over it without a null check.
	 */
	private List<ActionRecomm> recommList = new ArrayList<ActionRecomm>();

	/**
	 * {"uid":..,"interaction":[..]}, the same shape as the empty result of the service.
	 */
	public String toJson() {
		JsonBuilder builder = new JsonBuilder();
		builder.append("uid", uid);
		// Presized to the action count so the list never grows while filling.
		List<JsonBuilder> actions = new ArrayList<JsonBuilder>(recommList.size());
		for (ActionRecomm action : recommList) {
			// A null entry throws here, while InteractionPBUtil skips null entries.
			actions.add(action.toJson());
		}
		builder.appendJsonArr("interaction", actions);
		return builder.flip().toString();
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public List<ActionRecomm> getRecommList() {
		return recommList;
	}

	/**
	 * A null list is kept as an empty one.
	 */
	public void setRecommList(List<ActionRecomm> recommList) {
		this.recommList = recommList == null ? new ArrayList<ActionRecomm>() : recommList;
	}
}
