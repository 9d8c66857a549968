package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.Interactionwrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Converts interactions and their action recommendations to and from protobuf. Action times are
 * kept in ms.
 */
public class InteractionPBUtil {

	public static byte[] toPB(Interaction interaction) {
		// A null interaction throws, because toPBObject reads its uid with no null guard.
		return toPBObject(interaction).toByteArray();
	}

	public static Interactionwrap.Interaction toPBObject(Interaction interaction) {
		Interactionwrap.Interaction.Builder b = Interactionwrap.Interaction.newBuilder();
		b.setUid(interaction.getUid());
		for (ActionRecomm action : interaction.getRecommList()) {
			// Null actions are dropped, so a round trip can return fewer actions than were
			// written.
			if (action != null) {
				b.addActionRecomm(toPBObject(action));
			}
		}
		return b.build();
	}

	/**
	 * Strings are set only when present, since protobuf setters reject null.
	 */
	public static Interactionwrap.ActionRecomm toPBObject(ActionRecomm action) {
		Interactionwrap.ActionRecomm.Builder b = Interactionwrap.ActionRecomm.newBuilder();
		b.setToUid(action.getTo_uid());
		if (action.getAction_time() != null) {
			// The Date is stored as ms since the epoch.
			b.setActionTime(action.getAction_time().getTime());
		}
		if (action.getAction_Type() != null) {
			b.setActionType(action.getAction_Type());
		}
		if (action.getLink() != null) {
			b.setLink(action.getLink());
		}
		return b.build();
	}

	/**
	 * Returns null for null input and for bytes that fail to parse; the failure is logged.
	 */
	public static Interaction parseFromPB(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			// Only InvalidProtocolBufferException is caught; anything thrown while converting the
			// parsed message propagates.
			return toObject(Interactionwrap.Interaction.parseFrom(bytes));
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
	}

	/**
	 * Returns null for null input and for bytes that fail to parse; the failure is logged.
	 */
	public static ActionRecomm parseAcionFromPB(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			return toObject(Interactionwrap.ActionRecomm.parseFrom(bytes));
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
	}

	public static Interaction toObject(Interactionwrap.Interaction pb) {
		if (pb == null) {
			return null;
		}
		Interaction interaction = new Interaction();
		interaction.setUid(pb.getUid());
		// Presized to the action count so the list never grows while filling.
		List<ActionRecomm> actions = new ArrayList<ActionRecomm>(pb.getActionRecommCount());
		for (Interactionwrap.ActionRecomm action : pb.getActionRecommList()) {
			actions.add(toObject(action));
		}
		interaction.setRecommList(actions);
		return interaction;
	}

	public static ActionRecomm toObject(Interactionwrap.ActionRecomm pb) {
		if (pb == null) {
			return null;
		}
		ActionRecomm action = new ActionRecomm();
		action.setTo_uid(pb.getToUid());
		// An unset action time reads back as 0, so a null time written by toPBObject comes back as
		// a Date at the epoch, not null.
		action.setAction_time(new Date(pb.getActionTime()));
		// Unset strings read back as "", so a null type or link written by toPBObject comes back
		// empty, not null.
		action.setAction_Type(pb.getActionType());
		action.setLink(pb.getLink());
		return action;
	}
}
