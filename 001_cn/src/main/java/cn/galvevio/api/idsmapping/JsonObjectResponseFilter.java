/*
 * Rewrites status and comment ids inside a JSON response body, which may arrive wrapped as a jsonp
 * call inside try/catch. doFilter strips the wrapper, parses the body and picks one of three walks
 * from resp.isQueryId. Two of the walks record each value to change as a NodeConvert in a shared
 * list; the query_mid walk instead builds a replacement root. convertNodeBatch then resolves all
 * recorded values with one helper call per type and writes the results back through each entry's
 * parent. Finally the tree is serialized and rewrapped.
 */
package cn.galvevio.api.idsmapping;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.idsmapping.ResponseInfo.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.LongNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

/**
 * 对json格式返回字符串进行过滤.
 */
public class JsonObjectResponseFilter implements ResponseFilter {

	/**
	 * Performs the batch id conversion and must be set before doFilter; otherwise any conversion
	 * throws, and doFilter falls back to the unchanged body.
	 */
	private IdsMappingHelper idsMappingHelper = null;
		
	public IdsMappingHelper getIdsMappingHelper() {
		return idsMappingHelper;
	}

	public void setIdsMappingHelper(IdsMappingHelper idsMappingHelper) {
		this.idsMappingHelper = idsMappingHelper;
	}

	/*
	 * @return ((data))
	 */
	public String replaceJsStr(String str){
		// Takes the text between the first "(" and the 13-character tail, so
		// "try{cb({"a":1});}catch(e){}" yields {"a":1}.
		int index_rackets = str.indexOf("(");
		return str.substring(index_rackets + 1, str.length() - 13);
	}

	@Override
	public String doFilter(String str,ResponseInfo resp) {
		if(str == null){
			return null;
		}
		
		// Only this exact wrapper counts as jsonp, and 13 is the length of ");}catch(e){}". For
		// "try{cb({"a":1});}catch(e){}" the prefix is "try{cb(" and the body is {"a":1}.
		boolean isJs = str.startsWith("try{") && str.endsWith(");}catch(e){}");
		int index_brackets = 0;
		String prefix = "";
		if(isJs){//js格式,过滤body。如: jsonp1234({body})
			index_brackets = str.indexOf("(");
			prefix = str.substring(0,index_brackets+1);
			str = str.substring(index_brackets + 1, str.length() - 13);
		}

		// If parsing or any conversion throws, result keeps the unwrapped body unchanged, and the
		// wrapper is still restored below.
		String result = str;
		try {
			List<NodeConvert> list = new ArrayList<NodeConvert>();
			JsonWrapper jsonwapper = new JsonWrapper(str);		//str == "[]"是否要检查
			JsonNode node = jsonwapper.getRootNode();
			// 1 selects the id query shape and 2 the mid query shape, whose ids are field names;
			// any other value selects the recursive walk driven by resp.idNames.
			int isQueryId = resp.isQueryId;

			
			/**
			 * TODO 需要判断 如果parentname == statuses 说明节点是mid 需要pid2mid转换
			 * 
			 * 需要判断 如果只是status 那么节点 应该是mid需要pid2mid转换
			 * 还是uid应该 uid2screen_name转换？不过和用户接口相憋说，对微博出参的user过滤全部应该在user模块中处理，而不是微博模块..
			 */

			
			if(isQueryId == 1){//query_id
				filterQueryId(node,resp,list);
			}else if(isQueryId == 2){//query_mid
				// filterQuery_MId adds nothing to the list and may return a new root, so node must
				// be reassigned before it is serialized.
				node = filterQuery_MId(node,resp);	 //有可能修改 mid to id但是 根节点怎么办呢	//暗示filter有可能修改非法mid 而不是简单的set value
			}else{//普通请求
				if(node.isObject()){//比如/account/end_session.json
					filter(node,null,true,resp,list);
				}else if(node.isArray()){//比如根节点为数组的friendship/ids_online.json
					Iterator<JsonNode> iterator = node.getElements();
					while(iterator.hasNext()){
						JsonNode ele = iterator.next();
						filter(ele,null,true,resp,list);
					}
				}else{
					ApiLogger.debug("###########JSONObjectFilter filter not support");
				}
			}
			// Conversion runs after the walk so that all collected ids reach the helper in one
			// call per type instead of one call per node.
			convertNodeBatch(list);
			result = node.toString();
		} catch (Exception e) {	//str == '[]' 或者非法的json串
		}
		
		if(isJs){//js
			result = prefix + result + ");}catch(e){}";
		}
		
		return result;
	}
	
	/**
	 * Queues values to convert under the node type given by resp.rootType. For an object only its
	 * "id" field is queued; for an array, every field of every element is queued. n stays null for
	 * any other root type.
	 */
	void filterQueryId(JsonNode node,ResponseInfo resp,List<NodeConvert> list){
		Node n = null;
		if(resp.rootType == Type.STATUS){
			n = Node.STSTUS;
		}else if(resp.rootType == Type.COMMENT){
			n = Node.COMMENT;
		}
		if(node.isObject()){												//比如 id2mid?type=0&isBase62=0&id=xxx就是直接返回json map
			JsonNode ele = node.getFieldValue("id");						//因此 "id"必须清除成非法 仅仅修改拿到转换后的id放入到map中 所以不需要考虑不存在的key
			list.add(new NodeConvert(node,ele,"id",n, 0));
		}else if(node.isArray()){											//比如 id2mid?type=0&isBase62=0&id=xxx&id=0就是直接返回json array
			Iterator<JsonNode> iterator = node.getElements();
			while(iterator.hasNext()){
				JsonNode ele = iterator.next();
				Iterator<String> fieldNames = ele.getFieldNames();
				while(fieldNames.hasNext()){
					String fieldname = fieldNames.next();	//lean款有点特别mid大于int64
					JsonNode value = ele.getFieldValue(fieldname);
					list.add(new NodeConvert(ele,value,fieldname,n,0));
				}
			}
		}
	}
	
	//filter()函数需要 同时应对多个key同时发生非法 因此可以直接操作所有的key 同时证明value只是一个map而已  equals!!!!
	JsonNode filterQuery_MId(JsonNode node, ResponseInfo resp){
		// A single object is returned unchanged; only an array of objects, whose field names are
		// the ids, is rebuilt.
		if(node.isObject()){//{}
			return node;
		}else if(node.isArray()){		//如果有非法值 应该不让访问下游接口
			JSONArray array = new JSONArray();
			List<Long> list = new ArrayList<Long>();
			Iterator<JsonNode> iterator = node.getElements();
			while(iterator.hasNext()){
				JsonNode ele = iterator.next();
				Iterator<String> fieldNames = ele.getFieldNames();
				while(fieldNames.hasNext()){
					String fieldname = fieldNames.next();	//lean款有点特别mid大于int64
					list.add(Util.convertLong(fieldname));
				}
			}
			// Example: [{"123":"x"}] with 123 mapped to 456 becomes [{"456":"x"}]. Fields with no
			// mapping are dropped from the rebuilt array, and if conversion or reparsing throws,
			// the original array is returned.
			if(list.size() > 0){//[0]
				try{
					Map<Long,Long> map = convertIdsBatch(resp.rootType,list);
					iterator = node.getElements();
					while(iterator.hasNext()){
						JsonNode ele = iterator.next();
						Iterator<String> fieldNames = ele.getFieldNames();
						while(fieldNames.hasNext()){
							String fieldname = fieldNames.next();	//lean款有点特别mid大于int64
							JsonNode value = ele.getFieldValue(fieldname);
							Long new_value = map.get(Util.convertLong(fieldname));
							if(new_value != null){
								JSONObject obj = new JSONObject();
								// Strings and numbers keep their own value; other kinds are
								// stored as their JSON text.
								obj.put(String.valueOf(new_value),value.isTextual() ? value.getTextValue() : (value.isNumber() ? value.getNumberValue() : value.toString()));
								array.add(obj);
							}
						}
					}
					node = new JsonWrapper(array.toString()).getRootNode();	//[]
				}catch(Exception e){
				}
			}
		}
		return node;
	}
	
	/**
	 * 递归处理node
	 * @param parentNode
	 * @param parentName null:根节点或者array
	 * @param isroot
	 * @param resp
	 * @param list
	 */
	void filter(JsonNode parentNode,String parentName,boolean isroot,ResponseInfo resp, List<NodeConvert> list){
		// For a field listed in resp.idNames, statusId and status_id are always statuses. Any
		// other listed field takes its type from resp.rootType at the root, or from the enclosing
		// field's name below it; unknown names are left alone. Listed fields are never descended
		// into.
		if(parentNode == null){
			throw new NullPointerException();
		}
		String[] idNames = resp.idNames;
		Iterator<String> fieldNames = parentNode.getFieldNames();
		while(fieldNames.hasNext()){
			String fieldname = fieldNames.next();
			JsonNode node = parentNode.getFieldValue(fieldname);
			if(IdsMappingUtil.isInArray(idNames, fieldname)){
				Node n = null;
				boolean needConvert = false;
				if("statusId".equals(fieldname) || "status_id".equals(fieldname)){	//feed接口{"fansList":[],"statusId":"3328436076065808"}
					needConvert = true;
					n = Node.STATUSES;
				}else{
					if(parentName == null){	//根节点或者array
						if(isroot){
							n = Node.getNodeByType(resp.rootType);
							if(n != null){
								needConvert = true;
							}
						}
					}else{							//其他key
						n = Node.getNodeByName(parentName);
						if(n != null){
							needConvert = true;//已知的嵌套
						}
					}
				}
				if(needConvert){
					list.add(new NodeConvert(parentNode,node,fieldname,n,0));
				}
			}else if(node.isObject()){//key:object 需判断是否有idname
				filter(node,fieldname,false,resp,list);
			}else if(node.isArray()){//value:array
				Iterator<JsonNode> iterator = node.getElements();
				// i counts only scalar elements and becomes the index used later to set the
				// replacement into this array.
				int i = 0;
				while(iterator.hasNext()){
					JsonNode ele = iterator.next();
					if(ele.isObject()){//{},支持关注/私信接口多重嵌套json的统一解析泛化
						filter(ele,fieldname,false,resp,list);
					}else{//筛选特定字段进行转换
						Node n = Node.getNodeByName(fieldname);	//ids特定key
						if(n != null){
							list.add(new NodeConvert(node,ele,null,n,i));	//array的field=null
						}
						i++;
					}
				}
			}else{//其他值
				// A scalar field named "status" is queued as a status even when it is not listed
				// in idNames.
				if("status".equals(fieldname)){//docs/status_essay有status{111:111}
					Node n = Node.STATUSES;
					list.add(new NodeConvert(parentNode,node,fieldname,n,0));	
				}
			}
		}
	}
	
	void convertNodeBatch(List<NodeConvert> list){
		if(list == null || list.size() == 0){
			return;
		}else{
			// Keyed by the JsonNode found in the response; value-equal nodes share one entry, so a
			// repeated id is sent only once.
			Map<JsonNode,Long> status_paramIds = new HashMap<JsonNode,Long>();
			Map<JsonNode,Long> comment_paramIds = new HashMap<JsonNode,Long>();
			mapOldNode(list,status_paramIds,comment_paramIds);
			
			Map<Long,Long> status_convertmap = new HashMap<Long,Long>();
			Map<Long,Long> comment_convertmap = new HashMap<Long,Long>();
			status_convertmap = convertIdsBatch(Type.STATUS,new ArrayList<Long>(status_paramIds.values()));
			comment_convertmap = convertIdsBatch(Type.COMMENT,new ArrayList<Long>(comment_paramIds.values()));
			for(NodeConvert nodeConvert:list){
				JsonNode original_node = nodeConvert.node;
				Node n = nodeConvert.n;
				
				Long newValue = null;
				
				if(n.type == Type.STATUS){
					Long original_node_value = status_paramIds.get(original_node);
					if(original_node_value != null){
						newValue = status_convertmap.get(original_node_value);
					}
				}else if(n.type == Type.COMMENT){
					Long original_node_value = comment_paramIds.get(original_node);
					if(original_node_value != null){
						newValue = comment_convertmap.get(original_node_value);
					}
				}
				
				// A missing mapping, or a mapped value of 0, leaves the original node in place.
				if(newValue != null && newValue != 0){
					JsonNode newnode = changeNodeValue(original_node,newValue);
					replaceNode(nodeConvert.parentNode,nodeConvert.fieldname,nodeConvert.index,newnode);
				}
			}
		}
	}
	
	/**
	 * Delegates to idsMappingHelper; callers look up each old id in the returned map and treat
	 * null as no mapping.
	 */
	protected Map<Long,Long> convertIdsBatch(Type type,List<Long> list){
		return idsMappingHelper.convertResponseIdBatch(type, list);
	}
	
	/**
	 * 映射旧值 返回非法值=0
	 * @param list
	 * @param status_paramIds
	 * @param comment_paramIds
	 */
	void mapOldNode(List<NodeConvert> list,Map<JsonNode,Long> status_paramIds,Map<JsonNode,Long> comment_paramIds){
		// Only numeric and text values are collected. Empty text and values that convert to 0 are
		// skipped, so they are never sent for conversion.
		for(NodeConvert nodeConvert:list){
			JsonNode node = nodeConvert.node;
			long oldValue = 0;
			if(node.isNumber()){
				oldValue = node.getLongValue();
			}else if(node.isTextual()){
				String oldValue_str = node.getValueAsText();
				if(oldValue_str !=null && !"".equals(oldValue_str)){
					oldValue = Util.convertLong(oldValue_str);	//base62anyway
				}
			}else{
				continue;
			}
			
			if(oldValue != 0){
				if(nodeConvert.n.type == Type.STATUS){
					status_paramIds.put(node, oldValue);
				}else if(nodeConvert.n.type == Type.COMMENT){
					comment_paramIds.put(node, oldValue);
				}
			}
		}
	}
	
	/**
	 * Keeps the original kind: a number becomes a LongNode and text becomes a TextNode holding the
	 * decimal new id. Any other kind yields null, which replaceNode ignores.
	 */
	JsonNode changeNodeValue(JsonNode node,Long newValue){
		JsonNode newnode = null;
		if(node.isNumber()){
			newnode = new LongNode(newValue);
		}else if(node.isTextual()){
			newnode = new TextNode(String.valueOf(newValue));	//TODO 是否应该自动还原base62
		}else{
			return newnode;
		}
		return newnode;
	}
	
	void replaceNode(JsonNode parentNode,String fieldname,int index,JsonNode newnode){
		if(parentNode == null || newnode == null){
			return;
		}
		// A non-null fieldname means the parent is an object; null means an array slot at index,
		// as recorded by filter for scalar array elements.
		if(fieldname != null){
			((ObjectNode) parentNode).put(fieldname, newnode);
		}else{
			((ArrayNode) parentNode).set(index, newnode);
		}
	}
	
	/**
	 * One pending replacement: the value node, where it sits in its parent, and the node type that
	 * decides which batch it joins.
	 */
	class NodeConvert{
		public JsonNode parentNode,node;//为何要保存parent节点？因为JsonNode没有修改节点值的方法
		public String fieldname;//Object属性才有
		public Node n;
		public int index;//Array属性才有
		private NodeConvert(JsonNode parentNode,JsonNode node,String fieldname,Node n,int index){
			this.parentNode = parentNode;
			this.node = node;
			this.fieldname = fieldname;
			this.n = n;
			this.index = index;
		}
		@Override
		public String toString() {
			return String.format("parentNode=%s,node=%s,fieldname=%s,n=%s,index=%s", parentNode,node,fieldname,n,index);
		}
	}
}
