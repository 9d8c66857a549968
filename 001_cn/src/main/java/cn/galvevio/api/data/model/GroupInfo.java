/*
 * Holds a list of groups and renders it as XML through dom4j or as a JSON array, which a
 * caller-supplied id sequence can reorder. Nested types cover a single group with its status
 * codes, an index of group ids, statuses and pictures kept in parallel arrays, and a change record
 * with its own JSON form. toXml builds an element tree through toXmlObj and pretty-prints it,
 * while toJson writes text directly with one JsonBuilder per group. The groups list is the only
 * state the two serializers share, and they read it without modifying it.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 5460089153877297848L;
	
	
	/**
	 * Source for both toXml and toJson; both treat null the same as an empty list.
	 */
	private List<Group> groups;
	
	/**
	 * Output uses two-space indentation with newlines and starts at indent level 1; if writing
	 * fails, the stack trace is printed and whatever text was written so far is returned.
	 */
	public String toXml() 
	{
		StringWriter sw=new StringWriter();
		XMLWriter writer=new XMLWriter(sw,new OutputFormat("  ", true));
		try
		{
			writer.setIndentLevel(1);
			writer.write(toXmlObj("groups"));	
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return sw.toString();	
	}
	
	/**
	 * With orderGids null, every group is emitted in list order, blank names included. Otherwise
	 * groups named in orderGids come first in that order, then the rest in list order, and groups
	 * with blank names are dropped. Example: groups A(1), B(2), C(3) with orderGids [3, 9, 1] give
	 * C, A, B, and id 9 matches nothing and is skipped. Each object carries the id both as a
	 * number and as the string idstr; display is not written, unlike in the XML.
	 */
	public String toJson(LinkedList<Long> orderGids) 
	{		
		StringBuilder sb = new StringBuilder(256).append("[");
		
		if(orderGids == null)
		{
			if (groups != null && groups.size() > 0) 
			{
				for (Group g : groups) 
				{
					JsonBuilder group = new JsonBuilder();
					group.append("id", g.id);
					group.append("idstr", String.valueOf(g.id));
					group.append("name", g.name);
					group.flip();
					sb.append(group.toString()).append(",");
				}
				// At least one group was appended, so the last character is the trailing comma.
				sb.deleteCharAt(sb.length() - 1);
			}
			
		}
		else
		{
			if(groups != null && groups.size() > 0)
			{
				// Lookup by id; if two groups share an id, the later one in the list wins.
				Map<Long , Group> groupsMap = new HashMap<Long , GroupInfo.Group>();
				for(Group group : groups)
				{
					groupsMap.put(group.id, group);
				}
				
				// Records emitted ids so the second pass can skip them; an id repeated in
				// orderGids is still emitted once per occurrence, because the first pass does not
				// consult this set.
				HashSet<Long> addedIds = new HashSet<Long>();
				for(Long gid : orderGids)
				{
					Group g = groupsMap.get(gid);
					
					if(g == null || StringUtils.isBlank(g.name))
					{
						continue;
					}
					
					JsonBuilder group = new JsonBuilder();
					group.append("id", g.id);
					group.append("idstr", String.valueOf(g.id));
					group.append("name", g.name);
					group.flip();
					sb.append(group.toString()).append(",");
					addedIds.add(gid);
				}
				
				// Compares counts only to skip a pass with nothing left; the loop itself decides
				// group by group.
				if(groups.size() > addedIds.size())
				{
					for(Group g : groups)
					{
						if(!addedIds.contains(g.id) && StringUtils.isNotBlank(g.name))
						{
							JsonBuilder group = new JsonBuilder();
							group.append("id", g.id);
							group.append("idstr", String.valueOf(g.id));
							group.append("name", g.name);
							group.flip();
							sb.append(group.toString()).append(",");
						}
					}				
				}
				
				// A length of 1 means only the opening bracket is present because every group was
				// skipped, so there is no comma to remove.
				if(sb.length() > 1)
				{
					sb.deleteCharAt(sb.length() - 1);
				}
			}
			
		}
		return sb.append("]").toString();
	}
	
	public List<Group> getGroups()
	{
		return groups;
	}
	public void setGroups(List<Group> groups)
	{
		this.groups=groups;
	}
	
	/**
	 * Builds the named root with one group child per entry, holding id, idstr, name and display;
	 * unlike toJson, there is no name filtering or reordering.
	 */
	private Element toXmlObj(String name)
	{
		Element root = DocumentHelper.createElement(name);
		if(groups != null && groups.size() > 0)
		{
			for(Group g:groups)
			{
				Element group = root.addElement("group");
				group.addElement("id").setText(String.valueOf(g.id));
				group.addElement("idstr").setText(String.valueOf(g.id));
				group.addElement("name").setText(g.name);
				group.addElement("display").setText(String.valueOf(g.display));
			}
		}
		return root;
	}
	
	/**
	 * One group's record; its fields are public and read directly by the enclosing class's
	 * serializers.
	 */
	public static class Group implements Serializable
	{
		private static final long serialVersionUID = -3293359807420581175L;
		/**
		 * Integer codes kept in the status field; the stored form is the int value, not the enum.
		 */
		public static enum GroupStatus 
		{
			/*创建者*/	own(0),
			/*订阅者*/	all(1),
			/*互相关注*/both(2),
			/*系统分组*/sys_none(3);
			
			private final int value;
			GroupStatus(int value)
			{
				this.value = value;
			}
			public final int getValue()
			{
				return value;
			}
			/**
			 * Maps stored codes back to the enum; any code outside 0 to 3, for example 7, falls
			 * back to own.
			 */
			public final static GroupStatus getValueRepresentGroupStatus(int value)
			{
				switch (value) {
				case 0:
					return GroupStatus.own;
				case 1:
					return GroupStatus.all;
				case 2:
					return GroupStatus.both;
				case 3:
					return GroupStatus.sys_none;
				default:
					return GroupStatus.own;
				}
			}
		}
		/**
		 * Shared placeholder with id 0, uid 0, empty name and description, no tags and status own.
		 */
		public static Group DEFAULT_INVALID_GROUP = new Group(0, 0, "", 0, GroupStatus.own.value, "", new String[0], 0, 0);
		public long uid;
		public long id;
		
		public String	name;
		
		public int 		display;
		
		public int 		status;
		public String	description;
		public String[] tags;
		public long		picId;
		public long		addTime;
		
		/**
		 * Leaves id, uid, name, display, picId and addTime at their defaults of 0 or null.
		 */
		public Group()
		{
			this.status  = GroupStatus.own.value;
			this.description = "";
			this.tags = new String[0];
		}
		
		public Group(long id, String name, int display)
		{
			this.id=id;
			this.name=name;
			this.display=display;
			this.description = "";
			this.tags=new String[0];
			this.status  = GroupStatus.own.value;
		}
		
		public Group(long id, String name, int display, int status)
		{
			this.id=id;
			this.name=name;
			this.display=display;
			this.status=status;	
			this.tags=new String[0];
			this.description="";			
		}
		
		/**
		 * Normalizes input: a null description becomes an empty string and any other description
		 * is trimmed, and a null tags array becomes an empty array. A non-null tags array is
		 * stored as the same reference. The full constructors below apply the same rules.
		 */
		public Group(long id, 
				long uid, 
				String name, 
				int display, 
				int status, 
				String description, 
				String[] tags, 
				long picId,
				long addTime)
		{
			this.id = id;
			this.uid = uid;
			this.name = name;
			this.display = display;
			this.status = status;
			if(null == description)
			{
				this.description = "";
			}
			else
			{
				this.description = description.trim();
			}
			if(null == tags)
			{
				this.tags = new String[0];	
			}
			else
			{
				this.tags = tags;				
			}
			this.picId = picId;
			this.addTime = addTime;
		}
				
		/**
		 * Same as the nine-argument form except that picId stays 0.
		 */
		public Group(long id, 
				long uid, 
				String name, 
				int display, 
				int status, 
				String description, 
				String[] tags,
				long addTime)
		{
			this.id = id;
			this.uid = uid;
			this.name = name;
			this.display = display;
			this.status = status;
			if(null == description)
			{
				this.description = "";
			}
			else
			{
				this.description = description.trim();
			}
			if(null == tags)
			{
				this.tags = new String[0];	
			}
			else
			{
				this.tags = tags;				
			}
			this.addTime = addTime;
		}
		
		/**
		 * Leaves both uid and picId at 0.
		 */
		public Group(long id, 
				String name, 
				int display, 
				int status, 
				String description, 
				String[] tags,
				long addTime)
		{
			this.id = id;
			this.name = name;
			this.display = display;
			this.status = status;
			if(null == description)
			{
				this.description = "";
			}
			else
			{
				this.description = description.trim();
			}
			if(null == tags)
			{
				this.tags = new String[0];	
			}
			else
			{
				this.tags = tags;				
			}
			this.addTime = addTime;
		}
		
		
		/**
		 * Stores the enum's integer value in status.
		 */
		public Group(long id, 
				long uid, 
				String name, 
				int display, 
				GroupStatus status, 
				String description, 
				String[] tags,
				long addTime) {
			this.id = id;
			this.uid = uid;
			this.name = name;
			this.display = display;
			this.status = status.value;
			if(null == description)
			{
				this.description = "";
			}
			else
			{
				this.description = description.trim();
			}
			if(null == tags)
			{
				this.tags = new String[0];	
			}
			else
			{
				this.tags = tags;				
			}
			this.addTime = addTime;
		}

		/**
		 * Debug text: values are neither quoted nor escaped, and a null description prints as two
		 * quote characters.
		 */
		public String toString()
		{
			StringBuilder value = new StringBuilder(64);
			
			value.append("{");
			
			value.append("fromuid:").append(this.uid).append(",");
			value.append("groupid:").append(this.id).append(",");
			value.append("name:").append(this.name).append(",");
			value.append("description:").append((this.description == null) ? "\"\"" : this.description).append(",");
			value.append("display:").append(this.display).append(",");
			value.append("status:").append(this.status).append(",");
			value.append("tags:").append(ArrayUtil.stringArrToPrintableString(tags)).append(",");
			value.append("pic:").append(this.picId).append(",");
			value.append("addtime:").append(this.addTime);
			value.append("}");
			return value.toString();
		}
		
		/**
		 * Two groups are equal if ids match, or if the owner uid matches and trimmed names match.
		 * A null name on either side never matches by name. hashCode is not
		 * overridden, so hash-based collections will not honour this equality.
		 */
		public final boolean equals(Object object)
		{
			if(null != object && object instanceof Group)
			{
				if(this == object) return true;
				Group group = (Group)object;
				if(this.id == group.id || (this.uid == group.uid && this.name != null && group.name != null && this.name.trim().equals(group.name.trim())))
				{
					return true;
				}
			}
			return false;
		}	
	}
	
	/**
	 * statuses[i] describes groupIds[i], and pics is kept alongside them; count is stored as given
	 * and is not derived from the arrays.
	 */
	public static class GroupIndex
	{
		public static GroupIndex DEFAULT_INVALID_GROUP_INDEX = new GroupIndex(new long[0], new Group.GroupStatus[0], new long[0], 0);
		private long[] groupIds;
		private Group.GroupStatus[] statuses;
		private long[] pics;
		private int count;
		
		public GroupIndex(long[] groupIds, Group.GroupStatus[] statuses, long[] pics, int count)
		{
			this.groupIds = groupIds;
			this.statuses = statuses;
			this.count = count;
			this.pics = pics;
		}
		
		public long[] getGroupIds() {
			return groupIds;
		}


		public void setGroupIds(long[] groupIds) {
			this.groupIds = groupIds;
		}


		public void setStatuses(Group.GroupStatus[] statuses) {
			this.statuses = statuses;
		}


		public Group.GroupStatus[] getStatuses() {
			return statuses;
		}


		public void setPics(long[] pics) {
			this.pics = pics;
		}


		public long[] getPics() {
			return pics;
		}


		public void setCount(int count) {
			this.count = count;
		}


		public int getCount() {
			return count;
		}


		/**
		 * Example: count 2, groupIds [5, 6] and statuses [own, all] give
		 * {count:2,pics:...,gids:[5(own),6(all)]}.
		 */
		public String toString()
		{
			StringBuilder value = new StringBuilder(64);
			value.append("{");
			value.append("count:").append(count).append(",");
			value.append("pics:").append(ArrayUtil.longArrToPrintableString(pics)).append(",");
			if(null != groupIds && groupIds.length > 0 && null != statuses)
			{
				value.append("gids:[");
				for(int i=0;i!=groupIds.length;i++)
				{
					value.append(groupIds[i]).append("(")
					         .append(statuses[i]).append(")").append(",");
				}
				// Drops the comma after the last id.
				value.setLength(value.length() - 1);
				value.append("]");
			}
			else if(null != groupIds && groupIds.length > 0)
			{
				value.append("gids:[");
				for(int i=0;i!=groupIds.length;i++)
				{
					value.append(groupIds[i]).append(",");
				}
				value.setLength(value.length() - 1);
				value.append("]");
			}
			else
			{
				// No ids to print, so this removes the comma that followed the pics entry.
				value.setLength(value.length() - 1);
			}
			value.append("}");
			return value.toString();
		}
	}
	
	/**
	 * One group change keyed by owner uid and group id, carrying member ids or a name depending on
	 * which constructor is used.
	 */
	public static class GroupChange {
		private long uid;
		private long gid;
		private List<Long> members;
		private long msgTime;

		private String name;
		
		public GroupChange(long uid, long gid, long msgTime)
		{
			this.uid = uid;
			this.gid = gid;
			this.msgTime = msgTime;
		}
		
		public GroupChange(long uid, long gid, List<Long> members, long msgTime) {
			this.uid = uid;
			this.gid = gid;
			this.members = members;
			this.msgTime = msgTime;
		}
		
		public GroupChange(long uid, long gid,String name, long msgTime) {
			this.uid = uid;
			this.gid = gid;
			this.name = name;
			this.msgTime = msgTime;
		}

		public long getUid() {
			return uid;
		}

		public void setUid(long uid) {
			this.uid = uid;
		}

		public long getGid() {
			return gid;
		}

		public void setGid(long gid) {
			this.gid = gid;
		}

		public List<Long> getMembers() {
			return members;
		}

		public void setMembers(List<Long> members) {
			this.members = members;
		}

		public long getMsgTime() {
			return msgTime;
		}

		public void setMsgTime(long msgTime) {
			this.msgTime = msgTime;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Uses gid, members, name and uid but not msgTime, matching equals, so two changes that
		 * differ only in time are equal and collapse in a hash set.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (int) (gid ^ (gid >>> 32));
			result = prime * result + ((members == null) ? 0 : members.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + (int) (uid ^ (uid >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			GroupChange other = (GroupChange) obj;
			if (gid != other.gid)
				return false;
			if (members == null) {
				if (other.members != null)
					return false;
			} else if (!members.equals(other.members))
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (uid != other.uid)
				return false;
			return true;
		}

		/**
		 * Writes all five fields, including name and members when they were never set.
		 */
		public String toJson() {
			JsonBuilder builder = new JsonBuilder();
			builder.append("uid", uid);
			builder.append("gid", gid);
			builder.append("name", name);
			builder.appendLongList("members", members);
			builder.append("msgtime", msgTime);
			
			return builder.flip().toString();
		}
	}
}
