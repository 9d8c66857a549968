/*
 * Rewrites id values inside an XML response. doFilter parses the text, and a visitor collects each
 * element whose name is one of the response's idNames and whose parent name matches a
 * ResponseInfo.Node. convertElementBatch then replaces the text of those elements with converted
 * ids. mapOldNode first splits the collected elements by Node type into status and comment maps,
 * and one convertIdsBatch call per type returns the new values. Subclasses change how ids are
 * converted by overriding convertIdsBatch. On any exception the original string is returned
 * unchanged.
 */
package cn.galvevio.api.idsmapping;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class XmlResponseFilter implements ResponseFilter {
	
	private IdsMappingHelper idsMappingHelper = null;
	
	public IdsMappingHelper getIdsMappingHelper() {
		return idsMappingHelper;
	}

	public void setIdsMappingHelper(IdsMappingHelper idsMappingHelper) {
		this.idsMappingHelper = idsMappingHelper;
	}
	
	@Override
	public String doFilter(String str, final ResponseInfo resp) {
		// A null input is rejected here instead of being returned unchanged by the catch below.
		if(str==null) throw new NullPointerException();
		final String[] idNames = resp.idNames;
		List<ElementConvert> list = new ArrayList<ElementConvert>();
		try {
			// 不解析外部实体和外部DTD
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final Document doc = reader.read(new StringReader(str));
			// The visitor only records matches; text is changed after the traversal so that every
			// id of a type goes into a single batch.
			doc.accept(new VisitorSupport(){
				@Override
				public void visit(Element element) {
					String elementName = element.getName() ;//获得当前节点的名称 text,user,id
					if(IdsMappingUtil.isInArray(idNames, elementName)){
						String parentName  = element.getParent().getName();//获得父级节点名称 
						ResponseInfo.Node n = ResponseInfo.Node.getNodeByName(parentName);
						if(n!=null){
						    //当前id 和父节点
							list.add(new ElementConvert(element,n));
						}
					}
				}
			});
			convertElementBatch(list);
			StringWriter sw = new StringWriter();
			XMLWriter writer = new XMLWriter(sw);
			try {
				// If writing fails, the error is only printed, and whatever text reached the
				// writer is returned.
				writer.write(doc);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return sw.toString();
		} catch (Exception e) {
			ApiLogger.warn(String.format("###########XMLFilter error str=%s resp=%s", str, resp), e);
			return str;
		}
	}
	
	void convertElementBatch(List<ElementConvert> list) {
		if(list==null||list.size()==0) return;
		// 当前id element d mid被修改
		Map<Element,Long> status_paramIds = new HashMap<Element,Long>();
		Map<Element,Long> comment_paramIds = new HashMap<Element,Long>();
		// 原id mid 转成long 得到状态id
		mapOldNode(list,status_paramIds,comment_paramIds);
		Map<Long, Long> status_convertmap = new HashMap<Long, Long>();
		Map<Long, Long> comment_convertmap = new HashMap<Long,  Long>();
		// One batch call per type. Equal ids from different elements are passed as they are,
		// because the maps are keyed by element, not by id.
		status_convertmap = convertIdsBatch(Type.STATUS, new ArrayList<Long>(status_paramIds.values()));
		comment_convertmap = convertIdsBatch(Type.COMMENT, new ArrayList<Long>(comment_paramIds.values()));
		for (ElementConvert ec : list) {
			Element original_element = ec.element;
			ResponseInfo.Node n = ec.n;
			Long newvalue_long = null;
			if(n.type==Type.STATUS){
				Long original_node_value = status_paramIds.get(original_element);
				if(original_node_value!=null) newvalue_long = status_convertmap.get(original_node_value);
			}else if(n.type==Type.COMMENT){
				Long original_node_value = comment_paramIds.get(original_element);
				if(original_node_value!=null) newvalue_long =  comment_convertmap.get(original_node_value);
			}
			// A missing mapping or a mapped value of 0 leaves the text as it was. For example, id
			// 123 under a status element, with a status map {123=456}, becomes 456.
			if(newvalue_long!=null &&  newvalue_long!=0L) original_element.setText(String.valueOf(newvalue_long));
		}
	}
	
	/**
	 * 原id mid 转成long 得到状态id
	 * @param list
	 * @param status_paramIds
	 * @param comment_paramIds
	 */
	void mapOldNode(List<ElementConvert> list,Map<Element,Long> status_paramIds,Map<Element,Long> comment_paramIds ){
		for (ElementConvert ec : list) {
			Element element = ec.element;
			ResponseInfo.Node n = ec.n;
			String oldValue = element.getText();//当前id或者mid
			if(oldValue!=null&&!"".equals(oldValue)){
				Long oldValue_long = Util.convertLong(oldValue);
				// Values that parse to 0 are left out of both maps, so they are never sent for
				// conversion.
				if(oldValue_long!=0L){
					if(n.type==Type.STATUS){
						status_paramIds.put(element, oldValue_long);
					}else if(n.type==Type.COMMENT){
						comment_paramIds.put(element, oldValue_long);
					}
				}
			}
		}
	}
	
	protected Map<Long, Long> convertIdsBatch(Type type, List<Long> ids){
		return idsMappingHelper.convertResponseIdBatch(type, ids);
	}
	
	/**
	 * Pairs a matched id element with the Node of its parent, which decides whether it is
	 * converted as a status id or a comment id.
	 */
	class ElementConvert{
		public Element element;
		public ResponseInfo.Node n ;
		private ElementConvert(Element element,ResponseInfo.Node n){
			this.element = element;
			this.n = n;
		}
	}
}
