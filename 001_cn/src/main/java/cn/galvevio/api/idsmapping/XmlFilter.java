/*
 * Converts ids in a set direction, old to new by default, by passing the isOldToNew flag to the
 * injected helper's convertIdMap.
 */
package cn.galvevio.api.idsmapping;

import java.util.List;
import java.util.Map;

public class XmlFilter extends XmlResponseFilter {
	public boolean isOldToNew = true;	// 默认是老id到新id的转换
	/**
	 * Kept here rather than in the parent, so the overriding setter and convertIdsBatch both use
	 * this reference.
	 */
	private IdsMappingHelper idsMappingHelper = null;
	
	@Override
	public IdsMappingHelper getIdsMappingHelper() {
		return idsMappingHelper;
	}

	@Override
	public void setIdsMappingHelper(IdsMappingHelper idsMappingHelper) {
		this.idsMappingHelper = idsMappingHelper;
	}
	
	@Override
	public Map<Long, Long> convertIdsBatch(Type type, List<Long> ids) {
		return idsMappingHelper.convertIdMap(type, ids, isOldToNew);
	}
}
