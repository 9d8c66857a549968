/*
 * Holds eight per-user settings and converts them to and from a JSON object whose keys are the
 * numeric indexes "1" to "8", not field names. The nested enum gives each setting its key, its
 * default and a parser from string to field value. Because of that, the JSON constructor, the
 * default factory, toJson, getModified and setNewValue all just loop over the enum constants.
 * Parsing is lenient: a null or non-numeric value becomes 1, and a null version becomes "3.6", so
 * a populated object has no null settings.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.math.NumberUtils;

public class OUserExtSettings implements Serializable{

	private static final long serialVersionUID = 1208142429070086757L;
	
	/**
	 * Keeps the text passed to the JSON constructor; it stays null for objects built by the
	 * factory.
	 */
	private String originalString;
	
	// Visiting me's picture;
	private Integer photoNick;
	private Integer photoTicon;
	private Integer photoTurl;
	
	// Big pic position
	private Integer photoPicPosition;
	
	// Which edition can be selected
	private String verionSel;
	
	// Whether I recommend to people who may be interested in intimate contacts
	private Integer recomToInCommon;
	
	// Whether I recommend to friends of friends
	private Integer recomToIndirect;
	
	// Who can @ me
	private Integer whoCanAtMe;
	
	OUserExtSettings(){
		
	}
	
	/**
	 * Feeds each constant's default string back through its own parser, so "1" parses to 1 and the
	 * version becomes "3.6".
	 */
	public static OUserExtSettings getOUserExtSettings(){
		OUserExtSettings oues = new OUserExtSettings();
		for(OUserExtSettingsFactor ousf : OUserExtSettingsFactor.values()){
			ousf.setValue(oues, ousf.defaultStrDBValue);
		}
		return oues;
	}

	/**
	 * Reads each setting under its index key, e.g. whoCanAtMe under "8", and lets the parser apply
	 * its fallback, so a value "abc" under "1" leaves photoNick at 1.
	 */
	public OUserExtSettings(String settings) throws Exception {
		this.originalString = settings;
		JsonWrapper jw = new JsonWrapper(settings);
		for(OUserExtSettingsFactor ousf : OUserExtSettingsFactor.values()){
			String value = jw.get(ousf.key());
			ousf.setValue(this, value);
		}
	}
	
	/**
	 * Constants are visited in declaration order, so keys come out "1" to "8"; a null field is
	 * written as its default string rather than omitted.
	 */
	public String toJson(){
		JsonBuilder jb = new JsonBuilder(64);
		for(OUserExtSettingsFactor ousf : OUserExtSettingsFactor.values()){
			String value = ousf.value(this);
			jb.append(ousf.key(), value);
		}
		return jb.flip().toString();
	}
	
	/**
	 * Includes every setting whose field is non-null. After the JSON constructor or the factory
	 * that is all eight, since every parser assigns a value.
	 */
	public HashMap<OUserExtSettingsFactor, String> getModified(){
		HashMap<OUserExtSettingsFactor, String> modified = new HashMap<OUserExtSettings.OUserExtSettingsFactor, String>();
		for(OUserExtSettingsFactor ouesf : OUserExtSettingsFactor.values()){
			if(ouesf.getValue(this) != null){
				modified.put(ouesf, ouesf.value(this));
			}
		}
		return modified;
	}
	
	/**
	 * Each entry goes through the setting's parser, so a null or unparseable entry becomes 1 (or
	 * "3.6" for the version) instead of being skipped. A null map changes nothing, and this object
	 * is returned for chaining.
	 */
	public OUserExtSettings setNewValue(final Map<OUserExtSettingsFactor, String> modified){
		if(modified == null){
			return this;
		}
		for(OUserExtSettingsFactor ouesf : modified.keySet()){
			ouesf.setValue(this, modified.get(ouesf));
		}
		return this;
	}
	
	/**
	 * Each constant binds one field: its first argument becomes the JSON key, its second the
	 * default, and its overrides read the field and parse a string into it.
	 */
	public enum OUserExtSettingsFactor{
		
		photoNick(1, 1){
			@Override
			protected Object getValue(OUserExtSettings extSettings) {
				return extSettings.photoNick;
			}

			@Override
			public void setValue(OUserExtSettings extSettings, String value) {
				extSettings.photoNick = NumberUtils.toInt(value, 1);
			}
		},
		
		photoTicon(2, 1){
			@Override
			protected Object getValue(OUserExtSettings extSettings) {
				return extSettings.photoTicon;
			}

			@Override
			public void setValue(OUserExtSettings extSettings, String value) {
				extSettings.photoTicon = NumberUtils.toInt(value, 1);
			}
		},
		
		photoTurl(3, 1){
			@Override
			protected Object getValue(OUserExtSettings extSettings) {
				return extSettings.photoTurl;
			}

			@Override
			public void setValue(OUserExtSettings extSettings, String value) {
				extSettings.photoTurl = NumberUtils.toInt(value, 1);
			}
		},
		
		photoPicPosition(4, 1){
			@Override
			protected Object getValue(OUserExtSettings extSettings) {
				return extSettings.photoPicPosition;
			}

			@Override
			public void setValue(OUserExtSettings extSettings, String value) {
				extSettings.photoPicPosition = NumberUtils.toInt(value, 1);
			}
		},
		
		verionSel(5, "3.6"){
			@Override
			protected Object getValue(OUserExtSettings extSettings) {
				return extSettings.verionSel;
			}

			@Override
			public void setValue(OUserExtSettings extSettings, String value) {
				// The literal text "null" is treated like a real null; any other string, the empty
				// one included, is kept as is.
				extSettings.verionSel = (value == null || "null".equals(value)) ? "3.6" : value;
			}
		},
		
		recomToIndirect(6, 1){
			@Override
			protected Object getValue(OUserExtSettings extSettings) {
				return extSettings.recomToIndirect;
			}

			@Override
			public void setValue(OUserExtSettings extSettings, String value) {
				extSettings.recomToIndirect = NumberUtils.toInt(value, 1);
			}
		},
		
		recomToInCommon(7, 1){
			@Override
			protected Object getValue(OUserExtSettings extSettings) {
				return extSettings.recomToInCommon;
			}

			@Override
			public void setValue(OUserExtSettings extSettings, String value) {
				extSettings.recomToInCommon = NumberUtils.toInt(value, 1);
			}
		},
		
		whoCanAtMe(8, 1){
			@Override
			protected Object getValue(OUserExtSettings extSettings) {
				return extSettings.whoCanAtMe;
			}

			@Override
			public void setValue(OUserExtSettings extSettings, String value) {
				extSettings.whoCanAtMe = NumberUtils.toInt(value, 1);
			}
		};
		
		private static Map<String, OUserExtSettingsFactor> nameMap = 
												new HashMap<String, OUserExtSettingsFactor>();
		
		private static Map<Integer, OUserExtSettingsFactor> enumMap = 
												new HashMap<Integer, OUserExtSettingsFactor>();
		
		private int idx;
		private Object defaultDBValue;
		private String defaultStrDBValue;
		
		static{
			// The maps are filled here rather than in the constructor because an enum's static
			// fields are not yet initialised while its constants are being constructed.
			for(OUserExtSettingsFactor uesf : OUserExtSettingsFactor.values()){
				enumMap.put(uesf.idx, uesf);
				// Names are stored upper-cased so getByName ignores case: "WHOCANATME" and
				// "whoCanAtMe" both find whoCanAtMe.
				nameMap.put(uesf.name().toUpperCase(), uesf);
			}
		}
		
		private OUserExtSettingsFactor(int idx, Object defaultDBValue) {
			this.idx = idx;
			this.defaultDBValue = defaultDBValue;
			this.defaultStrDBValue = defaultDBValue.toString();
		}
		
		public String key(){
			return String.valueOf(idx);
		}
		
		protected abstract Object getValue(OUserExtSettings extSettings);
		
		public abstract void setValue(OUserExtSettings extSettings, String value);
		
		/**
		 * Returns null only for a null object; a null field yields the default string, e.g. an
		 * unset photoTurl gives "1".
		 */
		public String value(OUserExtSettings extSettings){
			if(extSettings == null){
				return null;
			}
			Object value = this.getValue(extSettings);
			return (value == null) ? this.defaultStrDBValue : value.toString();
		}
		
		/**
		 * Returns null for an index with no constant, such as 0 or 9.
		 */
		public static OUserExtSettingsFactor getByIdx(Integer idx) {
			return enumMap.get(idx);
		}
		
		public static OUserExtSettingsFactor getByName(String name){
			// A null name throws NullPointerException from toUpperCase; an unknown name returns
			// null.
			return nameMap.get(name.toUpperCase());
		}
		
		/**
		 * 0 gives 1, and any other value, 1 or 2 alike, gives 0.
		 */
		public static final int convertSetting(int value){
			return (value == 0) ? 1 : 0;
		}
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, NoNullFieldToStringStyle.getInstance());
	}
	

	public String getOriginalString() {
		return originalString;
	}

	public Integer getPhotoNick() {
		return photoNick;
	}

	public void setPhotoNick(Integer photoNick) {
		this.photoNick = photoNick;
	}

	public Integer getPhotoTicon() {
		return photoTicon;
	}

	public void setPhotoTicon(Integer photoTicon) {
		this.photoTicon = photoTicon;
	}

	public Integer getPhotoTurl() {
		return photoTurl;
	}

	public void setPhotoTurl(Integer photoTurl) {
		this.photoTurl = photoTurl;
	}

	public Integer getPhotoPicPosition() {
		return photoPicPosition;
	}

	public void setPhotoPicPosition(Integer photoPicPosition) {
		this.photoPicPosition = photoPicPosition;
	}

	/**
	 * Unboxes the Integer field, so this throws NullPointerException while the field is null, as
	 * after the package-private no-argument constructor alone.
	 */
	public int getRecomToInCommon() {
		return recomToInCommon;
	}

	public void setRecomToInCommon(int recomToInCommon) {
		this.recomToInCommon = recomToInCommon;
	}

	public int getRecomToIndirect() {
		return recomToIndirect;
	}

	public void setRecomToIndirect(int recomToIndirect) {
		this.recomToIndirect = recomToIndirect;
	}

	public int getWhoCanAtMe() {
		return whoCanAtMe;
	}

	public void setWhoCanAtMe(int whoCanAtMe) {
		this.whoCanAtMe = whoCanAtMe;
	}
}
