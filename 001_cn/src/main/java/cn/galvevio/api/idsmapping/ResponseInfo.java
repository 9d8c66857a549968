/*
 * Holds what the id filters need to know about one response: the element names that carry ids, the
 * root Type, the parent nodes that carry ids and the conversion direction. XmlResponseFilter
 * matches elements against idNames and looks up each parent's name through Node to choose STATUS
 * or COMMENT conversion.
 */
package cn.galvevio.api.idsmapping;

public class ResponseInfo {
	public String[] idNames;//id的节点名 status_id comment_id
	public Type rootType;//此response中的根节点类型
	public Node[] nodes;//此response中具有id名的节点类型
	public boolean isOldToNew = false;//如果true表示老id到新id， 如果false 表示新id到老id
	public int isQueryId=0;//是否是批量id查询的返回 值为1时为查询
	public ResponseInfo(String[] idNames,Type rootType,Node[] nodes){
		this.idNames = idNames;
		this.rootType = rootType;
		this.nodes = nodes;
	}
	public ResponseInfo(String[] idNames,Type rootType,Node[] nodes,boolean isOldToNew){
		this.idNames = idNames;
		this.rootType = rootType;
		this.nodes = nodes;
		this.isOldToNew = isOldToNew;
	}
	public ResponseInfo(int isQueryId,Type rootType){
		this.isQueryId =isQueryId;
		this.rootType = rootType;
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("idNames:"); sb.append(IdsMappingUtil.arrayToString(idNames)); sb.append(";");
		sb.append(rootType);sb.append(";");
		sb.append("nodeNames:");sb.append(IdsMappingUtil.arrayToString(nodes));sb.append(";");
		return sb.toString();
	}
	
	/**
	 * Maps a parent element name to the Type of the ids under it; several names, such as
	 * "retweeted_status" and "data", share STATUS.
	 */
	public static enum Node {
		STSTUS("status", Type.STATUS),
		COMMENT("comment", Type.COMMENT),
		RETWEETED_STATUS("retweeted_status", Type.STATUS),
		STATUSES("statuses", Type.STATUS),
		REPOSTS("reposts", Type.STATUS),
		FILTER_LIST("filter_list", Type.STATUS),
		COMMENTS("comments", Type.COMMENT),
		STATUS_ACTIVITY("data", Type.STATUS),
		MARKS("marks", Type.STATUS),
		REPLY_COMMENT("reply_comment", Type.COMMENT);
		
		public String name;
		public Type type;
		
		Node(String name, Type type){
			this.name = name;
			this.type = type;
		}
		
		public static Node getNodeByName(String name){
			for(Node node : values()){
				if(node.name.equals(name))
					return node;
			}
			return null;
		}
		
		/**
		 * Returns the first constant in declaration order, so STATUS gives STSTUS, COMMENT gives
		 * COMMENT and OHTER gives null.
		 */
		public static Node getNodeByType(Type type){
			for(Node node : values()){
				if(node.type==type)
					return node;
			}
			return null;
		}
	}
}
