/*
 * Describes the members of one group owned by uid, either as Member objects with a reason and add
 * time or as the deprecated list of member ids. toString reports the Member array, while toXml and
 * toJson serialize only the deprecated list, so each output reflects whichever field the caller
 * filled. count follows the Member array whenever a non-null one is supplied. The main method
 * sorts and prints sample members.
 */
package cn.galvevio.api.data.model;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class GroupMember implements Serializable 
{
	private static final long serialVersionUID = 8451099551642911462L;
	/**
	 * Shared placeholder with uid and group id 0 and an empty member array, so count is 0.
	 */
	public static GroupMember DEFAULT_INVALID_GROUP_MEMBER = new GroupMember(0, 0, new Member[0]);
	public long uid;
	public long groupId;
	private Member[] groupMembers;
	/**
	 * Set to the array length by the array constructor and setGroupMembers; setCount can override
	 * it, and a null array leaves it unchanged.
	 */
	public int count;
	@Deprecated
	public List<Long> members;
	
	public GroupMember()
	{}
	
	public GroupMember(long uid, long gid)
	{
		this.uid = uid;
		this.groupId = gid;
	}
	
	@Deprecated
	public GroupMember(long uid, long gid, List<Long> members)
	{
		this.uid = uid;
		this.groupId = gid;
		this.members = members;
	}
	
	public GroupMember(long uid, long gid, Member[] groupMembers)
	{
		this.uid = uid;
		this.groupId = gid;
		this.groupMembers = groupMembers;
		if(null != groupMembers)
		{
			this.count = groupMembers.length;
		}
	}
	
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	public Member[] getGroupMembers() {
		return groupMembers;
	}
	public void setGroupMembers(Member[] groupMembers) {
		this.groupMembers = groupMembers;
		if(null != groupMembers)
		{
			this.count = groupMembers.length;
		}
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder value = new StringBuilder();
		value.append("{");
		value.append("\"").append("fromUid")
			 .append("\"").append(":")
			 .append("\"").append(uid).append("\"").append(",");
		value.append("\"").append("groupId")
			 .append("\"").append(":")
			 .append("\"").append(groupId).append("\"").append(",");
		value.append("\"").append("membersCount")
			 .append("\"").append(":")
			 .append("\"").append(count).append("\"");
	   // Each member is written as [toUid(reason)] followed by a comma, and the last comma is then
	   // cut; for example, members 7 with reason x and 8 with an empty reason give [7(x)],[8()].
	   if(null != groupMembers)
	   {
		   value.append(",");
		   value.append("\"").append("members")
				.append("\"").append(":")
				.append("\"");
		   if(groupMembers.length >= 1)
		   {
			   for(int i=0;i!=groupMembers.length;i++)
			   {
				   value.append("[").append(groupMembers[i].toUid)
				   .append("(").append(groupMembers[i].reason).append(")")
				   .append("]").append(",");
			   }
			   value.setLength(value.length() - 1);
		   }
		   else
		   {
			   value.append("[]");
		   }
	   }
		value.append("}");
		return value.toString();
	}
	
	public String toXml()
	{	
		StringWriter sw=new StringWriter();
		XMLWriter writer=new XMLWriter(sw,new OutputFormat("  ", true));
		try
		{
			writer.setIndentLevel(1);
			writer.write(toXmlObj("groupMember"));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return sw.toString();
	}
	
	/**
	 * Emits only ids from the deprecated members list, for example [3,4]; the Member array is
	 * ignored, and a null or empty list gives [].
	 */
	public String toJson()
	{
		StringBuilder sb=new StringBuilder(256).append("[");
		
		if(members != null && members.size() > 0)
		{
			for(long id:members)
			{
				sb.append(id).append(",");
			}
			sb.deleteCharAt(sb.length()-1);
		}
		
		return sb.append("]").toString();
	}
	
	/**
	 * Adds one id element per entry of the deprecated list under the named root.
	 */
	private Element toXmlObj(String name)
	{
		Element root= DocumentHelper.createElement(name);
		if(members != null && members.size() > 0)
		{
			for(long memberId:members)
			{
				root.addElement("id").setText(String.valueOf(memberId));
			}
		}
		return root;
	}
	
	/**
	 * Equality and hashCode depend only on toUid, while ordering depends only on addTime.
	 */
	public static class Member implements Serializable,Comparable<Member> 
	{
		private static final long serialVersionUID = -4205453649394535611L;
		
		private long fromUid;
		private long groupId;
		private long toUid;
		private String reason;
		private long addTime;
		
		public Member(long toUid)
		{
			this.toUid = toUid;
			this.reason = "";
		}
		
		/**
		 * A null reason leaves the field null, unlike the one-argument constructor, which sets an
		 * empty string.
		 */
		public Member(long toUid, String reason)
		{
			this.toUid = toUid;	
			if(null != reason)
			{
				this.reason = reason;
			}				
		}
		
		public long getToUid() {
			return toUid;
		}
		public void setToUid(long toUid) {
			this.toUid = toUid;
		}
		
		public String getReason() 
		{
			return reason;
		}
		public void setReason(String reason) 
		{
			this.reason = reason;
		}
		
		public long getFromUid() {
			return fromUid;
		}

		public void setFromUid(long fromUid) {
			this.fromUid = fromUid;
		}

		public long getAddTime() {
			return addTime;
		}

		public void setAddTime(long addTime) {
			this.addTime = addTime;
		}

		public long getGroupId() {
			return groupId;
		}

		public void setGroupId(long groupId) {
			this.groupId = groupId;
		}

		public boolean equals(Object object)
		{
			if(object instanceof Member)
			{
				// Only another Member can be equal; any other argument yields false.
				Member o = (Member)object;
				if(this.toUid == o.getToUid())
				{
					return true;
				}
				return false;
			}
			return false;
		}
		
		/**
		 * Derived from toUid alone, consistent with equals.
		 */
		@Override
		public int hashCode()
		{
			return (int)(toUid ^ (toUid >>> 32));
		}
		
		@Override
		public String toString()
		{
			StringBuilder value = new StringBuilder(64);
			value.append("{");
			value.append("\"").append("uid")
				 .append("\"").append(":")
				 .append("\"").append(toUid).append("\"").append(",");

			value.append("\"").append("reason")
				 .append("\"").append(":")
				 .append("\"").append(reason)
				 .append("\"");
			value.append("}");
			return value.toString();
		}

		/**
		 * Sorts newest first, so a larger addTime comes earlier; members with equal addTime
		 * compare as 0 even when toUid differs.
		 */
		@Override
		public int compareTo(Member o) 
		{
			long ctime = o.getAddTime();
			if(addTime > ctime) return -1;
			else if(addTime == ctime) return 0;
			else return 1;
		}
	}

	
	/**
	 * With times t, t+10 and t+30, the sort prints mem3, mem2, mem1; mem2 and mem3 share a toUid
	 * and are therefore equal under equals.
	 */
	public static void main(String[] args) 
	{
		long addTime = System.currentTimeMillis();
		Member mem1 = new Member(1312457);
		     mem1.setAddTime(addTime);
		Member	mem2 = new Member(1432567, "");
				mem2.setAddTime(addTime + 10);
		Member	mem3 = new Member(1432567, "邪恶力量");
				mem3.setAddTime(addTime + 30);
		Member[] mems = new Member[]{mem1, mem2, mem3};
		Arrays.sort(mems);
		for(Member b : mems)
		{
			System.out.println(b);
		}
		
		GroupMember members1 = new GroupMember(131243245, 129849374938274L, new Member[]{mem1, mem2, mem3});
		GroupMember members2 = new GroupMember(131243245, 129849374938274L, new Member[]{mem1});
		GroupMember members3 = new GroupMember(131243245, 129849374938274L, new Member[0]);
		
		System.out.println(mem1);
		System.out.println(mem2);
		System.out.println(mem3);
		
		System.out.println(members1);
		System.out.println(members2);
		System.out.println(members3);
	}
}
