package cn.galvevio.dm.model;

public enum DmEventType {
	new_dm_im,
	new_dm_interface,
	delete_dm_dantiao,
	delete_pubdm_dantiao,
	delete_dm_conversation,
	delete_pubdm_conversation,
	delete_dm_all,
	delete_pubdm_all,
	other;
	
	public static DmEventType parseKey(String key){
		for(DmEventType type:DmEventType.values()){
			if(type.name().equals(key)){
				return type;
			}
		}
		return other;
	}
}
