/*
 * Models where a post was sent from as an id, a display name and a link, and converts it to an
 * HTML anchor string, to dom4j and StAX XML, and back from JSON text. toJsonObj writes the anchor
 * without the id, while toDBJsonObj adds an id attribute. parseJson reads that DB form back using
 * fixed string offsets, so the two must keep the same attribute order and spacing.
 */
package cn.galvevio.api;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.model.Cacheable;
import cn.galvevio.api.util.StaxXmlGenerator;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * <p>Description: 			微博来源类别</p>
 * <p>Examples:			微博 weibo.com</p>
 */
public class PostSource implements Cacheable {
	private static final long serialVersionUID = -6730954415784341365L;
	public int id;
	/**
	 * name	微博来源名称
	 */
	public String name 		= "Web";
	/**
	 * url	微博来源url地址
	 */
	public String url 		= "http://t.sina.com.cn";
	
	/**
	 * Shared default source with id 1.
	 */
	public static final PostSource defaultPostSource = new PostSource(
			1, "微博 weibo.com", "http://weibo.com/");
	
	public PostSource(int id, String name, String url) {
		this.id = id;
		this.name = name;
		this.url = url;
	}
	
	/**
	 * Keeps the field defaults "Web" and the default URL; the id-only constructor below also keeps
	 * them.
	 */
	public PostSource() {}
	
	public PostSource(int id) {
		this.id = id;
	}

	@Override
	public JsonBuilder toJsonObj() {
		StringBuilder sb = new StringBuilder(32);
		sb.append("<a href=\"").append(url).append("\" rel=\"nofollow\">").append(name).append("</a>");
        JsonBuilder jb = new JsonBuilder(sb.toString(), false);	
        return jb;
	}
	
	/**
	 * The attribute order (id, then href, then rel="nofollow") and the single spaces between them
	 * are exactly what parseJson's offsets expect.
	 */
	public JsonBuilder toDBJsonObj() {
		StringBuilder sb = new StringBuilder(32);
		sb.append("<a id=\"").append(id).append("\"").append(" href=\"").append(url).append("\" rel=\"nofollow\">").append(name).append("</a>");
        JsonBuilder jb = new JsonBuilder(sb.toString(), false);	
        return jb;
	}

	@Override
	public String toJson()
    {
        return toJsonObj().toString();
    }
 
	@Override
    public String toXml()
    {
    	// An IOException is only printed, and whatever was written before it is returned.
    	StringWriter sw = new StringWriter();
		XMLWriter writer = new XMLWriter(sw,
				new OutputFormat("  ", true));
		try {
			writer.setIndentLevel(1);
			writer.write(this.toXmlObj("source"));

		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
    }
    
	@Override
    public Element toXmlObj(String tag)
    {
    	// Builds a new document whose root is an <a> element carrying href and the name as text.
    	Document doc = DocumentHelper.createDocument();
    	Element root = doc.addElement("a");
		root.addAttribute("href", url);
		root.addText(name);
		return root;
    }
    
    /**
     * Wraps the <a> element, with href as its attribute, inside an element named by tag.
     */
    public String toStaxXml(String tag) {
		Writer writer = new StringWriter(64);
		StaxXmlGenerator root = new StaxXmlGenerator(writer);
		root.startObject(tag);
		root.write("a", name, "href", url);
		root.endObject();
		return writer.toString();
	}
    
    /**
     * 从形如 &lt;a id="" href="" rel="nofollow"&gt;name&lt;/a&gt; 的文本解析来源
     * @param jsNode
     */
    public static PostSource parseJson(JsonNode jsNode)
    {
    	if(jsNode == null) {
    		return null;
    	}
    	//status iphone 返回string 类型
    	String psValue = jsNode.getTextValue().trim();  //<a id="" href="" rel="nofollow">weibo</a> 
    	int len = psValue.length();
    	// Both markers must sit after position 0. A missing marker gives -1 and the method returns
    	// null.
    	int hrefPos = psValue.indexOf("href=");
    	int relPos = psValue.indexOf("rel=\"nofollow\">");
    	if(hrefPos <= 0 || relPos <= 0) {
    		return null;
    	}
    	String urlStr = psValue.substring(hrefPos+6,relPos).trim();   //?"http://weibo.com/" rel=?
    	urlStr = urlStr.substring(0,urlStr.length() - 1);
    	PostSource ps = new PostSource();
    	ps.url = urlStr; 
    	//name 
    	ps.name = psValue.substring(relPos+15,len-4);
    	//id
    	int idPos = psValue.indexOf("id=\"");      
    	// The id is read only when id=" comes before href with at least one character between.
    	// hrefPos-2 drops the closing quote and the space, so "1" is passed to Util.convertInt;
    	// otherwise id stays 0.
    	if(idPos > 0 && idPos+4 < hrefPos-2){
    		String idStr = psValue.substring(idPos+4,hrefPos-2); //?" href=?
        	ps.id = Util.convertInt(idStr);
    	}
    	return ps;
    }
    
    /**
	 * @param args
	 */
	public static void main(String[] args) throws Exception{
		PostSource ps = new PostSource();
		ps.id = 1;
		ps.name = "name";
		ps.url = "http://123";
		String json = ps.toDBJsonObj().toString();
		System.out.println("js:"+json);
		
		// Round trip: the DB anchor string is parsed back as a JSON text node and printed through
		// toJson, which drops the id again.
		JsonNode jsNode = new ObjectMapper().readTree(new JsonFactory().createJsonParser(new StringReader(json)));
		PostSource ps2 = parseJson(jsNode);
		System.out.println("js:"+ps2.toJson());
	}

}
