/*
 * Declares the storage contract for material configs: bulk add, query and clear of the config
 * list, plus upkeep of VIP and black lists of ids, which are read back as pages by begin and
 * limit.
 */
package com.weibo.api.materialconfig.storage;

import com.weibo.api.materialconfig.beans.MaterialConfig;

import java.util.List;

public interface MaterialConfigStorage {

	/*
	 * deal with material config 
     */
	public void addMaterialConfigs(List<MaterialConfig> list);
	public List<MaterialConfig> queryMaterialConfigs();
	public void cleanMaterialConfigs();
	
	
	/*
	 * add, del and get material card ids
	 */
	public void checkAddOrUpdateMaterialLists(MaterialConfig cardId);
	public void deleteAllMaterialVipList(List<MaterialConfig> list);
	public void deleteAllMaterialBlackList(List<MaterialConfig> list);
	public void deleteMaterialVipList(MaterialConfig cardid);
	public void deleteMaterialBlackList(MaterialConfig cardId);
	public List<Long> getMaterialVipList(int begin, int limit);
	public List<Long> getMaterialBlackList(int begin, int limit);
	
}
