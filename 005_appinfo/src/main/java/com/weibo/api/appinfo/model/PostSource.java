/*
 * Holds a post source as an id, a display name and a URL, and renders it as an HTML anchor for
 * JSON and XML output. toJsonObj and toJson emit the anchor without the id, while toDBJsonObj adds
 * an id attribute. parseJson reads that anchor text back by fixed character offsets, so the writer
 * and the parser must keep the same attribute order and spacing. main round-trips a sample through
 * toDBJsonObj and parseJson.
 */
package com.weibo.api.appinfo.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.Util;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class PostSource implements Serializable {
	private static final long serialVersionUID = -6730954415784341365L;

	public int id;
	public String name = "Web";
	public String url = "http://portal.example";
	
	/** 默认的source */
	public static final PostSource defaultPostSource = new PostSource(1, "Example Platform", "http://home.example/");
	
	public PostSource(int id, String name, String url){
		this.id = id;
		this.name = name;
		this.url = url;
	}
	
	public PostSource(){}
	public PostSource(int id){
		this.id = id;
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("PostSource{");
		sb.append("id:").append(id);
		sb.append(",name:").append(name);
		sb.append(",url:").append(url);
		sb.append("}");
		return sb.toString();
	}
	
	public JsonBuilder toJsonObj(){
		StringBuilder sb = new StringBuilder(32);
		sb.append("<a href=\"").append(url).append("\" rel=\"nofollow\">")
				.append(name).append("</a>");
		JsonBuilder jb = new JsonBuilder(sb.toString(),false);
		return jb;
	}
	public JsonBuilder toDBJsonObj(){
		StringBuilder sb = new StringBuilder(32);
		sb.append("<a id=\"").append(id).append("\" href=\"").append(url).append("\" rel=\"nofollow\">")
				.append(name).append("</a>");
		JsonBuilder jb = new JsonBuilder(sb.toString(),false);
		return jb;
	}

	public String toJson(){
		return toJsonObj().toString();
	}
	/**
	 * Writes the element with a two-space indent and newlines, at indent level 1; an IOException
	 * is only printed, and whatever already reached the writer is returned.
	 */
	public String toXml(){
		StringWriter sw = new StringWriter();
		XMLWriter writer = new XMLWriter(sw,new OutputFormat("  ",true));
		try {
			writer.setIndentLevel(1);
			writer.write(toXmlObj("source"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}
	public Element toXmlObj(String tag){
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("a");
		root.addAttribute("href", url);
		root.addText(name);
		return root;
	}
	
	/**
	 * Returns null for a null node, or when either href= or the rel marker is missing or found at
	 * position 0.
	 */
	public static PostSource parseJson(JsonNode jsNode){
		PostSource ps = null;
		if(jsNode!=null){
			// 第一步:解析<a href="xxx" rel="nofollow">xxxxx</a>
			String psValue = jsNode.getTextValue().trim();
			int len = psValue.length();
			int hrefPos = psValue.indexOf("href=");
			int relPos = psValue.indexOf("rel=\"nofollow\">");
			if(hrefPos>0 && relPos>0){
				// 解析url
				String urlStr = psValue.substring(hrefPos+6,relPos).trim();
				urlStr = urlStr.substring(0,urlStr.length()-1);
				ps = new PostSource();
				ps.url = urlStr;
				ps.name = psValue.substring(relPos+15,len-4);
				
				// 第二步:解析<a id="xxx" 的ID
				int idPos = psValue.indexOf("id=\"");
				// For <a id="1" href=..., idPos is 3, so the id starts at 7, and hrefPos is 10, so
				// the id ends at 8, before the quote and space; this gives "1". Without an id
				// attribute, ps.id keeps 0.
				if(idPos > 0 && idPos + 4 < hrefPos - 2){
					String idStr = psValue.substring(idPos+4, hrefPos - 2);
					ps.id = Util.convertInt(idStr);
				}
			}
		}
		return ps;
	}

	// get & set
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static void main(String[] args) throws Exception {
		PostSource ps = new PostSource();
		ps.id=1;
		ps.name = "name";
		ps.url = "http://123";
		String json = ps.toDBJsonObj().toString();
		System.out.println("js:"+json);
		PostSource ps2 = parseJson(new ObjectMapper().readTree(json));
		System.out.println("js:"+ps2.toJson());
	}

}
