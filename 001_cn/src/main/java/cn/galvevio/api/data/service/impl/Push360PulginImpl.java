/*
 * Stores a per-user plugin reminder state as one byte in memcache, under a key derived from the
 * user id. Every method is gated by the feature.status.360.plugin switch, which is registered
 * open. When the switch is closed, or no cache template is set, reads report non_exist.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Push360Pulgin;
import cn.galvevio.api.data.storage.StorageAble;

import com.weibo.api.commons.memcache.MemCacheTemplate;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Date;

public class Push360PulginImpl implements Push360Pulgin{
	
	/**
	 * Stored bytes are STATE ordinals, so reordering the enum changes the meaning of existing
	 * cache entries.
	 */
	private static final byte STATE_INIT = (byte)STATE.init.ordinal();
	
	private static final byte STATE_RECOMMENDED = (byte)STATE.recommended.ordinal();
	
	/**
	 * A single expiry value passed with every cache write.
	 */
	private static final Date EXPIRE_TIME = new Date(86400000L);
	
	private static final Switcher switcher = 
		SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.status.360.plugin", true);
	
	private MemCacheTemplate<Byte> cacheTemplate;

	@Override
	public STATE checkUserState(long uid) {
		if(switcher.isClose()){
			return STATE.non_exist;
		}
		
		if(null == cacheTemplate){
			return STATE.non_exist;
		}
		
		Byte v = cacheTemplate.get(StorageAble.getCacheKey(uid, StorageAble.Type.remind_360_user_pulgin));
		if(null == v){
			return STATE.non_exist;
		}
		if(STATE_INIT == v){
			return STATE.init;
		}
		
		if(STATE_RECOMMENDED == v){
			return STATE.recommended;
		}
		
		// Any other byte is logged and reported as absent.
		ApiLogger.warn("unknown 360 plugin user state:"+v);
		return STATE.non_exist;
	}

	@Override
	public STATE checkAndInitUserState(long uid) {
		if(switcher.isClose()){
			return STATE.non_exist;
		}
		
		STATE s = checkUserState(uid);
		
		// Only an absent entry is initialised; an existing init or recommended state is returned
		// unchanged.
		if((STATE.non_exist == s) && (null != cacheTemplate)) {
			cacheTemplate.set(StorageAble.getCacheKey(uid, StorageAble.Type.remind_360_user_pulgin), STATE_INIT, EXPIRE_TIME);
			s = STATE.init;
		}
		
		return s;
	}

	@Override
	public void changeUserState(long uid, STATE state) {
		if(switcher.isClose()){
			return;
		}
		
		// Non-positive ids and a null state are ignored without any write.
		if(uid<=0 || null==state)return;
		
		cacheTemplate.set(StorageAble.getCacheKey(uid, StorageAble.Type.remind_360_user_pulgin), (byte)state.ordinal(), EXPIRE_TIME);
	}

	public void setCacheTemplate(MemCacheTemplate cacheTemplate) {
		this.cacheTemplate = cacheTemplate;
	}
	
	 
}
