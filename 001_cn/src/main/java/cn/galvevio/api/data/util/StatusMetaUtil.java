/*
 * Builds protobuf StatusMeta messages from a Status or from raw fields, and rewrites status ids as
 * mids through a map of metas. rtid and extflag are set only when positive, so zero or negative
 * values leave those fields unset.
 */
package cn.galvevio.api.data.util;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.MetaItemValue.MetaItem.StatusMeta;

import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.util.CollectionUtils;

public class StatusMetaUtil {

	public static StatusMeta buildStatusMeta(Status status) {
		return buildStatusMeta(status.id, status.flag, status.getRtId(), 0);
	}

	/**
	 * Copies the given meta and overwrites its mid and flag, while an existing rtid is kept when
	 * the status has none. A flag of 0 is only logged, and the meta is still built.
	 */
	public static StatusMeta appendStatusToStatusMeta(Status status, StatusMeta meta) {
		StatusMeta.Builder builder = meta.toBuilder();
		builder.setMid(status.id);
		builder.setFlag(status.flag);
		if (status.getRtId() > 0) {
			builder.setRtid(status.getRtId());
		}
		if (status.flag == 0) {
			ApiLogger.warn("The flag of status is 0, which id is " + status.mid);
		}
		return builder.build();
	}

	public static StatusMeta buildStatusMeta(long mid, long flag, long rtId, long extFlag) {
		StatusMeta.Builder metaBuilder = StatusMeta.newBuilder();
		metaBuilder.setMid(mid);
		metaBuilder.setFlag(flag);
		if (rtId > 0) {
			metaBuilder.setRtid(rtId);
		}
		if (extFlag > 0) {
			metaBuilder.setExtflag(extFlag);
		}
		return metaBuilder.build();
	}

	/**
	 * Builds the status meta of the given status with an extension flag.
	 */
	public static StatusMeta buildStatusMeta(Status status, long extFlag) {
		return buildStatusMeta(status.id, status.flag, status.getRtId(), extFlag);
	}

	/**
	 * convert sids to mids in place, not rollback when exception(batch operation)
	 */
	public static long[] getMids(long[] ids, Map<Long, StatusMeta> statusMetaMap) {
		if (ArrayUtils.isEmpty(ids) || CollectionUtils.isEmpty(statusMetaMap)) {
			return ids;
		}
		for (int i = 0; i < ids.length; i++) {
			ids[i] = statusMetaMap.get(ids[i]).getMid();
		}
		return ids;
	}
}
