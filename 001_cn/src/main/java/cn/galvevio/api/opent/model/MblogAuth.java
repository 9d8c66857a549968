/*
 * Holds an application's key, secret, settings, developer and a free-form property map as a
 * serializable bean. Plain getters and setters pass fields through. getApp_logo swaps in a default
 * image unless the app's status and logo pass a check, and toString masks the secret.
 */
package cn.galvevio.api.opent.model;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 微博商业合作Model 
 */

public class MblogAuth implements Serializable {
	
	private static final long serialVersionUID = 547985029219036778L;

    private static final String DEFAULT_LOGO = "http://img.example/miniblog2style/images/developer/default_50.gif";
    
	private String app_key;
	private String app_secret;
	private int datatype = 1;
	private PostSource postSource;
	private String accessip = "*";
	private SinaUser developer;
	private String app_logo;
	private int app_status;
	/**
	 * Extra attributes keyed by name. getProperty returns null for a name never set, and
	 * setProperty with an existing name replaces its value.
	 */
	private final Map<String,Object> properties = new HashMap<String, Object>();
	
	public Object getProperty(String name) {
		return properties.get(name);
	}

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
	
	@Override
    public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("MblogAuth{");
		sb.append("app_key:").append(app_key);
		// The secret is never printed: a set secret shows as asterisks, and only a null one shows
		// as null. The developer, status and property map are left out of the text.
		sb.append(",app_secret:").append(app_secret == null ? "null" : "******");
		sb.append(",datatype:").append(datatype);
		sb.append(",accessip:").append(accessip);
		sb.append(",postSource:").append(postSource);
		sb.append(",app_logo:").append(app_logo);
		sb.append("}");
		return sb.toString();
	}
	
	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public String getApp_secret() {
		return app_secret;
	}

	public void setApp_secret(String app_secret) {
		this.app_secret = app_secret;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public String getAccessip() {
		return accessip;
	}

	public void setAccessip(String accessip) {
		this.accessip = accessip;
	}

	public int getApp_status() {
		return app_status;
	}

	public void setApp_status(int app_status) {
		this.app_status = app_status;
	}
	
	public PostSource getPostSource() {
		return postSource;
	}

	public void setPostSource(PostSource postSource) {
		this.postSource = postSource;
	}

	public String getApp_logo() {
        if(app_status != 1){
            return DEFAULT_LOGO;
        }
        if(app_logo != null && app_logo.startsWith("http://")){
            return app_logo;
        }
		return DEFAULT_LOGO;
	}

	public void setApp_logo(String logo) {
		app_logo = logo;
	}

	public SinaUser getDeveloper() {
		return developer;
	}

	public void setDeveloper(SinaUser developer) {
		this.developer = developer;
	}
	
	
}
