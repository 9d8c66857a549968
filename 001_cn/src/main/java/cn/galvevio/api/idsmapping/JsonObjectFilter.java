/*
 * Keeps its own IdsMappingHelper and converts id batches through the helper's convertIdMap, taking
 * the direction from the public isOldToNew field (true by default) rather than from the helper's
 * flags. The helper must be set before convertIdsBatch is called.
 */
package cn.galvevio.api.idsmapping;

import java.util.List;
import java.util.Map;

public class JsonObjectFilter extends JsonObjectResponseFilter {

	public boolean  isOldToNew = true;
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
	public Map<Long, Long> convertIdsBatch(Type type, List<Long> list) {
		return idsMappingHelper.convertIdMap(type, list, isOldToNew);
	}

}
