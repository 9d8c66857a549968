package cn.galvevio.dm.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.dm.processor.MCQMessageParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SysMsgDTO {

	private long msgid;
	private int sysmsg_type;
	private SysMsgPushType push_type;
	private long burn_time;
	private SignalScope signal_scope;
	private long owneruid;
	private long otheruid;
	private Map<Long, long[]> versionMap;

	public SysMsgDTO(long msgid, long owneruid, long otheruid,
			int sysmsg_type, SysMsgPushType push_type, long burn_time,
			SignalScope signal_scope) {
		super();
		this.msgid = msgid;
		this.sysmsg_type = sysmsg_type;
		this.push_type = push_type;
		this.burn_time = burn_time;
		this.signal_scope = signal_scope;
		this.owneruid = owneruid;
		this.otheruid = otheruid;
	}

	public void setVersionMap(Map<Long, long[]> versionMap) {
		this.versionMap = versionMap;
	}

	public long getOwneruid() {
		return owneruid;
	}

	public long getOtheruid() {
		return otheruid;
	}

	public SysMsgPushType getPush_type() {
		return push_type;
	}

	public JsonBuilder toJsonObj() {
		JsonBuilder info = new JsonBuilder();
		info.append("msgid", String.valueOf(msgid));
		info.append("owneruid", owneruid);
		info.append("otheruid", otheruid);
		info.append("sysmsg_type", sysmsg_type);
		info.append("push_type", push_type.get());
		info.append("signal_scope", signal_scope.get());
		info.append("burn_time", burn_time);
		info.append("time", System.currentTimeMillis());

		List<Long> pushUids = new ArrayList<Long>();
		switch (push_type) {
		case PUSH_BOTH:
			pushUids.add(owneruid);
			pushUids.add(otheruid);
			break;
		case PUSH_OWNER:
			pushUids.add(owneruid);
			break;
		case PUSH_OTHER:
			pushUids.add(otheruid);
			break;
		default:
			break;
		}
		List<JsonBuilder> push_info = MCQMessageParser.parsePushInfoToWesync(
				pushUids, versionMap);
		info.appendJsonArr("push_info", push_info);

		return info;
	}

}
