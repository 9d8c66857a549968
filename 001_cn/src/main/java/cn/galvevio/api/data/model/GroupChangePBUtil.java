/*
 * Converts a GroupInfo.GroupChange to and from GroupWrap.GroupChangePb. toPbObject nests uid, gid
 * and an optional name in a GroupInfo submessage next to the member list and message time.
 * toObject unpacks them through the GroupChange constructor.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.GroupWrap;

import com.google.protobuf.InvalidProtocolBufferException;

public class GroupChangePBUtil 
{
	public static byte[] toPB(GroupInfo.GroupChange groupChange) 
	{
		return toPbObject(groupChange).toByteArray();
	}
	
	public static GroupWrap.GroupChangePb toPbObject(GroupInfo.GroupChange groupChange) 
	{
		// A null groupChange yields an empty message rather than null, so toPB still returns
		// bytes.
		GroupWrap.GroupChangePb.Builder builder = GroupWrap.GroupChangePb.newBuilder();
		
		if (groupChange != null) 
		{
			GroupWrap.GroupInfo.Builder groupInfoBuilder = GroupWrap.GroupInfo.newBuilder().setUid(groupChange.getUid());
			 groupInfoBuilder = groupInfoBuilder.setGid(groupChange.getGid());
			// The name is set only when non-null because protobuf setters reject null. Members are
			// added only when the list is non-null and non-empty.
			if (groupChange.getName() != null) {
				 groupInfoBuilder = groupInfoBuilder.setName(groupChange.getName());
			}
			
			builder.setGroupInfo(groupInfoBuilder.build());
				
			if(null!=groupChange.getMembers()&&groupChange.getMembers().size()>0)
				builder.addAllMembers(groupChange.getMembers());
			
			builder.setMsgTime(groupChange.getMsgTime());
		}
		
		return builder.build();
	}
	
	public static GroupInfo.GroupChange parseFromPB(byte[] bytes) 
	{
		// Null input and unparseable bytes both yield null; the latter is logged as a warning.
		if (bytes != null) 
		{
			try 
			{
				GroupWrap.GroupChangePb groupChangePb = GroupWrap.GroupChangePb.parseFrom(bytes);
				
				return toObject(groupChangePb);
				
			} 
			catch (InvalidProtocolBufferException e) 
			{
				ApiLogger.warn("unexpected protobuf msg: ", e);
				return null;
			}
		}
		
		return null;
	}
	
	public static GroupInfo.GroupChange toObject(GroupWrap.GroupChangePb groupChangePb) 
	{
		if (groupChangePb != null) 
		{
			// An absent group info reads as the default instance, so uid and gid come back as 0.
			GroupWrap.GroupInfo groupInfo = groupChangePb.getGroupInfo();
			
			GroupInfo.GroupChange groupChange = new GroupInfo.GroupChange(groupInfo.getUid(), groupInfo.getGid(),
				groupChangePb.getMembersList(),groupChangePb.getMsgTime());
				
			if (groupInfo.getName() != null) {
				groupChange.setName(groupInfo.getName());
				
			}		
			
			
			return groupChange;
		}
		
		return null;
	}
	
}
