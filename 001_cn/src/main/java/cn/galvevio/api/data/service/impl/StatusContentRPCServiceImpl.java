/*
 * Implements StatusContentRPCService by forwarding each call to the injected
 * IStatusContentFacadeService, which must be set before use. The two-argument getStatusContent
 * passes false for isReturnNotShow, and the status counts are returned as the facade produces
 * them, keyed by id.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.Status;

import com.weibo.api.common.status.service.StatusContentRPCService;
import com.weibo.api.data.status.model.StatusCount;
import com.weibo.api.service.IStatusContentFacadeService;

import java.util.List;
import java.util.Map;

public class StatusContentRPCServiceImpl implements StatusContentRPCService {

	private IStatusContentFacadeService statusContentFacadeService;

	public void setStatusContentFacadeService(IStatusContentFacadeService statusContentFacadeService) {
		this.statusContentFacadeService = statusContentFacadeService;
	}

	public List<Status> getStatusContent(long[] ids, boolean isRtStatus) {
		return getStatusContent(ids, isRtStatus, false);
	}

	public List<Status> getStatusContent(long[] ids, boolean isRtStatus, boolean isReturnNotShow) {
		return statusContentFacadeService.getStatusContent(ids, isRtStatus, isReturnNotShow);
	}

	public Map<Long, StatusCount> getStatusCount(long[] ids) {
		return statusContentFacadeService.getStatusCount(ids);
	}

}
