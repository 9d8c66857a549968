/*
 * Hands out new state versions for message boxes and records them per uid through
 * MsgStateVersionRedisStorage, all gated by MSG_STATE_VERSION_UPDATE_SWITCH. Both
 * notifyStateChanged forms take one version from generateNewVersion and pass it to the storage,
 * and getCurrentStateVersion reads the stored value. With the switch off nothing is written: the
 * notify methods return null and getCurrentStateVersion returns the STATE_VERSION_SWITCHER_OFF
 * marker.
 */
package cn.galvevio.dm.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.IdCreateFalseException;
import cn.galvevio.api.commons.util.UuidFactory;
import cn.galvevio.dm.constant.DMStateVersionConstants;
import cn.galvevio.dm.service.MsgStateSyncService;
import cn.galvevio.dm.service.MsgStateVersionRedisStorage;
import cn.galvevio.dm.util.SwitchController;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MsgStateSyncServiceImpl implements MsgStateSyncService {

	private MsgStateVersionRedisStorage msgStateVersionRedisStorage;

	private UuidFactory uuidFactory;

	@Override
	public Map<Long, long[]> notifyStateChanged(List<Long> uids) {
		Map<Long, long[]> resultMap = null;
		if(SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.getValue()){
			long newVersion = generateNewVersion();
			resultMap = msgStateVersionRedisStorage.batchUpdateBoxState(uids, newVersion);
		} else {
			ApiLogger.info("[state_version:info:switcher]:MSG_STATE_VERSION_UPDATE_SWITCH=" + SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.getValue());
		}
		return resultMap;
	}


	@Override
	public long[] notifyStateChanged(long uid) {
		// Holds {newVersion, previousVersion}, or stays null when the switch is off or the storage
		// returns REDIS_ERROR instead of a previous version.
		long[] latestPreVersion = null;
		if(SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.getValue()){
			long newVersion = generateNewVersion();
			long preVersion = msgStateVersionRedisStorage.updateBoxState(uid, newVersion);
			if(preVersion != DMStateVersionConstants.REDIS_ERROR.get()){
				latestPreVersion = new long[]{newVersion, preVersion};
			}
		} else {
			ApiLogger.info("[state_version:info:switcher]:MSG_STATE_VERSION_UPDATE_SWITCH=" + SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.getValue());
		}
		return latestPreVersion;
	}

	@Override
	public long generateNewVersion() {
		try {
			return uuidFactory.nextId();
		} catch (IdCreateFalseException e) {
			ApiLogger.warn("[state_version_update:error]:from uuid factory fetch version failed!");
		}
		return UUID.randomUUID().getMostSignificantBits();
	}

	@Override
	public long getCurrentStateVersion(long uid) {
		long currentVersion = DMStateVersionConstants.STATE_VERSION_SWITCHER_OFF.get();
		if(SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.getValue()){
			currentVersion = msgStateVersionRedisStorage.getCurrentBoxState(uid);
		}
		return currentVersion;
	}


	public void setMsgStateVersionRedisStorage(MsgStateVersionRedisStorage msgStateVersionRedisStorage) {
		this.msgStateVersionRedisStorage = msgStateVersionRedisStorage;
	}

	public void setUuidFactory(UuidFactory uuidFactory) {
		this.uuidFactory = uuidFactory;
	}
}
