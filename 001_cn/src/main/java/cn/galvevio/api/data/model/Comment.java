/*
 * Models a comment on a status or on another object and renders it in several output formats. XML
 * comes from a dom4j Element tree or from a StAX string writer. JSON comes from two families:
 * toJsonObj for the older layout, with DB and firehose variants, and toJsonObjV4 with user
 * trimming and HTML escaping. In each family the chain of overloads fills in defaults and ends in
 * one full method. parseJson reads DB or API JSON back into a Comment, and generateDeletedComment
 * builds a placeholder for a removed comment. equals and hashCode look only at id, mid, state and
 * apiState.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.util.BaseStatusJsonUtil;
import cn.galvevio.api.util.StaxXmlGenerator;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class Comment extends BaseStatus{
	private static final long serialVersionUID = -8550937832473387774L;
	
	/**
	 * Values for target_type. With TARGET_TYPE_OBJECT and a non-empty object_id, toJsonObjV4 emits
	 * object_id and object_uuid.
	 */
	public static final int TARGET_TYPE_STATUS = 0;
	public static final int TARGET_TYPE_OBJECT = 1;
	public static final int COMMENT_SQL_SPLIT = 10000;
	
	public String text;
	public SinaUser author;
	/**
	 * Author uid as stored in the DB JSON. getAuthorId prefers it over author.id when it is
	 * positive.
	 */
	public long uid_db;
	public Date created_at;
	public int target_type = 0; // 0:status 1:object
	public String object_id;
	public Status srcStatus;  
	public long src_status_id_db;
	public long src_status_mid_db;
	public Comment replyComment;
	public long replyCommentAuthorUid;
	public long flag;
	public byte vflag;
	public byte mflag;
	public List<Long> mentions;
	public byte state;
	/**
	 * Defaults to 3, the same fallback parseJson uses when api_state is missing. The value 1 is
	 * what parseJson drops as deleted and what generateDeletedComment sets.
	 */
	public byte apiState = 3;
	public List<Long> cmtReminds;
	public List<Long> cmtMentionReminds;
	public boolean markable;
	/**
	 * When null, like_count is left out of the V4 JSON.
	 */
	public Integer likeCount;
	/**
	 * When null, url_objects is left out. An empty set still writes the url_objects key, passing
	 * null to appendJsonArr.
	 */
	public Set<CardInfo> cardInfos;
	public int mode = CommentMode.comment.getMode(); //1 comment_with_repost, 2 comment_from_repost, 0 comment
	public long replyLikeId;
	public long replyLikeUid;
	public Attitude replyLike;
	public String[] pic_ids;
	public long floor_num;
	public Boolean isLikedByMe;
    /**
     * Falls back to author.id only when uid_db is zero or negative. For example, uid_db 0 with
     * author.id 42 returns 42. With no author, uid_db is returned as is, even if it is 0.
     */
    public long getAuthorId() {
        long uid = uid_db;
        if (uid <= 0 && author != null) {
            uid = author.id;
        }
        return uid;
    }

    @Override
	public Element toXmlObj(String name){
		return toXmlObj(name, true);
	}

    /**
     * withRef decides whether the source status and the reply comment are nested. The reply itself
     * is rendered with withRef false, so its own status and reply are not included.
     */
    private Element toXmlObj(String name, boolean withRef){
		Element root = DocumentHelper.createElement(name);
		root.addElement("created_at").setText(ApiUtil.formatDate(created_at, ""));
		root.addElement("id").setText(String.valueOf(id));
		root.addElement("text").setText(text);
		if (postSource != null) {
            root.addElement("source").add(postSource.toXmlObj(name));
        }
        if (mid != null) {
            root.addElement("mid").setText(mid);
        }
		if(author != null){
			root.add(author.toXmlObj("user"));
		}
		if(withRef){
			if(srcStatus != null){
				root.add(srcStatus.toXmlObj("status"));
			}
			if(replyComment != null){
				root.add(replyComment.toXmlObj("reply_comment", false));
			}
		}
		return root;
	}
	
	@Override
	public String toXml(){
		StringWriter sw = new StringWriter();
		// Two-space indent with new lines. setIndentLevel(1) starts the root element one indent
		// step in.
		OutputFormat format = new OutputFormat("  ", true);
		XMLWriter writer = new XMLWriter(sw, format);
		try {
			writer.setIndentLevel(1);
			writer.write(toXmlObj("comment"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}
	
	@Override
	public String toStaxXml(String name){
		// Unlike toXmlObj(String), this default uses withRef false, so the source status and reply
		// comment are left out.
		return toStaxXml(name, false);
	}
	
	public String toStaxXml(String name, boolean withRef){
		// The buffer starts larger when nested objects may be written.
		Writer writer = new StringWriter(withRef? 2048:1024);
		StaxXmlGenerator root = new StaxXmlGenerator(writer);
		root.startObject(name);
		root.write("created_at", ApiUtil.formatDate(created_at, ""));
		root.write("id", String.valueOf(id));
		root.write("text", text);
		if (postSource != null) {
            // Nested objects come back as ready-made XML strings and are inserted raw, not as
            // escaped text.
            root.writeRaw(postSource.toStaxXml("source"));
        }
        if (mid != null) {
            root.write("mid", mid);
        }
		if(author != null){
			root.writeRaw(author.toStaxXml("user"));
		}
		if(withRef){
			if(srcStatus != null){
				root.writeRaw(srcStatus.toStaxXml("status"));
			}
			if(replyComment != null){
				root.writeRaw(replyComment.toStaxXml("reply_comment", false));
			}
		}
		root.endObject();
		return writer.toString();
	}
	
	@Override
    public JsonBuilder toJsonObj() {
        return toJsonObj(true, false);
    }

    public JsonBuilder toJsonObjForFirehose() {
        return toJsonObj(true, false, true);
    }

    public JsonBuilder toJsonObj(boolean withRef, boolean forDB) {
      return toJsonObj(withRef, forDB, false);
    }

	/**
	 * With forDB, nested objects are replaced by their ids (uid_db, src_status_id_db,
	 * src_status_mid_db), and state, api_state, flag and ip are added. With forFirehose, nested
	 * objects use their firehose renderings, and state and mode are added. When both flags are
	 * true, the else-if means only the DB fields are added.
	 */
	private JsonBuilder toJsonObj(boolean withRef, boolean forDB, boolean forFirehose) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("created_at", ApiUtil.formatDate(created_at, ""));
		jb.append("id", id);
		jb.append("text", text);
        if (postSource != null) {
            jb.append("source", forDB ? postSource.toDBJsonObj() : postSource
                    .toJsonObj());
        }
		if(author != null){
			if(forDB){
				jb.append("uid_db", author.id);
			} else {
				jb.append("user", author.toJsonObj());
			}
		}
        // mid is appended without a null check here, while the XML forms skip a null mid.
        jb.append("mid", mid);
		if(withRef && srcStatus != null){
			if(forDB){
				jb.append("src_status_id_db", srcStatus.id);
                if (srcStatus.mid != null) {
                    jb.append("src_status_mid_db", srcStatus.mid);
                }
			} else {
				jb.append("status", forFirehose ? srcStatus.toJsonObjForFirehose() : srcStatus.toJsonObj());
			}
		}
		// The reply is rendered whatever withRef is. On the firehose path it goes through
		// toJsonObjForFirehose, which uses withRef true, so the reply keeps its own status and
		// reply. Otherwise it uses withRef false.
		if(replyComment != null){
			jb.append("reply_comment", forFirehose ? replyComment.toJsonObjForFirehose() : replyComment.toJsonObj(false, forDB));
		}
		// Builds the mentions object by hand: each id is followed by ", ", then the last two
		// characters are cut off. For example, mentions [5, 7] gives {"uids": [5, 7]}. The size
		// check keeps the cut from eating into the prefix.
		if(forDB && mentions != null && mentions.size() > 0){
			StringBuilder mentionBuf = new StringBuilder(32).append("{\"uids\": [");
			for(long mentionId:mentions){
				mentionBuf.append(mentionId).append(", ");
			}
            String rawMentions =  mentionBuf.substring(0, mentionBuf.length()-2) + "]}";
			jb.append("mentions", new JsonBuilder(rawMentions, true));
		}
		if(forDB){
			jb.append("state", state);
			jb.append("api_state", apiState);
			jb.append("flag", flag);
			jb.append("ip", ip);
		}else if(forFirehose){
		  jb.append("state", state);
		  jb.append("mode", mode);
		}
		jb.append("floor_num",floor_num);
		return jb.flip();
	}
	
    /**
     * 返回JSON字符串，方便外部调用
     * 
     */
	public String toJsonV4(boolean trimUser, boolean htmlEscape){
	  // Uses withRef true and forDB false. showBasicUser is false, so trimUser true writes only a
	  // flat uid for the author.
	  return toJsonObjV4(true, false, trimUser, htmlEscape).toString();
	}

    public JsonBuilder toJsonObjV4(boolean htmlEscape) {
        return toJsonObjV4(true, false, true, htmlEscape);
    }

    public JsonBuilder toJsonObjV4(boolean withRef, boolean forDB, boolean trimUser, boolean htmlEscape) {
        return toJsonObjV4(withRef, forDB, trimUser, htmlEscape, false);
    }

    /**
     * The author is trimmed to id plus screen_name with no HTML escaping, then BaseStatusJsonUtil
     * adds the mentions.
     */
    public JsonBuilder toJsonV4ForWeibus() {
        JsonBuilder jb = toJsonObjV4(true, false, true, false, true);
        BaseStatusJsonUtil.addMentions(jb, this.mentions);
        return jb;
    }

    public JsonBuilder toJsonObjV4(boolean withRef, boolean forDB, boolean trimUser, boolean htmlEscape,
                                   boolean showBasicUser) {
        return toJsonObjV4(withRef, forDB, trimUser, htmlEscape, showBasicUser, 0);
    }

    public JsonBuilder toJsonObjV4(boolean withRef, boolean forDB, boolean trimUser, boolean htmlEscape,
            boolean showBasicUser, int userDetailType) {
        return toJsonObjV4(withRef, forDB, trimUser, htmlEscape, showBasicUser, userDetailType, false, 0);
    }
    
	public JsonBuilder toJsonObjV4(boolean withRef,boolean forDB,boolean trimUser, boolean htmlEscape, boolean showBasicUser, int userDetailType,
	        boolean withCommentType, int commentType ){
		JsonBuilder jb = new JsonBuilder();
    // An object comment carries the target's id and src_status_id_db as object_uuid. A status
    // comment, or an empty object_id, writes neither key.
    if (target_type == TARGET_TYPE_OBJECT && !StringUtils.isEmpty(object_id)) {
        jb.append("object_id", object_id);
        jb.append("object_uuid", src_status_id_db);
    }
    jb.append("created_at", ApiUtil.formatDate(created_at, ""));
    jb.append("id", id);
    jb.append("text", htmlEscape ? Util.toEscChar(text) : text);
          // The caller's commentType is written only for a top-level comment. A reply to a comment
          // or to a like always gets 0.
          if(withCommentType){
            if (replyComment == null && replyLike == null) {
              jb.append("comment_type", commentType);
            }else{
              jb.append("comment_type", 0);
            }
          }
          super.appendDisplayPostSource(jb);
		if (author != null) {
            if (forDB) {
                jb.append("uid_db", author.id);
            } else {
                // There are three shapes for the author. trimUser with showBasicUser gives {id,
                // screen_name}. trimUser alone gives a flat uid. Otherwise the full V4 user object
                // is written, using userDetailType.
                if (trimUser) {
                    if (showBasicUser) {
                        JsonBuilder userBasicInfo = new JsonBuilder();
                        userBasicInfo.append("id", author.id);
                        userBasicInfo.append("screen_name", htmlEscape ? Util.toEscChar(author.screen_name)
                                : author.screen_name);
                        jb.append("user", userBasicInfo.flip());
                    } else {
                        jb.append("uid", author.id);
                    }
                } else {
                    jb.append("user", author.toJsonObjV4(false, true, true, htmlEscape, userDetailType));
                }
            }
        }
        jb.append("mid", this.mid);
        jb.append("idstr", String.valueOf(id));
		if(withRef && srcStatus != null){
			if(forDB){
				jb.append("src_status_id_db", srcStatus.id);
                if (srcStatus.mid != null) {
                    jb.append("src_status_mid_db", srcStatus.mid);
                }
			} else {
				// The source status goes through its two-argument V4 form, so showBasicUser and
				// userDetailType do not reach it.
				jb.append("status", srcStatus.toJsonObjV4(trimUser,htmlEscape));
			}
		}
		if(replyComment != null){
			// The reply keeps forDB, trimUser, htmlEscape and userDetailType, but uses withRef
			// false and showBasicUser false.
			jb.append("reply_comment", replyComment.toJsonObjV4(false, forDB, trimUser, htmlEscape, false, userDetailType));
		}
		if (replyLike != null) {
			jb.append("reply_like", replyLike.toJsonObjV4(false, forDB, trimUser, htmlEscape));
		}
		if(forDB && mentions != null && mentions.size() > 0){
			StringBuilder mentionBuf = new StringBuilder(32).append("{\"uids\": [");
			for(long mentionId:mentions){
				mentionBuf.append(mentionId).append(", ");
			}
			String rawMentions =  mentionBuf.substring(0, mentionBuf.length()-2) + "]}";
			jb.append("mentions", new JsonBuilder(rawMentions, true));
		}
		if(forDB){
			jb.append("state", state);
			jb.append("api_state", apiState);
		}
		// Negative counts are written as 0. For example, -3 becomes 0 and 12 stays 12.
		if(likeCount != null) {
			if(likeCount.intValue() > 0) {
				jb.append("like_count", likeCount.intValue());
			} else {
				jb.append("like_count", 0);
			}
		}
        if (cardInfos != null) {
            if (cardInfos.isEmpty()) {
                jb.appendJsonArr("url_objects", null);
            } else {
                List<JsonBuilder> cardJsons = new ArrayList<JsonBuilder>(cardInfos.size());
                for (CardInfo cardInfo : cardInfos) {
                    cardJsons.add(cardInfo.toJsonObj());
                }
                jb.appendJsonArr("url_objects", cardJsons);
            }
        }
        if (this.isLikedByMe != null) {
            jb.append("liked", isLikedByMe.booleanValue());
        }
        jb.append("floor_num",floor_num);
		return jb.flip();
	}
	
    /**
     * Adds state and api_state to a non-DB V4 rendering, which otherwise writes them only when
     * forDB is true.
     */
    public String toJsonWithState(boolean trimUser) {
        JsonBuilder jb = toJsonObjV4(true, false, trimUser, false);
        jb.append("state", state);
        jb.append("api_state", apiState);
        jb.flip();
        return jb.toString();
    }

	@Override
	public String toDBJson(){
		// Also serves as toString, so printing a comment shows its DB JSON.
		JsonBuilder jb = toJsonObj(true, true);
		return jb.toString();
	}	
	
	public static Comment parseJson(String jsonStr){
	    return parseJson(jsonStr, false);
	}
	
	public static Comment parseJson(String jsonStr, boolean includeDeleted) {
		if (jsonStr == null || jsonStr.length()==0) {
			return null;
		}
		JsonNode jsNode = null;
		try {
		    // cut off anything after the last closing brace of an unclosed json
		    if(!jsonStr.trim().endsWith("}")) {
		        jsonStr = jsonStr.substring(0, jsonStr.lastIndexOf("}") + 1);
		    }
	        JsonFactory jf = new JsonFactory();
	        ObjectMapper jtm = new ObjectMapper();
	        JsonParser jp = jf.createJsonParser(new StringReader(jsonStr));	        
	        jsNode = jtm.readTree(jp);
		} catch (Exception e) {
			ApiLogger.error(new StringBuilder(128).append(
					"Error: parse comment json error, jsonStr=").append(jsonStr), e);
			e.printStackTrace();
			return null;
		}
		return parseJson(jsNode, includeDeleted);
	}
	
	/**
	 * Reads both the API layout (user, status) and the DB layout (uid_db, src_status_id_db,
	 * src_status_mid_db). A field missing from the node keeps the Comment default passed as the
	 * fallback. A comment with api_state 1 is dropped before other fields are read, unless
	 * includeDeleted is true.
	 */
	public static Comment parseJson(JsonNode jsNode, boolean includeDeleted){
		if(jsNode == null){
			return null;
		}
		
		Comment comment = new Comment();

		comment.apiState = (byte) JsonUtil.getJsonIntValue(jsNode.getFieldValue("api_state"), 3);
		if(1 == comment.apiState && !includeDeleted){
			return null;
		}
		comment.id = JsonUtil.getJsonLongValue(jsNode.getFieldValue("id"), comment.id);
        comment.mid = JsonUtil.getJsonTextValue(jsNode.getFieldValue("mid"), comment.mid);
		comment.text = JsonUtil.getJsonTextValue(jsNode.getFieldValue("text"), comment.text);
        comment.postSource = PostSource.parseJson(jsNode.getFieldValue("source"));
		comment.author = SinaUser.parseJson(jsNode.getFieldValue("user"));
		comment.uid_db = JsonUtil.getJsonLongValue(jsNode.getFieldValue("uid_db"), comment.uid_db);
        comment.mid = JsonUtil.getJsonTextValue(jsNode.getFieldValue("mid"), comment.mid);
		comment.ip = JsonUtil.getJsonTextValue(jsNode.getFieldValue("ip"), comment.ip);	
        JsonNode picIdsNode= jsNode.getFieldValue("pic_ids");
        // getJsonValues trims each entry and drops blank ones.
        if(picIdsNode != null){
          comment.pic_ids = getJsonValues(picIdsNode).toArray(new String[0]);
      }
		comment.floor_num = JsonUtil.getJsonLongValue(jsNode.getFieldValue("floor_num"), 0L);

        JsonNode createAtNode = jsNode.getFieldValue("created_at");
        if (createAtNode != null) {
            comment.created_at = ApiUtil.parseDate(createAtNode.getTextValue(),
                    comment.created_at);
        }

		comment.srcStatus = Status.parseJson(jsNode.getFieldValue("status"));
		comment.src_status_id_db = JsonUtil.getJsonLongValue(jsNode.getFieldValue("src_status_id_db"), comment.src_status_id_db);
		// The mid is read as text. NumberUtils.toLong turns text that is not a number into 0.
		comment.src_status_mid_db = NumberUtils.toLong(JsonUtil.getJsonTextValue(jsNode.getFieldValue("src_status_mid_db"), String.valueOf(comment.src_status_mid_db)));
		// Nested replies are parsed with includeDeleted false, so a deleted reply becomes null.
		comment.replyComment = Comment.parseJson(jsNode.getFieldValue("reply_comment"), false);
		JsonNode mentionsNode = jsNode.getFieldValue("mentions");
		if(mentionsNode != null){
			List<String> mentionValues = JsonUtil.getJsonMultiValues(mentionsNode.getFieldValue("uids"));
			if(mentionValues.size() > 0){
				comment.mentions = new ArrayList<Long>(mentionValues.size());
				for(String mv:mentionValues){
					// Long.parseLong throws NumberFormatException for a non-numeric uid. Nothing
					// here catches it, so it reaches the caller.
					comment.mentions.add(Long.valueOf(Long.parseLong(mv)));
				}
			}
		}
		comment.apiState = (byte) JsonUtil.getJsonIntValue(jsNode.getFieldValue("api_state"), 3);
		comment.flag = JsonUtil.getJsonLongValue(jsNode.getFieldValue("flag"), comment.flag);
		return comment;
	}
	
	/**
	 * Builds a placeholder for a comment that is gone. created_at is taken from the id only when
	 * UuidHelper accepts the id as valid; otherwise it stays null. apiState 1 is the value
	 * parseJson filters out, and mflag copies state.
	 */
	public static Comment generateDeletedComment(long id, String mid){
		Comment comment = new Comment();
		comment.id = id;
		comment.mid = mid;
		if (UuidHelper.isValidId(id)) {
			comment.created_at = UuidHelper.getDateFromId(id);
		}
        comment.text = DELETED_COMMENT_TEXT;
		comment.apiState = 1;
		comment.state = 5;
		comment.vflag = 0x07;
		comment.mflag = comment.state;
		return comment;
	}

	@Override
	public String toString() {
		return toDBJson();
	}

    /**
     * Fixed notice used as the text of generated deleted comments.
     */
    private static final String DELETED_COMMENT_TEXT = "\u62b1\u6b49\uff0c\u6b64\u8bc4\u8bba\u5df2\u88ab\u5220\u9664\u3002\u5982\u9700\u5e2e\u52a9\uff0c\u8bf7\u79c1\u4fe1\u7ed9@\u56f4\u8116\u88ab\u5220\u6295\u8bc9";
	
	@Override
	public boolean equals(Object obj){
		if(obj == null || !(obj instanceof Comment)){
			return false;
		}
		Comment cmt = (Comment)obj;
		
		return this.id == cmt.id
			&& (this.mid == null ? cmt.mid == null : this.mid.equals(cmt.mid))
			&& this.state == cmt.state 
			&& this.apiState == cmt.apiState;
	}
	
	@Override
	public int hashCode(){
		 // Combines the same four fields equals compares, multiplying by 37 at each step, so equal
		 // comments get equal hashes.
		 int result = 17;
         result = 37 * result + (int) this.id;
         // A null mid contributes 0. The (int) cast keeps only the low 32 bits
         // of id.
         result = 37 * result + (this.mid == null ? 0 : this.mid.hashCode());
         result = 37 * result + this.state;
         result = 37 * result + this.apiState;
         return result;
	}

    @Override
    public PostSource getPostSource() {
        return postSource;
    }

	/**
	 * Numeric codes kept in Comment.mode and written as mode in the firehose JSON.
	 */
	public static enum CommentMode {
     comment(0),comment_with_repost(1),comment_from_repost(2);
     private int mode;
     private CommentMode(int mode){
       this.mode=mode;
     }

    public int getMode() {
      return mode;
    }
  }

 public static enum CommentType {
     to_me_by_friend((byte)0x01), to_me_by_stranger((byte)0x02), to_me_by_closefriend((byte)0x04), to_me_all((byte)0x31), by_me((byte)0x32);
     private byte value;
     
     private CommentType(byte value) {
         this.value = value;
     }

     public byte value() {
         return this.value;
     }

     /**
      * Accepts only 0x01, 0x02, 0x04 and 0x32. Any other byte, 0x31 included, throws
      * IllegalArgumentException.
      */
     public static CommentType parse(byte value) {
         switch(value) {
         case 0x01:
             return to_me_by_friend;
         case 0x02:
             return to_me_by_stranger;
         case 0x04:
             return to_me_by_closefriend;
         case 0x32:
            return by_me;
         default:
            throw new IllegalArgumentException(new StringBuilder(32).append("Bad TimelineType value:").append(value).toString());
         } 
     }
 }
  
 /**
  * Collects the text of each element of an array node, trimmed, skipping blank entries. A null
  * node gives the shared empty list, which cannot be modified.
  */
 private static List<String> getJsonValues(JsonNode node) {
     if (node == null) {
         return Collections.EMPTY_LIST;
     }
     List<String> results = new ArrayList<String>();
     Iterator<JsonNode> values = node.getElements();
     String value;
     while (values.hasNext()) {
         value = values.next().getTextValue();
         if (value.trim().length() > 0) {
             results.add(value.trim());
         }
     }
     return results;
 }
}
