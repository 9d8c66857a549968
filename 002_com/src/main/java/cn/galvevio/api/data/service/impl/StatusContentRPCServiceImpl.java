/*
 * Passes status content and count requests to a facade service. Content ids are first rewritten
 * through IdsDirectMappingService. An id with a non-zero mapping is replaced by its mapped value;
 * an unmapped id, or one mapped to 0, passes through unchanged with a warning, so the output keeps
 * the input's order and length. Count requests go to the facade with their ids unchanged.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.data.service.impl2.IdsDirectMappingService;

import com.weibo.api.common.status.service.StatusContentRPCService;
import com.weibo.api.data.status.model.StatusCount;
import com.weibo.api.service.IStatusContentFacadeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatusContentRPCServiceImpl implements StatusContentRPCService {

    private IStatusContentFacadeService statusContentFacadeService;

    private IdsDirectMappingService idsDirectMappingService;

    public void setStatusContentFacadeService(IStatusContentFacadeService statusContentFacadeService) {
        this.statusContentFacadeService = statusContentFacadeService;
    }

    public void setIdsDirectMappingService(IdsDirectMappingService idsDirectMappingService) {
        this.idsDirectMappingService = idsDirectMappingService;
    }

    public List<Status> getStatusContent(long[] ids, boolean isRtStatus) {
        return getStatusContent( ids,isRtStatus,false);
    }

    public List<Status> getStatusContent(long[] ids, boolean isRtStatus, boolean isReturnNotShow) {
        ids = getConvertedIds(ids);
        return statusContentFacadeService.getStatusContent(ids, isRtStatus, isReturnNotShow);
    }

    public Map<Long, StatusCount> getStatusCount(long[] ids) {
        return statusContentFacadeService.getStatusCount(ids);
    }

    private long[] getConvertedIds(long[] originalIds) {
        // A null or empty array is returned as is, without calling the mapping service.
        if (originalIds == null || originalIds.length < 1) {
            return originalIds;
        }

        Map<Long, Long> idsMapping = idsDirectMappingService.convertStatusIds(originalIds, true);

        List<Long> result = new ArrayList<Long>(originalIds.length);
        for (int i = 0; i < originalIds.length; i++) {
            Long value = idsMapping.get(originalIds[i]);
            // Example: ids [5, 6] with mapping {5 -> 50} become [50, 6], and one warning is logged
            // for 6.
            if (value == null || value == 0) {//对应缺失，则原样返回
                result.add(originalIds[i]);
                ApiLogger.warn("StatusContentRPCServiceImpl getConvertedIds null. key=" + originalIds[i]);
            } else {
                result.add(value);
            }
        }

        return ArrayUtil.toLongArr(result);
    }

}
