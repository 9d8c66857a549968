/*
 * Text tag tips per status id: read as StatusTextTagTips lists singly or for many ids, read as a
 * string, set from a string, or deleted.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.data.protobuf.StatusTextTagTips;

import java.util.List;
import java.util.Map;

public interface StatusTextTagTipsService {

	public List<StatusTextTagTips> getStatusTextTagTips(long id);

	public String getStatusTextTagTipsInfo(long id);
	
	public Map<Long, List<StatusTextTagTips>> getMultiTextTagTips(long[] ids);

	public boolean setStatusTextTagTips(long id, String textTagTips);
	
	public boolean deleteStatusTextTagTips(long id);
}
