/*
 * Holds thirteen extra profile values and converts them to and from a JSON object keyed by each
 * value's enum name. The nested enum lists the values in JSON order and gives each a default and a
 * flag for HTML escaping; only remarkName, vtitle and tag carry the flag. The JSON constructor
 * unescapes those three once while reading and toHtmlEscapeJson escapes them once while writing.
 * toJson and setNewValue pass them through unchanged. Null values fall back to defaults, empty
 * text for strings and 0 for numbers, so a populated object has no null fields.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.user.util.CharEscapeUtil;
import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.math.NumberUtils;

public class OUserExtra implements Serializable{

	private static final long serialVersionUID = 3293473463335513106L;

	/**
	 * Keeps the raw text given to the JSON constructor, before any unescaping; it stays null for
	 * objects built by the factory.
	 */
	private String originalString;
	
	private String remarkName;
	
	private String vtitle;
	
	private String sign;
	
	private String tag;
	
	private String coverImg_pid;
	private String coverImg_coordinates;
	private String coverImg_pid_mobile;
	private String coverImg_coordinates_iphone;
	private Long ulevel;
	private String avatar_hd_pid;
	private String avatar_hd_coordinates;
	private Long mgPrivilege;
	private Integer ptype;
	
	/**
	 * Each constant reads and writes one field through the public getters and setters. Its first
	 * argument is the escape flag and its second the default, stored as text.
	 */
	public static enum OUserExtraField{
		remarkName(true, ""){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getRemarkName();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setRemarkName(value);
			}
		},
		
		sign(false, ""){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getSign();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setSign(value);
			}
		},
		
		vtitle(true, ""){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getVtitle();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setVtitle(value);
			}
		},
		
		tag(true, ""){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getTag();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setTag(value);
			}
		},
		
		coverImg_pid(false, ""){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getCoverImg_pid();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setCoverImg_pid(value);
			}	
		},
		
		coverImg_coordinates(false, ""){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getCoverImg_coordinates();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setCoverImg_coordinates(value);
			}
		},
		
		coverImg_pid_mobile(false, ""){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getCoverImg_pid_mobile();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setCoverImg_pid_mobile(value);
			}
		},
		
		coverImg_coordinates_iphone(false, ""){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getCoverImg_coordinates_iphone();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setCoverImg_coordinates_iphone(value);
			}
		},
		
		ulevel(false, 0L){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getUlevel();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				// Falls back to 0 on unparseable text, so "12" gives 12 and "abc" gives 0.
				extra.setUlevel(NumberUtils.toLong(value, 0));
			}
		},
		
		avatar_hd_pid(false, ""){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getAvatar_hd_pid();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setAvatar_hd_pid(value);
			}
		},
		
		avatar_hd_coordinates(false, ""){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getAvatar_hd_coordinates();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setAvatar_hd_coordinates(value);
			}
		},
		
		ptype(false, 0){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getPtype();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				// The one-argument toInt also falls back to 0 on null or unparseable text.
				extra.setPtype(NumberUtils.toInt(value));
			}
		},
		
		mgPrivilege(false, 0l){
			@Override
			protected Object getValue(OUserExtra extra) {
				return extra.getMgPrivilege();
			}

			@Override
			protected void setValue(OUserExtra extra, String value) {
				extra.setMgPrivilege(NumberUtils.toLong(value, 0l));
			}
		}
		;
		
		private OUserExtraField(boolean isNeedHtmlEscape, Object defValue){
			this.isNeedHtmlEscape = isNeedHtmlEscape;
			// The default is kept as text so it can be fed back through setValue, e.g. 0L becomes
			// "0" and then parses to 0.
			this.defValue = defValue.toString();
		}
		
		private boolean isNeedHtmlEscape;
		private String defValue;
		
		protected abstract Object getValue(OUserExtra extra);
		
		protected abstract void setValue(OUserExtra extra, String value);
		
		/**
		 * Returns null for a null object; a null field yields the default text, so an unset sign
		 * gives "" and an unset ulevel gives "0".
		 */
		public String value(OUserExtra extra){
			if(extra == null){
				return null;
			}
			Object value = this.getValue(extra);
			return (value == null) ? this.defValue : value.toString();
		}
		
		/**
		 * Substitutes the default for null before storing and applies no HTML unescaping, so the
		 * text is stored exactly as given.
		 */
		public void setField(OUserExtra extra, String value){
			value = (value == null) ? defValue : value;
			this.setValue(extra, value);
		}
		
		/**
		 * Escapes only flagged fields, once, through Util; the others are returned exactly as
		 * value gives them.
		 */
		private String htmlEscapeValue(OUserExtra extra){
			if(isNeedHtmlEscape){
				return Util.htmlEscapeOnce(this.value(extra));
			}else{
				return this.value(extra);
			}
		}
		
		/**
		 * Used while reading JSON. The default is substituted before unescaping, so a null
		 * remarkName becomes "", while a flagged non-null value is unescaped once before it is
		 * stored.
		 */
		private void setHtmlField(OUserExtra extra, String value){
			value = (value == null) ? defValue : value;
			if(isNeedHtmlEscape){
				value = Util.htmlUnEscapeOnce(value);
			}
			this.setValue(extra, value);
		}
	}
	
	/**
	 * Writes every field in enum order under its constant name, without escaping, using the
	 * default text for null fields.
	 */
	public String toJson(){
		JsonBuilder jb = new JsonBuilder();
		for(OUserExtraField uef : OUserExtraField.values()){
			jb.append(uef.name(), uef.value(this));
		}
		return jb.flip().toString();
	}
	
	/**
	 * Same keys and order as toJson, but remarkName, vtitle and tag are HTML-escaped once,
	 * reversing the unescape the JSON constructor applied.
	 */
	public String toHtmlEscapeJson(){
		JsonBuilder jb = new JsonBuilder();
		for(OUserExtraField uef : OUserExtraField.values()){
			jb.append(uef.name(), uef.htmlEscapeValue(this));
		}
		return jb.flip().toString();
	}
	
	public OUserExtra(String extra) throws Exception {
		originalString = extra;
		/**
		 * We need to unescape the json string now
		 */
		JsonWrapper jw = new JsonWrapper(CharEscapeUtil.forJSON(extra, false));
		// Each field is read under its constant name and goes through setHtmlField, so null
		// entries take defaults and flagged entries are unescaped.
		for(OUserExtraField uef : OUserExtraField.values()){
			uef.setHtmlField(this, jw.get(uef.name()));
		}
	}
	
	OUserExtra(){
	}
	
	/**
	 * Sets every field to its default: empty strings, and 0 for ulevel, ptype and mgPrivilege;
	 * originalString stays null.
	 */
	public static OUserExtra getOUserExtra(){
		OUserExtra ue = new OUserExtra();
		for(OUserExtraField uef : OUserExtraField.values()){
			uef.setField(ue, uef.defValue);
		}
		return ue;
	}
	
	/**
	 * Includes every non-null field with its text form. After the JSON constructor or the factory
	 * that is all thirteen, since setField and setHtmlField never pass null to a setter.
	 */
	public HashMap<OUserExtraField, String> getModified(){
		HashMap<OUserExtra.OUserExtraField, String> modified = new HashMap<OUserExtra.OUserExtraField, String>();
		for(OUserExtraField uef : OUserExtraField.values()){
			if(uef.getValue(this) != null){
				modified.put(uef, uef.value(this));
			}
		}
		return modified;
	}
	
	/**
	 * Entries go through setField, so a null entry resets that field to its default and flagged
	 * text is stored without unescaping. A null map changes nothing, and this object is returned
	 * for chaining.
	 */
	public OUserExtra setNewValue(final Map<OUserExtraField, String> modified){
		if(modified == null){
			return this;
		}
		for(OUserExtraField uef : modified.keySet()){
			uef.setField(this, modified.get(uef));
		}
		return this;
	}
	
	public String getOriginalString() {
		return originalString;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getVtitle() {
		return vtitle;
	}

	public void setVtitle(String vtitle) {
		this.vtitle = vtitle;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
 

	public String getCoverImg_pid() {
		return coverImg_pid;
	}

	public void setCoverImg_pid(String coverImg_pid) {
		this.coverImg_pid = coverImg_pid;
	}

	public String getCoverImg_coordinates() {
		return coverImg_coordinates;
	}

	public void setCoverImg_coordinates(String coverImg_coordinates) {
		this.coverImg_coordinates = coverImg_coordinates;
	}

	public Long getUlevel() {
		return ulevel;
	}

	public void setUlevel(Long ulevel) {
		this.ulevel = ulevel;
	}

	public String getAvatar_hd_pid() {
		return avatar_hd_pid;
	}

	public void setAvatar_hd_pid(String avatar_hd_pid) {
		this.avatar_hd_pid = avatar_hd_pid;
	}

	public String getCoverImg_pid_mobile() {
		return coverImg_pid_mobile;
	}

	public void setCoverImg_pid_mobile(String coverImg_pid_mobile) {
		this.coverImg_pid_mobile = coverImg_pid_mobile;
	}

	public String getCoverImg_coordinates_iphone() {
		return coverImg_coordinates_iphone;
	}

	public void setCoverImg_coordinates_iphone(String coverImg_coordinates_iphone) {
		this.coverImg_coordinates_iphone = coverImg_coordinates_iphone;
	}

	public String getAvatar_hd_coordinates() {
		return avatar_hd_coordinates;
	}

	public void setAvatar_hd_coordinates(String avatar_hd_coordinates) {
		this.avatar_hd_coordinates = avatar_hd_coordinates;
	}

	public Long getMgPrivilege() {
		return mgPrivilege;
	}

	public void setMgPrivilege(Long mgPrivilege) {
		this.mgPrivilege = mgPrivilege;
	}

	public Integer getPtype() {
		return ptype;
	}

	public void setPtype(Integer ptype) {
		this.ptype = ptype;
	}

	@Override
	public String toString() {
		// Builds the text by commons-lang reflection over the fields, using the style instance
		// from NoNullFieldToStringStyle.
		return ToStringBuilder.reflectionToString(this, NoNullFieldToStringStyle.getInstance());
	}
}
