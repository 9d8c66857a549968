/*
 * Holds a user's extended profile attributes and converts them to and from a flat JSON object. The
 * nested enum lists each attribute together with its default value, an HTML-escape flag and a
 * getter/setter pair, and every bulk operation loops over the enum constants. The String
 * constructor parses JSON into the fields, un-escaping the flagged ones. toJson and
 * toHtmlEscapeJson write the fields back out, and getModified and setNewValue move values between
 * an instance and a field-keyed map of strings. Adding an attribute takes a field, its accessors
 * and one enum constant, and the JSON parsing, defaults and output then pick it up.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.user.util.CharEscapeUtil;
import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.math.NumberUtils;

/**
 * user extra
 */
public class UserExtra implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after recompiling; changing it makes
     * previously serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 103688108267981762L;

	/**
     * UserExtra 字段
     */
    public static enum UserExtraField {
    	
        /**
         * As the first constant, this is the first key written by toJson and toHtmlEscapeJson.
         */
        sign(false, ""){			/*简介*/
			protected Object getValue(UserExtra extra) {
				return extra.getSign();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setSign(value);
			}
        },
        
        /**
         * Escape flag is true, so the JSON constructor stores this value HTML-unescaped once, and
         * toHtmlEscapeJson escapes it once again on output.
         */
        vtitle(true, ""){			/*微博认证信息*/
			protected Object getValue(UserExtra extra) {
				return extra.getVtitle();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVtitle(value);
			}
        },
        
        /**
         * Unparsable or empty text becomes 0 through NumberUtils.toLong. For example, "12" stores
         * 12L and "abc" stores 0L, so after setField this field is never null.
         */
        star(false, 0L){			/*微博星图*/
			protected Object getValue(UserExtra extra) {
				return extra.getStar();
			}

			protected void setValue(UserExtra extra, String value) {
				// setStar takes a primitive long, so the parsed number is autoboxed into the Long
				// field.
				extra.setStar(NumberUtils.toLong(value, 0));		
			}       
        },	
        
        /**
         * Escape flag is true, like vtitle: stored unescaped after parsing and escaped once in
         * toHtmlEscapeJson.
         */
        tag(true, ""){				/*用户标签*/
			protected Object getValue(UserExtra extra) {
				return extra.getTag();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setTag(value);
			}
        },
        
        coverImg_pid(false, ""){	/*PC封面图*/
			protected Object getValue(UserExtra extra) {
				return extra.getCoverImg_pid();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setCoverImg_pid(value);
			}
        },
        
        coverImg_coordinates(false, ""){	/*PC封面图对位信息*/
			protected Object getValue(UserExtra extra) {
				return extra.getCoverImg_coordinates();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setCoverImg_coordinates(value);
			}
        },
        
        coverImg_pid_mobile(false, ""){		/*移动端封面图*/
			protected Object getValue(UserExtra extra) {
				return extra.getCoverImg_pid_mobile();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setCoverImg_pid_mobile(value);
			}
        },
        
        coverImg_coordinates_iphone(false, ""){	/*移动端封面图，对齐坐标*/
			protected Object getValue(UserExtra extra) {
				return extra.getCoverImg_coordinates_iphone();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setCoverImg_coordinates_iphone(value);
			}
        },
        
        audio_detail_page(false, ""){
			protected Object getValue(UserExtra extra) {
				return extra.getAudio_detail_page();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setAudio_detail_page(value);
			}
        },

    	audio_play_addr(false, ""){
			protected Object getValue(UserExtra extra) {
				return extra.getAudio_play_addr();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setAudio_play_addr(value);
			}
    	},
    	
    	/**
    	 * Uses the one-argument NumberUtils.toLong, which also falls back to 0 on bad input. It
    	 * behaves the same as the constants that pass 0 explicitly.
    	 */
    	ulevel(false, 0L){
			protected Object getValue(UserExtra extra) {
				return extra.getUlevel();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setUlevel(NumberUtils.toLong(value));
			}
    		
    	},
    	
    	/**
    	 * The third and last constant with the escape flag set. Its value gets the same
    	 * unescape-on-read and escape-on-write treatment.
    	 */
    	mblockwords(true, ""){		/*微博内屏蔽词*/
			protected Object getValue(UserExtra extra) {
				return extra.getMblockwords();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setMblockwords(value);
			}
    	},
    	
    	mbinfo(false, ""){
			protected Object getValue(UserExtra extra) {
				return extra.getMbinfo();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setMbinfo(value);
			}
    	},
    	
    	/**
    	 * Parsed with the one-argument NumberUtils.toInt, so text that is not an integer becomes
    	 * 0.
    	 */
    	ptype(false, 0){
			protected Object getValue(UserExtra extra) {
				return extra.getPtype();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setPtype(NumberUtils.toInt(value));
			}    			
    	},
    	
    	/**
    	 * mb_privilegeone through mb_privilegefour parse to long with fallback 0. getPrivileges
    	 * returns them together in this same order.
    	 */
    	mb_privilegeone(false, 0L){
			protected Object getValue(UserExtra extra) {
				return extra.getMb_privilegeone();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setMb_privilegeone(NumberUtils.toLong(value, 0));				
			}
    		
    	},
    	mb_privilegetwo(false, 0L){
			protected Object getValue(UserExtra extra) {
				return extra.getMb_privilegetwo();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setMb_privilegetwo(NumberUtils.toLong(value, 0));				
			}
    		
    	},
    	mb_privilegethree(false, 0L){
			protected Object getValue(UserExtra extra) {
				return extra.getMb_privilegethree();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setMb_privilegethree(NumberUtils.toLong(value, 0));				
			}
    		
    	},
    	mb_privilegefour(false, 0L){
			protected Object getValue(UserExtra extra) {
				return extra.getMb_privilegefour();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setMb_privilegefour(NumberUtils.toLong(value, 0));				
			}
    		
    	},
    	
    	avatar_hd_pid (false, ""){
			protected Object getValue(UserExtra extra) {
				return extra.getAvatar_hd_pid();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setAvatar_hd_pid(value);
			}
    	},
    	
    	avatar_hd_coordinates (false, ""){
			protected Object getValue(UserExtra extra) {
				return extra.getAvatar_hd_coordinates();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setAvatar_hd_coordinates(value);
			}
    	},
    	
    	/**
    	 * Stored and emitted as an opaque string; no JSON parsing is applied to its content here.
    	 */
    	ability_tags (false, ""){		// 记录标签信息的json串
			protected Object getValue(UserExtra extra) {
				return extra.getAbility_tags();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setAbility_tags(value);
			}
    	},
    	
    	mblockapps (false, ""){
			protected Object getValue(UserExtra extra) {
				return extra.getMblockapps();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setMblockapps(value);
			}
    	},

    	//--------------加V认证
    	verified_trade(false, ""){	//行业分类
			protected Object getValue(UserExtra extra) {
				return extra.getVerified_trade();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVerified_trade(value);
			}
    	},
    	verified_reason_url(false, ""){
			protected Object getValue(UserExtra extra) {
				return extra.getVerified_reason_url();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVerified_reason_url(value);
			}
    	},
    	verified_source(false, ""){ 	//认证公司/机构
			protected Object getValue(UserExtra extra) {
				return extra.getVerified_source();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVerified_source(value);
			}
    	},
    	verified_source_url(false, ""){
			protected Object getValue(UserExtra extra) {
				return extra.getVerified_source_url();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVerified_source_url(value);
			}
    	},
    	/**
    	 * Parsed with toInt and fallback 0, so a missing key or the default text "0" both give
    	 * state 0.
    	 */
    	verified_state(false, 0){		//审核状态
			protected Object getValue(UserExtra extra) {
				return extra.getVerified_state();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVerified_state(NumberUtils.toInt(value, 0));
			}
    	},
    	verified_reason_modified(false, ""){	//认证理由 
			protected Object getValue(UserExtra extra) {
				return extra.getVerified_reason_modified();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVerified_reason_modified(value);
			}
    	},
    	verified_contact_name(false, ""){	//联系人姓名
			protected Object getValue(UserExtra extra) {
				return extra.getVerified_contact_name();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVerified_contact_name(value);
			}
    	},
    	verified_contact_email(false, ""){	//e-mail
			protected Object getValue(UserExtra extra) {
				return extra.getVerified_contact_email();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVerified_contact_email(value);
			}
    	},
    	verified_contact_mobile(false, ""){
			protected Object getValue(UserExtra extra) {
				return extra.getVerified_contact_mobile();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVerified_contact_mobile(value);
			}
    	},
    	unicom_free_pc(false, ""){		//联通免费流程PC
			protected Object getValue(UserExtra extra) {
				return extra.getUnicom_free_pc();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setUnicom_free_pc(value);
			}
    	},
    	location_rights(false, 0){		//用户位置权限，默认为0
			protected Object getValue(UserExtra extra) {
				return extra.getLocation_rights();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setLocation_rights(NumberUtils.toInt(value, 0));
			}
    	},
    	menu(false, ""){				//自定义菜单
			protected Object getValue(UserExtra extra) {
				return extra.getMenu();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setMenu(value);
			}
    	},
    	worldcup_guess(false, 0){		//世界杯竞猜专属表情
			protected Object getValue(UserExtra extra) {
				return extra.getWorldcup_guess();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setWorldcup_guess(NumberUtils.toInt(value, 0));
			}
    	},
    	dianpings(false, ""){//点评
			protected Object getValue(UserExtra extra) {
				return extra.getDianpings();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setDianpings(value);
			}
    	},
    	sign_ext(false, ""){//插件签名档
			protected Object getValue(UserExtra extra) {
				return extra.getSign_ext();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setSign_ext(value);
			}
    	},
    	badge_top(false, ""){//特殊身份标识
			protected Object getValue(UserExtra extra) {
				return extra.getBadge_top();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setBadge_top(value);
			}
    	},
    	credit_score(false, 0){
			protected Object getValue(UserExtra extra) {
				return extra.getCredit_score();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setCredit_score(NumberUtils.toInt(value, 0));
			}
    	},
    	
    	verified_level(false, 0){  //微博身份级别
			protected Object getValue(UserExtra extra) {
				return extra.getVerified_level();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setVerified_level(NumberUtils.toInt(value, 0));
			}
    	},
    	
    	has_frozen_count(false, 0){
			protected Object getValue(UserExtra extra) {
				return extra.getHas_frozen_count();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setHas_frozen_count(NumberUtils.toInt(value, 0));
			}
    	},
    	
    	/**
    	 * Declared with an Integer default, but defValue only keeps its text "0". setValue parses
    	 * that text as long to fit the Long field.
    	 */
    	controller_setting(false, 0){
			protected Object getValue(UserExtra extra) {
				return extra.getController_setting();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setController_setting(NumberUtils.toLong(value, 0L));
			}
    	},
    	
    	/**
    	 * The JSON key is "ability", but the value lives in the user_ability field. Renaming the
    	 * constant would change the key, not the field.
    	 */
    	ability(false, 0){
			protected Object getValue(UserExtra extra) {
				return extra.getUser_ability();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setUser_ability(NumberUtils.toInt(value, 0));				
			}
    	},
    	
    	cardid(false, ""){
			protected Object getValue(UserExtra extra) {
				return extra.getCardid();
			}

			protected void setValue(UserExtra extra, String value) {
				extra.setCardid(value);
			}
    	};
    	
        /**
         * Set once per constant. Only vtitle, tag and mblockwords pass true; each other constant
         * passes false.
         */
        private boolean isNeedHtmlEscape;
        /**
         * Kept as text because setField and setHtmlField feed it through setValue, which parses
         * strings. 0L and 0 both become "0".
         */
        private String defValue;

        /**
         * defValue must be non-null because toString is called on it here. Each constant passes
         * either "" or a numeric zero.
         */
        private UserExtraField(boolean isNeedHtmlEscape, Object defValue) {
            this.isNeedHtmlEscape = isNeedHtmlEscape;
            this.defValue = defValue.toString();
        }

        /**
         * Returns the raw field, which may be null on an instance from the package-private
         * constructor; getModified relies on that null.
         */
        protected abstract Object getValue(UserExtra extra);

        /**
         * Always receives non-null text from setField or setHtmlField. Numeric constants convert
         * it, so their fields end up non-null.
         */
        protected abstract void setValue(UserExtra extra, String value);

        /**
         * Substitutes the default for a null field. For example, an unset star yields "0" and star
         * 5 yields "5". A null extra yields null rather than the default.
         */
        public String value(UserExtra extra) {
            if (extra == null) {
                return null;
            }
            Object value = getValue(extra);
            return value == null ? defValue : value.toString();
        }

        /**
         * extra must be non-null, since setValue calls a setter on it. A null value is replaced by
         * the default, so star gets "0" and sign gets "".
         */
        public void setField(UserExtra extra, String value) {
            value = value == null ? defValue : value;
            setValue(extra, value);
        }

        /**
         * Escapes only when the flag is set; value(extra) already applies the default for a null
         * field. Private, but reachable from the enclosing class.
         */
        private String htmlEscapeValue(UserExtra extra) {
            if (isNeedHtmlEscape) {
                return Util.htmlEscapeOnce(value(extra));
            } else {
                return value(extra);
            }
        }

        /**
         * Counterpart of htmlEscapeValue, used only by the JSON constructor. It applies the
         * default first, then unescapes the flagged fields, so a missing vtitle is stored as "".
         */
        private void setHtmlField(UserExtra extra, String value) {
            value = value == null ? defValue : value;
            if (isNeedHtmlEscape) {
                value = Util.htmlUnEscapeOnce(value);
            }
            setValue(extra, value);
        }
    }

    /**
     * Writes every attribute, including defaults for unset ones, with values as stored and no HTML
     * escaping.
     */
    public String toJson() {
        JsonBuilder jb = new JsonBuilder();
        for (UserExtraField uef : UserExtraField.values()) {
            jb.append(uef.name(), uef.value(this));
        }
        return jb.flip().toString();
    }

    /**
     * Same key set and order as toJson. Only the three flagged fields differ: they are escaped
     * once, reversing the unescape the JSON constructor applied.
     */
    public String toHtmlEscapeJson() {
        JsonBuilder jb = new JsonBuilder();
        for (UserExtraField uef : UserExtraField.values()) {
            jb.append(uef.name(), uef.htmlEscapeValue(this));
        }
        return jb.flip().toString();
    }

    /**
     * The raw text is saved before any escaping, so getOriginalString returns exactly the
     * argument. Every constant is then looked up by name and stored through setHtmlField, so keys
     * absent from the JSON get their defaults. Any exception from the wrapping propagates, and no
     * instance is produced.
     */
    public UserExtra(String extra) throws Exception {
		originalString = extra;
        // The text passes through CharEscapeUtil.forJSON before JsonWrapper parses it; the false
        // argument is passed through as given.
        JsonWrapper jw = new JsonWrapper(CharEscapeUtil.forJSON(extra, false));
		for (UserExtraField uef : UserExtraField.values()) {
			uef.setHtmlField(this, jw.get(uef.name()));
		}

	}

    /**
     * Leaves every field, and originalString, null. On such an instance getModified reports only
     * the fields set afterwards.
     */
    UserExtra() {
    }

    /**
     * Fills every attribute with its default: text fields become "" and numeric fields are parsed
     * from "0" to 0. originalString stays null.
     */
    public static UserExtra getUserExtra () {
        UserExtra ue = new UserExtra();
        for (UserExtraField uef : UserExtraField.values()) {
            uef.setField(ue, uef.defValue);
        }
        return ue;
    }

    /**
     * Collects only non-null fields, converted to text. For example, on a
     * package-private-constructed instance where only sign was set to "hi", the map is
     * {sign="hi"}. Instances from getUserExtra or the JSON constructor have every field set, so
     * they report all of them.
     */
    public HashMap<UserExtraField, String> getModified() {

    	HashMap<UserExtraField, String> modified = new HashMap<UserExtraField, String>();
        for (UserExtraField uef : UserExtraField.values()) {
            	if (uef.getValue(this) != null) {
            	    modified.put(uef, uef.value(this));
            	}
        }
        return modified;
    }

	/**
	 * Applies only the keys present; other fields keep their values. Values go through setField,
	 * not setHtmlField, so no HTML unescaping happens here, and a null value resets that field to
	 * its default. Returns this, so calls can be chained; a null map changes nothing.
	 */
	public UserExtra setNewValue(Map<UserExtraField, String> modified){
    	if(modified == null) return this;
    	for (UserExtraField uef : modified.keySet()) {
    		uef.setField(this, modified.get(uef));
		}

    	return this;

    }

    /**
     * Filled from the JSON key "cardid".
     */
    private String cardid;

    /**
     * @return the cardid
     */
    public String getCardid() {
        return cardid;
    }

    /**
     * @param cardid
     */
    public void setCardid(String cardid) {
        this.cardid = cardid;
    }


    /**
     * Filled from the JSON key "ability", not "user_ability".
     */
    private Integer user_ability;

    /**
     * @return user_ability
     */

    public Integer getUser_ability() {
        return user_ability;
    }

    /**
     * @param user_ability
     */
    public void setUser_ability(Integer user_ability) {
        this.user_ability = user_ability;
    }

    /**
     * Parsed from text with NumberUtils.toInt, falling back to 0.
     */
    private Integer credit_score;

    /**
     * @return credit_score
     */
    public Integer getCredit_score() {
        return credit_score;
    }
    

    /**
     * @param credit_score
     */
    public void setCredit_score(Integer credit_score) {
        this.credit_score = credit_score;
    }

    /**
     * Builds the text by reflection over this object's fields, using the given style instance.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, NoNullFieldToStringStyle.getInstance());
    }

    /**
     * mb_privilegeone through mb_privilegefour are read together by getPrivileges in this order.
     */
    private Long mb_privilegeone;
    private Long mb_privilegetwo;
    private Long mb_privilegethree;
    private Long mb_privilegefour;

	public Long getMb_privilegeone() {
		return mb_privilegeone;
	}

	public void setMb_privilegeone(Long mb_privilegeone) {
		this.mb_privilegeone = mb_privilegeone;
	}

	public Long getMb_privilegetwo() {
		return mb_privilegetwo;
	}

	public void setMb_privilegetwo(Long mb_privilegetwo) {
		this.mb_privilegetwo = mb_privilegetwo;
	}

	public Long getMb_privilegethree() {
		return mb_privilegethree;
	}

	public void setMb_privilegethree(Long mb_privilegethree) {
		this.mb_privilegethree = mb_privilegethree;
	}

	public Long getMb_privilegefour() {
		return mb_privilegefour;
	}

	public void setMb_privilegefour(Long mb_privilegefour) {
		this.mb_privilegefour = mb_privilegefour;
	}

	private String mbinfo;

	public void setMbinfo(String mbinfo) {
		this.mbinfo = mbinfo;
	}

	public String getMbinfo() {
		return mbinfo;
	}

	private String mblockwords;

	public void setMblockwords(String mblockwords) {
		this.mblockwords = mblockwords;
	}

	public String getMblockwords() {
		return mblockwords;
	}

	private Long star;

	public Long getStar() {
		return star;
	}

	/**
	 * Takes a primitive, so passing a null Long here would throw on unboxing. The enum always
	 * passes a parsed primitive.
	 */
	public void setStar(long star) {
		this.star = star;
	}

	private String sign;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	private String vtitle;

	public String getVtitle() {
		return vtitle;
	}

	public void setVtitle(String vtitle) {
		this.vtitle = vtitle;
	}

	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	private String coverImg_pid;

	public String getCoverImg_pid() {
		return coverImg_pid;
	}

	public void setCoverImg_pid(String coverImg_pid) {
		this.coverImg_pid = coverImg_pid;
	}

	private String avatar_hd_pid;

	public String getAvatar_hd_pid() {
		return avatar_hd_pid;
	}

	public void setAvatar_hd_pid(String avatar_hd_pid) {
		this.avatar_hd_pid = avatar_hd_pid;
	}

	private String coverImg_coordinates;

	public String getCoverImg_coordinates() {
		return coverImg_coordinates;
	}

	public void setCoverImg_coordinates(String coverImg_coordinates) {
		this.coverImg_coordinates = coverImg_coordinates;
	}

	private String coverImg_pid_mobile;

	public String getCoverImg_pid_mobile() {
		return coverImg_pid_mobile;
	}

	public void setCoverImg_pid_mobile(String coverImg_pid_mobile) {
		this.coverImg_pid_mobile = coverImg_pid_mobile;
	}

	private String coverImg_coordinates_iphone;

	public String getCoverImg_coordinates_iphone() {
		return coverImg_coordinates_iphone;
	}

	public void setCoverImg_coordinates_iphone(String coverImg_coordinates_iphone) {
		this.coverImg_coordinates_iphone = coverImg_coordinates_iphone;
	}

	private String avatar_hd_coordinates;

	public String getAvatar_hd_coordinates() {
		return avatar_hd_coordinates;
	}

	public void setAvatar_hd_coordinates(String avatar_hd_coordinates) {
		this.avatar_hd_coordinates = avatar_hd_coordinates;
	}

	private Long ulevel;

	public Long getUlevel() {
		return ulevel;
	}

	/**
	 * Primitive parameter, like setStar; the enum passes the result of NumberUtils.toLong.
	 */
	public void setUlevel(long ulevel) {
		this.ulevel = ulevel;
	}

	private Integer ptype;

	public Integer getPtype() {
		return ptype;
	}

	public void setPtype(Integer ptype) {
		this.ptype = ptype;
	}

	/**
	 * Has no setter. Only the String constructor assigns it, so it is null on instances from
	 * getUserExtra or the package-private constructor.
	 */
	private String originalString;

	public String getOriginalString() {
		return originalString;
	}

	private String ability_tags;

	public String getAbility_tags() {
		return ability_tags;
	}

	public void setAbility_tags(String ability_tags) {
		this.ability_tags = ability_tags;
	}

	private String mblockapps;

	public String getMblockapps() {
		return mblockapps;
	}

	public void setMblockapps(String mblockapps) {
		this.mblockapps = mblockapps;
	}

	/**
	 * Builds a new list on each call, in the order one, two, three, four. Entries are null for
	 * privileges never set, for example on a package-private-constructed instance.
	 */
	public List<Long> getPrivileges() {
		List<Long> mbPrivileges = new ArrayList<Long>(4);
		mbPrivileges.add(mb_privilegeone);
		mbPrivileges.add(mb_privilegetwo);
		mbPrivileges.add(mb_privilegethree);
		mbPrivileges.add(mb_privilegefour);
		return mbPrivileges;
	}
	
	
	//--------------加V认证
	private String verified_trade;			//行业分类
	private String verified_reason_url;
	private String verified_source;			//认证公司/机构
	private String verified_source_url;
	/**
	 * Numeric; the enum parses its JSON text with fallback 0.
	 */
	private Integer verified_state;		//审核状态
	private String verified_reason_modified;				//认证理由 
	private String verified_contact_name;		//联系人姓名
	private String verified_contact_email;		//e-mail
	private String verified_contact_mobile;	
	/**
	 * @return the verified_trade
	 */
	
	public String getVerified_trade() {
		return verified_trade;
	}
	/**
	 * @return the verified_reason_url
	 */
	
	public String getVerified_reason_url() {
		return verified_reason_url;
	}
	/**
	 * @return the verified_source
	 */
	
	public String getVerified_source() {
		return verified_source;
	}
	/**
	 * @return the verified_source_url
	 */
	
	public String getVerified_source_url() {
		return verified_source_url;
	}
	/**
	 * @param verified_trade the verified_trade to set
	 */
	
	public void setVerified_trade(String verified_trade) {
		this.verified_trade = verified_trade;
	}
	/**
	 * @param verified_reason_url the verified_reason_url to set
	 */
	
	public void setVerified_reason_url(String verified_reason_url) {
		this.verified_reason_url = verified_reason_url;
	}
	/**
	 * @param verified_source the verified_source to set
	 */
	
	public void setVerified_source(String verified_source) {
		this.verified_source = verified_source;
	}
	/**
	 * @param verified_source_url the verified_source_url to set
	 */
	
	public void setVerified_source_url(String verified_source_url) {
		this.verified_source_url = verified_source_url;
	}
	
	/**
	 * @return the verified_state
	 */
	
	public Integer getVerified_state() {
		return verified_state;
	}
	
	/**
	 * @param verified_state the verified_state to set
	 */
	
	public void setVerified_state(Integer verified_state) {
		this.verified_state = verified_state;
	}
	/**
	 * @return the verified_reason_modified
	 */
	
	public String getVerified_reason_modified() {
		return verified_reason_modified;
	}
	
	/**
	 * @param verified_reason_modified the verified_reason_modified to set
	 */
	
	public void setVerified_reason_modified(String verified_reason_modified) {
		this.verified_reason_modified = verified_reason_modified;
	}
	
	/**
	 * @return the verified_contact_name
	 */
	
	public String getVerified_contact_name() {
		return verified_contact_name;
	}
	
	/**
	 * @param verified_contact_name the verified_contact_name to set
	 */
	
	public void setVerified_contact_name(String verified_contact_name) {
		this.verified_contact_name = verified_contact_name;
	}
	/**
	 * @return the verified_contact_email
	 */
	
	public String getVerified_contact_email() {
		return verified_contact_email;
	}
	
	/**
	 * @param verified_contact_email the verified_contact_email to set
	 */
	
	public void setVerified_contact_email(String verified_contact_email) {
		this.verified_contact_email = verified_contact_email;
	}
	/**
	 * @return the verified_contact_mobile
	 */
	
	public String getVerified_contact_mobile() {
		return verified_contact_mobile;
	}
	/**
	 * @param verified_contact_mobile the verified_contact_mobile to set
	 */
	
	public void setVerified_contact_mobile(String verified_contact_mobile) {
		this.verified_contact_mobile = verified_contact_mobile;
	}
	
	/**
	 * Numeric; the enum parses its JSON text with fallback 0.
	 */
	private Integer verified_level;
	
	/**
	 * @return verified_level
	 */
	public Integer getVerified_level() {
		return verified_level;
	}
	/**
	 * @param verified_level
	 */
	public void setVerified_level(Integer verified_level) {
		this.verified_level = verified_level;
	}
	private String unicom_free_pc;			//联通免费流程PC
    private Integer location_rights;		//用户位置权限，默认为0
    private String menu;				//自定义菜单
    private Integer worldcup_guess;		//世界杯竞猜专属表情
    private String dianpings;//点评
    private String sign_ext;//插件签名档
    private String badge_top;//特殊身份标识
    
	public String getUnicom_free_pc() {
		return unicom_free_pc;
	}
	/**
	 * @param unicom_free_pc the unicom_free_pc to set
	 */
	public void setUnicom_free_pc(String unicom_free_pc) {
		this.unicom_free_pc = unicom_free_pc;
	}
	/**
	 * @return the location_rights
	 */
	public Integer getLocation_rights() {
		return location_rights;
	}
	/**
	 * @param location_rights the location_rights to set
	 */
	public void setLocation_rights(Integer location_rights) {
		this.location_rights = location_rights;
	}
	/**
	 * @return the menu
	 */
	public String getMenu() {
		return menu;
	}
	/**
	 * @param menu the menu to set
	 */
	public void setMenu(String menu) {
		this.menu = menu;
	}
	/**
	 * @return the worldcup_guess
	 */
	public Integer getWorldcup_guess() {
		return worldcup_guess;
	}
	/**
	 * @param worldcup_guess the worldcup_guess to set
	 */
	public void setWorldcup_guess(Integer worldcup_guess) {
		this.worldcup_guess = worldcup_guess;
	}
	/**
	 * @return the dianpings
	 */
	public String getDianpings() {
		return dianpings;
	}
	/**
	 * @param dianpings the dianpings to set
	 */
	public void setDianpings(String dianpings) {
		this.dianpings = dianpings;
	}
	/**
	 * @return the sign_ext
	 */
	public String getSign_ext() {
		return sign_ext;
	}
	/**
	 * @param sign_ext the sign_ext to set
	 */
	public void setSign_ext(String sign_ext) {
		this.sign_ext = sign_ext;
	}
	/**
	 * @return the badge_top
	 */
	public String getBadge_top() {
		return badge_top;
	}
	/**
	 * @param badge_top the badge_top to set
	 */
	public void setBadge_top(String badge_top) {
		this.badge_top = badge_top;
	}
	
	/**
	 * Public, so it can also be written directly, bypassing the enum's default substitution.
	 */
	public String audio_detail_page;

	/**
	 * Public like audio_detail_page; the enum reads and writes it through the accessors below.
	 */
	public String audio_play_addr;
	
	public String getAudio_detail_page() {
		return audio_detail_page;
	}
	public void setAudio_detail_page(String audio_detail_page) {
		this.audio_detail_page = audio_detail_page;
	}

	public String getAudio_play_addr() {
		return audio_play_addr;
	}
	public void setAudio_play_addr(String audio_play_addr) {
		this.audio_play_addr = audio_play_addr;
	}
	
	/**
	 * Filled from JSON through toInt with fallback 0, so after parsing it is never null.
	 */
	private Integer has_frozen_count;

	public Integer getHas_frozen_count() {
		return has_frozen_count;
	}
	public void setHas_frozen_count(Integer has_frozen_count) {
		this.has_frozen_count = has_frozen_count;
	}
	
	/**
	 * Long field whose enum constant declares an Integer default. Only the text "0" is kept, and
	 * it is parsed back as a long.
	 */
	private Long controller_setting;
	
	public Long getController_setting() {
		return controller_setting;
	}
	public void setController_setting(Long controller_setting) {
		this.controller_setting = controller_setting;
	}
	
}
