/*
 * Holds one microblog post, with its repost in rt, and turns it into XML (a dom4j tree or a
 * streamed string) and several JSON shapes: legacy, firehose, DB storage, V4 client and V4
 * back-end. It can also parse the legacy and DB JSON back. Static factories and updaters build
 * placeholder posts for deleted, author-less or restricted content; they work by setting text,
 * state and apiState. Most serializers follow the same rules. An estate marker writes only id and
 * estate. apiState 1 swaps the text for a not-shown message and drops pictures, geo and
 * annotations. The repost is nested by calling the same serializer on rt. The private JSON
 * builders return an unflipped JsonBuilder so that callers can append more fields; each public
 * wrapper calls flip before returning or printing.
 */
package cn.galvevio.api;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.GlobalConfig;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.JsonXmlTransformUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.BaseStatus;
import cn.galvevio.api.data.model.CardInfo;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.FeedAdvertise;
import cn.galvevio.api.data.model.StatusControlStrategy;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.model.StatusHelper;
import cn.galvevio.api.data.model.StatusPBUtil;
import cn.galvevio.api.data.model.StatusTitleId;
import cn.galvevio.api.data.model.WeiboStateUtil;
import cn.galvevio.api.data.protobuf.StatusDarwinTagVector;
import cn.galvevio.api.util.BaseStatusJsonUtil;
import cn.galvevio.api.util.MblogFilter;
import cn.galvevio.api.util.StateUtil;
import cn.galvevio.api.util.StaxXmlGenerator;

import com.weibo.api.ApiEnv;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.json.JSONObject;

/**
 * compareTo orders posts by id alone, while equals also compares mid, state and apiState. Two
 * posts with the same id but different state therefore compare as 0 yet are not equal. clone is
 * the inherited field-by-field copy, so lists, sets and rt stay shared with the original.
 */
public class Status extends BaseStatus implements Comparable<Status>,Cloneable{

  private static final long serialVersionUID = -5911380834366675047L;
	/**
	 * Feature codes. FEATURE_HAPPY is written as the V4 feature field when the happy feature
	 * position is set in flag.
	 */
	public static final byte FEATURE_ALL = 0;
	public static final byte FEATURE_ORIGIN = 1;
	public static final byte FEATURE_IMG = 2;
	public static final byte FEATURE_VIDEO = 3;
	public static final byte FEATURE_MP3 = 4;
	public static final byte FEATURE_HAPPY = 9;
  public static final byte FEATURE_ORIGIN_IMG = 12;
  public static final byte FEATURE_ORIGIN_VIDEO = 13;
  public static final byte FEATURE_ORIGIN_MP3 = 14;
	
	public static final byte MAIN_STATE_DEL = 5;
	public static final byte MAIN_STATE_BLACK_DEL = 8;
  public static final byte MAIN_STATE_NOFEED = 13;
	public static final byte MAIN_STATE_AUTO_NOFEED = 14;
	
	/**
	 * Post body. When apiState is 1 the serializers replace it with a not-shown message. The V4
	 * builders overwrite a null text with an empty string on this object itself.
	 */
	public String text;
	public boolean favorited;
	/**
	 * Loaded author. getAuthorId falls back to author.id when uid_db is not set. Serializers write
	 * user data only when author is non-null.
	 */
	public SinaUser author;
	public long uid_db;
	/**
	 * Bit field read through StatusFlagUtil. It drives visibility in getVisible, the foreign check
	 * in canShow, the happy feature, topic relation and the base_app source limit.
	 */
	public long flag;
	/**
	 * Written as list_id, and as list_idstr when positive, in the visible block built by
	 * visibleJson. generateUnvisibleStatus sets it to 3.
	 */
	public long list_id;
	/**
	 * When positive, visibleJson adds an sgroup object carrying this id.
	 */
	public long sgid;
  /**
   * generateDeletedStatus sets vflag to 7 and copies the state into mflag.
   */
  public int vflag;
	public int fflag;

	public int mflag;
	
	public Date created_at;
	/**
	 * When true, every serializer writes only id and the estate marker. formatDeletedStatus and
	 * the shared deletedRtStatus set it.
	 */
	public boolean estate = false;
	public int reposts_count;
	public int comments_count;
	public int attitudes_count;
	public int reads_count;
	public boolean is_liked;

	public String in_reply_to_screen_name;

	public long in_reply_to_user_id;

	public long in_reply_to_status_id;

	public boolean truncated = false;

	/**
	 * A non-null thumbnail_pic is what marks a post as having pictures. appendPicFields and both
	 * XML writers test it before writing any picture field, so picIds alone are never written
	 * without it.
	 */
	public String thumbnail_pic;
	public String bmiddle_pic;
	public String original_pic;

	/**
	 * Coordinates kept as strings. Geo output needs both values non-null, both passing
	 * Util.isLatitude and Util.isLongitude, and the author allowing geo at created_at.
	 */
	public String latitude;
	public String longitude;
	/**
	 * Reposted post, serialized recursively. Every serializer skips it unless its id is above 0,
	 * so the shared deletedRtStatus (id 0) is never nested.
	 */
	public Status rt;
	/**
	 * Repost ids as stored. getRtId and isOriginal use them when rt itself is not loaded.
	 */
	public long rt_id_db;
	public long rt_mid_db;
	/**
	 * V4 JSON writes it as pid only when it is positive and differs from rt.id, so a direct repost
	 * of the original carries no pid.
	 */
	public long parent_rt_id_db;
	public List<Long> rt_chain;
	public List<Long> mentions;
	public List<Long> photoTagMentions;
  public String picid;
  /**
   * Starts as an empty array rather than null. getPicIDs prefers it over the single picid whenever
   * it is non-empty.
   */
  public String[] picIds = ArrayUtils.EMPTY_STRING_ARRAY;
  public String[] repostPicIds = ArrayUtils.EMPTY_STRING_ARRAY;
  public String repostH5Url;
  public int[] bizIds;
  public String photoTag;
  public List<JsonBuilder> statusPhotoTag;
  public String annotationOfJson;
  public List<Long> tagIds;
  public List<String> tags;
  public long expireTime;
  
  /**
   * Detailed state byte. getTextForNotShowStatus and updateVisibleStatusChange choose message
   * texts from it, and equals and hashCode include it.
   */
  public byte state = 0;
  /**
   * Defaults to 3, the same default parseJson uses when api_state is absent. Value 1 hides the
   * content in every serializer. canShow also hides value 2 from anyone other than the author.
   */
  public byte apiState = 3;
  /**
   * The V4 mlevel field is derived from it through WeiboStateUtil.getRumor. toDBJson stores it as
   * weiboState.
   */
  public long weiboState = 0L;
  /**
   * createCopy sets it by hand after the protobuf round trip.
   */
  public boolean fromDb = false;
  /**
   * Written as the uids long array in V4 output, and only when the set is non-empty.
   */
  public Set<Long> statusLatestUids;
	/**
	 * Boxed so that null means unread_count is left out of V4 output.
	 */
	public Integer unread_count;
	/**
	 * If null, url_objects is not written. If empty, null is passed to appendJsonArr. The object
	 * ids in this set also suppress matching darwin tags in V4 output.
	 */
	public Set<CardInfo> cardInfos;
	
	/**
	 * V4 output always writes darwin_tags, passing null when this list is null or empty.
	 */
	public List<StatusDarwinTagVector.DarwinTag> darwinTags;

	public List<StatusDarwinTagVector.HotWeiboTag> hotWeiboTags;

	// 长微博：isLongText为长文本微博，longTextFid为全文在文件存储中的名字，longText为取回的全文，
	// isDisplayLongText为本次输出全文，cardInfosLongText为全文中的卡片
	public boolean isLongText;
	public String longTextFid;
	public String longText;
	public boolean isDisplayLongText;
	public Set<CardInfo> cardInfosLongText;

	public Set<CardInfo> getCardInfosLongText() {
		return cardInfosLongText;
	}
	
  /**
   * Firehose JSON uses only the first entry, writing its id as title, and only for topic-relation
   * posts.
   */
  public List<StatusTitleId> titleIds;
  /**
   * Appended as it is under title in V4 output.
   */
  public JsonBuilder title;
  
  /**
   * Each comment is rendered through Comment.toJsonObjV4 into mblog_comments by both V4 builders.
   */
  public List<Comment> comments;
  public String objectType;
  
  /**
   * Written as pageMarkLevel in firehose JSON only.
   */
  public long pageMarkLevel;
  /**
   * V4 output echoes it as mblogtype only when it equals the page or pageGroup value. Several
   * checks there may each append mblogtype in turn: the ad check, page, pageGroup, then the
   * topic-relation flag.
   */
  public int mblogtype;
  
  
  public String type;
  
  /**
   * Firehose JSON only. Entries with a null name or a null or empty value list are skipped.
   */
  public Map<String, List<String>> adTags;
  /**
   * Written as ad_flag in V4 output when non-zero.
   */
  public int adFlag;
  
  public int userType;
  public String status_type;
  
  /**
   * Codes written as mblogtype. normal is 0 and ad is 1; page is 1<<6 = 64, pageGroup 128 and
   * topicRelation 256.
   */
  public enum MblogType{
    normal(0), ad(1), page(1<<6), pageGroup(1<<7), topicRelation(1<<8);
    private int type;

    MblogType(int type) {
      this.type = type;
    }
    
    public int getType() {
      return type;
    }
  }
  
  /**
   * Promotion fields. appendPromotionInfo writes all three as promotion_info only when
   * promotionType is non-zero.
   */
  private String promotionText;
  private int promotionType;
  private long promotionExpireAfter;
  /**
   * JSON object text. appendMediaOpts copies only its filterID and stickerID keys into the output.
   */
  private String mediaOpts;
  /**
   * Written as biz_feature by the firehose, V4 and back-end JSON forms.
   */
  public long bizFeature = 0;
  public BigInteger exposureFlag = null;
  public BigInteger similarity = BigInteger.ZERO;
  
  /**
   * Written as ctrlType only when it is non-null and ControlType.isValid accepts it.
   */
  public StatusControlStrategy.ControlType ctrlType;
  public boolean hasForeignUrl;
  
  /**
   * requestId becomes rid in V4 output. The group object there needs both a non-null groupName and
   * a gid above 0.
   */
  public String requestId;
  public String groupName;
  public long gid;
  public long groupUnreadCount;
  
  /**
   * is_weibo_video is true exactly when fid is positive. The back-end JSON also writes fid as a
   * number. toJsonV4ForWeibus writes vid under the key fid.
   */
  public long fid;
  public String vid;
  public List<JsonBuilder> multimedia;
  
  /**
   * When set, V4 output adds the ad position, mark and promotion, plus an original_createtime
   * derived from the post id, and sets mblogtype to ad.
   */
  public FeedAdvertise feedAdvertise;
  /**
   * Written as the object_ids array in firehose JSON when non-empty.
   */
  public Set<String> objectIds;
  public String blockOid;
  public String blockTopicMd5;
  
	public boolean getUnVisible = false;
  /**
   * Defaults to true, so intranet JSON lists only pic_ids. appendPicFields forces it to false
   * outside the intranet, and the V4 builder copies it onto rt before nesting. Both changes stay
   * on the objects after serialization.
   */
  public boolean trimPicUrls = true;
  
	public Status(){
	}
	
	/**
	 * Prefers uid_db, treating any value below 1 as unset. In that case author.id is used if an
	 * author is loaded; otherwise the non-positive uid_db is returned. Example: uid_db 0 with
	 * author.id 42 gives 42.
	 */
	public long getAuthorId() {
	  long uid = uid_db;
	  if(uid < 1 && author != null)
	    uid = this.author.id;
	  return uid;
	}
	
	/**
	 * Returns 0 for originals (see isOriginal). Otherwise a positive rt_id_db wins; with rt_id_db
	 * 0 and rt.id 7 it returns 7. A post that counts as a repost only because rt_mid_db is set,
	 * with rt null, returns rt_id_db unchanged.
	 */
	public long getRtId() {
	  if(isOriginal())
	    return 0L;
	  
    long rtId = rt_id_db;
    if(rtId < 1 && rt != null)
      rtId = this.rt.id;
    return rtId;
	}
	
	/**
	 * One instance with id 0 and estate true, shared by every caller of getDeletedRtStatus, so
	 * changing its fields affects every holder.
	 */
	private static final Status deletedRtStatus;
	static{
		deletedRtStatus = new Status();
		deletedRtStatus.id = 0;
		deletedRtStatus.estate = true;
	}
	public static Status getDeletedRtStatus(){
		return deletedRtStatus;
	}
	
	/**
	 * Changes the status in place: deleted text, apiState 1 and state 8, the same values
	 * generateNoUserStatus uses. The text equals NO_USER_STATUS_TEXT, so serializers keep it
	 * instead of deriving a message from state.
	 */
	public static void updateNoUserStatus(Status status) {
	  status.text = "抱歉，此微博已被删除。查看帮助：http://t.cn/8sYl7Qb";
	  status.apiState = 1;
	  status.state = 8;
	}
	
  /**
   * Builds a new author-less placeholder. created_at is derived from the id only when UuidHelper
   * accepts the id as valid; otherwise it stays null. The default post source is set so that
   * source output is present.
   */
  public static Status generateNoUserStatus(long statusId, String statusMid) {
    Status status = new Status();
    status.id = statusId;
    status.mid = statusMid;
    if(UuidHelper.isValidId(statusId))
      status.created_at = UuidHelper.getDateFromId(statusId);
    status.text = "抱歉，此微博已被删除。查看帮助：http://t.cn/8sYl7Qb";
    
    status.apiState = 1;
    status.state = 8;
    status.postSource = PostSource.defaultPostSource;
    return status;
  }
	
	/**
	 * Uses the fixed id DEFAULT_DELETED_ID (1) and state 5. No created_at or postSource is set, so
	 * legacy JSON omits source while toXmlObj fills in the default.
	 */
	public static Status getDefaultDeletedStatus(String mid){
	  Status status = new Status();
	  status.id = DEFAULT_DELETED_ID;
    status.mid = mid;
    status.text = "抱歉，此微博已被删除。查看帮助：http://t.cn/8sYl7Qb";
    status.apiState = 1;
    status.state = 5;
		
		return status;
	}
  
  /**
   * Deleted placeholder with state 5, vflag 7 and mflag copied from the state. created_at follows
   * the same id-validity rule as generateNoUserStatus.
   */
  public static Status generateDeletedStatus(long statusId, String statusMid) {
    Status status = new Status();
    status.id = statusId;
    status.mid = statusMid;
    if(UuidHelper.isValidId(statusId))
      status.created_at = UuidHelper.getDateFromId(statusId);
    status.text = "抱歉，此微博已被删除。查看帮助：http://t.cn/8sYl7Qb";
    
    status.apiState = 1;
    status.state = 5;
    status.vflag = 7;
    status.mflag = status.state;
    status.postSource = PostSource.defaultPostSource;
    return status;
  }
  
  /**
   * Starts from the id/mid/flag/state overload. For a repost whose own state is not the self
   * state, it then takes flag, state and apiState from the reposted post when that post is a sass
   * moment or self-only. uid_db comes from getAuthorId, so either uid_db or a loaded author is
   * enough. rt is not copied, so the result counts as an original.
   */
  public static Status generateUnvisibleStatus(Status oldStatus) {
    Status oldRtStatus = oldStatus.rt;
    Status status = generateUnvisibleStatus(oldStatus.id, oldStatus.mid, oldStatus.flag, oldStatus.state);
          
    // a non-self repost of a restricted original takes over the original's visibility
    if (oldRtStatus != null && !StatusHelper.isSelfStatus(oldStatus.state)) {
      if (StatusHelper.isSassMoment(oldRtStatus.state) || StatusHelper.isSelfStatus(oldRtStatus.state)) {
        status.flag = oldRtStatus.flag;
        status.state = oldRtStatus.state;
        status.apiState = StatusHelper.getApiStateByState(oldRtStatus.state);        
      }
    }
    status.uid_db = oldStatus.getAuthorId();
    status.postSource = PostSource.defaultPostSource;
    return status;
  }
  
  /**
   * created_at is null on a new Status, so only the id-validity check decides whether it is set.
   * apiState is derived from the given state. list_id 3 and the no-permission text are fixed for
   * every result.
   */
  public static Status generateUnvisibleStatus(long statusId, String statusMid, long statusFlag, byte statusState) {
    Status status = new Status();
    status.id = statusId;
    status.mid = statusMid;
    if (status.created_at == null && UuidHelper.isValidId(statusId)) {
      status.created_at = UuidHelper.getDateFromId(statusId);
    }
    status.flag = statusFlag;
    status.state = statusState;
    status.apiState = StatusHelper.getApiStateByState(statusState);
    status.list_id = 3;
    status.text = "抱歉，你暂时没有这条微博的查看权限哦。查看帮助：http://t.cn/RvhKSGI";
    status.postSource = PostSource.defaultPostSource;
    return status;
  }
  
  /**
   * The text is chosen from the given state by getTextForNotShowStatus, for example the
   * author-deleted message for the self-deleted state. apiState is fixed at 1.
   */
  public static Status generateDeletedStatusWithState(long statusId, String statusMid, byte statusState) {
    Status status = new Status();
    status.id = statusId;
    status.mid = statusMid;
    if(UuidHelper.isValidId(statusId))
      status.created_at = UuidHelper.getDateFromId(statusId);
    status.text = Status.getTextForNotShowStatus(statusState);
    
    status.apiState = 1;
    status.state = statusState;
    status.postSource = PostSource.defaultPostSource;
    
    return status;
  }
  
  
  /**
   * Derives the text from the current state, which is left unchanged, and marks the post hidden
   * with apiState 1.
   */
  public static void updateDeletedStatus(Status status) {
    status.text = Status.getTextForNotShowStatus(status.state);
    status.apiState = 1;
  }

  /**
   * Sets the state first in effect: both the text and the stored state come from statusState.
   */
  public static void updateDeletedStatusWithState(Status status, byte statusState) {
    status.text = Status.getTextForNotShowStatus(statusState);
    status.state = statusState;
    status.apiState = 1;
  }

  /**
   * Dereferences status.author, so the author must be loaded. The friend template takes the screen
   * name once; the other template takes it twice.
   */
  public static void updateVisibleStatus(Status status, boolean isFriend) {
    String tmpNameUser = "%s只公开了一部分微博哦，如果你认识%s，现在开始关注他吧。";
    String tmpNameCloseFriend = "%s只公开了一部分微博哦，想成为坦诚相见的蜜友？先向他打个招呼吧。";
    
    if (isFriend) {
      status.text = String.format(tmpNameCloseFriend, status.author.screen_name);
    } else {
      status.text = String.format(tmpNameUser, status.author.screen_name, status.author.screen_name);
    }
    
  }
  
  
  /**
   * Message texts. DELETED_STATUS_TEXT and NO_USER_STATUS_TEXT are the same string, so the
   * serializers' comparison against NO_USER_STATUS_TEXT also matches the deleted placeholders
   * built above.
   */
  private static final String DELETED_STATUS_TEXT = "抱歉，此微博已被删除。查看帮助：http://t.cn/8sYl7Qb";
  private static final String DELETED_SELF_STATUS_TEXT = "抱歉，此微博已被作者删除。查看帮助：http://t.cn/zWSudZc";
  public static final String NO_USER_STATUS_TEXT = "抱歉，此微博已被删除。查看帮助：http://t.cn/8sYl7Qb";
  private static final String PRIVATE_STATUS_TEXT = "抱歉，此微博不适宜对外公开。查看帮助：http://t.cn/8st2BBL";
  private static final String VISIBLE_STATUS_NOTFRIEND = "%s只公开了一部分微博哦，如果你认识%s，现在开始关注他吧。";
  private static final String VISIBLE_STATUS_FRIEND = "%s只公开了一部分微博哦，想成为坦诚相见的蜜友？先向他打个招呼吧。";
  private static final String VISIBLE_STATUS_BILATERAL_WEB = "抱歉，你暂时没有这条微博的查看权限哦。查看帮助：http://t.cn/RvhKSGI";
  private static final String VISIBLE_STATUS_BILATERAL_CONSOLE = "抱歉，你暂时没有这条微博的查看权限哦.";
  private static final String VISIBLE_STATUS_SELF = "抱歉，你暂时没有这条微博的查看权限哦。查看帮助：http://t.cn/RvhKSGI";
  /**
   * Id used by getDefaultDeletedStatus.
   */
  public static final int DEFAULT_DELETED_ID = 1;
  

  /**
   * Only states 20, 25, 26 and 27 change the text; 26 and 27 get the shorter console message. Any
   * other state leaves the text as it was.
   */
  public static void updateVisibleStatusChange(Status status) {
    switch (status.state) {
    case 20:
      status.text = VISIBLE_STATUS_BILATERAL_WEB;
      break;
    case 25:
      status.text = VISIBLE_STATUS_SELF;
      break;
    case 26:
      status.text = VISIBLE_STATUS_BILATERAL_CONSOLE;
      break;
    case 27:
      status.text = VISIBLE_STATUS_BILATERAL_CONSOLE;
      break;
    default :   
      break;
    }
  }
  
	/**
	 * When returnDeletedFormat is false it returns an empty JSON object for the JSON return type
	 * and an empty string for anything else. Any type other than the JSON constant is treated as
	 * XML. Otherwise a marker status is built and serialized; its estate flag limits the XML to id
	 * and estate, so the created_at set below is not written there.
	 */
	public static String formatDeletedStatus(long statusId,String retunType,boolean returnDeletedFormat){
		if(!returnDeletedFormat){
			if(Constants.RETURN_TYPE_JSON.equals(retunType)){
				return "{}";
			}else{
				return "";
			}
		}
		Status status = new Status();
		status.estate = true;
		status.id = statusId;
	    if(UuidHelper.isValidId(statusId))
	      status.created_at = UuidHelper.getDateFromId(statusId);
		
		if(Constants.RETURN_TYPE_JSON.equals(retunType)){
			return status.toJson();
		}else{
			return status.toXml();
		}
	}

	/**
	 * Builds a dom4j element in this order: created_at, id, text, source, favorited, truncated,
	 * geo, reply fields, pictures, mid, deleted, user, retweeted_status, annotations. For apiState
	 * 1 the text is replaced and the raw state is added only in intranet mode.
	 */
	public Element toXmlObj(String elementName) {
		Element statusEle = DocumentHelper.createElement(elementName);
		if(this.estate){
			statusEle.addElement("id").setText(String.valueOf(id));
			statusEle.addElement("estate").setText(Status.deletedTag);
		}else{
			statusEle.addElement("created_at").setText(
					  ApiUtil.formatDate(created_at, ""));
			statusEle.addElement("id").setText(String.valueOf(id));
			
			if (apiState == 1) {
        if (Status.NO_USER_STATUS_TEXT.equals(this.text)) {
          statusEle.addElement("text").setText(Status.NO_USER_STATUS_TEXT);
        } else {
          String text = getTextForNotShowStatus(this.state);
          statusEle.addElement("text").setText(text);
        }
        if (GlobalConfig.isIntranetMode) {
          statusEle.addElement("state").setText(String.valueOf(this.state));
        }
      } else {
        statusEle.addElement("text").setText(this.text);
			}
			
			// Fills a missing source on this object itself, so serializing changes the status.
			if (this.postSource == null)
				this.postSource = PostSource.defaultPostSource;
			statusEle.addElement("source").add(
					this.postSource.toXmlObj(null));
			statusEle.addElement("favorited").setText(favorited ? "true" : "false");
			statusEle.addElement("truncated").setText(truncated ? "true" : "false");
			
			// Geo needs the author to allow it at created_at, both coordinates present, and a
			// visible post.
			boolean sinaUserAndShowGeo = author != null && author.canShowGeo(created_at);
      boolean hasGeoInfo = this.latitude != null && this.longitude != null;
      boolean showGeo = sinaUserAndShowGeo && hasGeoInfo && apiState != 1;
			
			if(showGeo){
				if(Util.isLatitude(latitude) && Util.isLongitude(longitude)){
					Element geo = statusEle.addElement("geo");
					geo.addNamespace("georss", "http://www.georss.org/georss");
					geo.addElement("georss:point").setText(this.latitude + " "
							+ this.longitude);
				}
			}else{
				// An empty geo element is written when geo is not allowed. When geo is allowed but
				// the coordinates fail validation, no geo element is written at all.
				statusEle.addElement("geo");
			}
			
			// toValidString writes an id of 0 as an empty string, so an absent reply shows as
			// empty text.
			statusEle.addElement("in_reply_to_status_id").setText(
					Status.toValidString(in_reply_to_status_id));
			statusEle.addElement("in_reply_to_user_id").setText(
					Status.toValidString(in_reply_to_user_id));
			statusEle.addElement("in_reply_to_screen_name").setText(
					Status.toValidString(in_reply_to_screen_name));
			if (thumbnail_pic != null && apiState != 1) {
				statusEle.addElement("thumbnail_pic").setText(thumbnail_pic);
				statusEle.addElement("bmiddle_pic").setText(bmiddle_pic);
				statusEle.addElement("original_pic").setText(original_pic);
			}
			if (mid != null) {
				statusEle.addElement("mid").setText(mid);
			}
			if (apiState == 1) {
				statusEle.addElement("deleted").setText("1");
			}
			
			if (this.author != null) {
				statusEle.add(this.author.toXmlObj("user"));
			}
			// The repost is nested as retweeted_status through this same method, using rt's own
			// estate and apiState.
			if (this.rt != null && this.rt.id > 0)
				statusEle.add(this.rt.toXmlObj("retweeted_status"));
			// Annotations are converted from their JSON array into XML. If the conversion returns
			// null, the field is left out and a warning with the mid is logged.
			if (annotationOfJson != null && apiState != 1) {
			  Element annotationXml = JsonXmlTransformUtil.jsonArr2xml(annotationOfJson, "annotations", "annotation");
			  if (annotationXml != null) {
			    statusEle.add(annotationXml);
			  } else {
			    ApiLogger.warn(new StringBuilder(128).append("Error: when parse json to xml, statusMid=")
			        .append(this.mid).append(", annotation=").append(annotationOfJson));
			  }
			}
		}
		return statusEle;

	}
	
	/**
	 * Streams the same structure as toXmlObj through StaxXmlGenerator into a StringWriter. Source,
	 * user and repost are rendered to strings by their own toStaxXml and inserted raw. Like
	 * toXmlObj, it fills a missing postSource on this object.
	 */
	public String toStaxXml(String elementName) {
    Writer writer = new StringWriter(1024);
    
    StaxXmlGenerator staxXml = new StaxXmlGenerator(writer);
    staxXml.startObject(elementName);
    // A deleted-marker status writes only its id and estate, then closes the element.
    if(this.estate){
      staxXml.write("id", String.valueOf(id));
      staxXml.write("estate", Status.deletedTag);
      staxXml.endObject();
      return writer.toString();
    }else{
      staxXml.write("created_at", ApiUtil.formatDate(created_at, ""));
      staxXml.write("id", String.valueOf(id));
      
      if (this.apiState == 1) {
        if (Status.NO_USER_STATUS_TEXT.equals(this.text)) {
          staxXml.write("text", Status.NO_USER_STATUS_TEXT);
        } else {
          String text = getTextForNotShowStatus(this.state);
          staxXml.write("text", text);
        }
        if (GlobalConfig.isIntranetMode) {
          staxXml.write("state", String.valueOf(this.state));
        }
      } else {
        staxXml.write("text", this.text);
      }
      
      if (this.postSource == null)
        this.postSource = PostSource.defaultPostSource;
      
      staxXml.writeRaw(this.postSource.toStaxXml("source"));
      staxXml.write("favorited", favorited ? "true" : "false");
      staxXml.write("truncated", truncated ? "true" : "false");
      
      
      boolean sinaUserAndShowGeo = author != null && author.canShowGeo(created_at);
      boolean hasGeoInfo = this.latitude != null && this.longitude != null;
      boolean showGeo = sinaUserAndShowGeo && hasGeoInfo && apiState != 1;
      
      if (showGeo) {
        if (Util.isLatitude(latitude) && Util.isLongitude(longitude)) {
          // The geo markup is written raw with its namespace declared inline, matching the dom4j
          // form. Coordinates go in unescaped after passing validation.
          staxXml.writeRaw("<geo xmlns:georss=\"http://www.georss.org/georss\"><georss:point>");
          staxXml.writeRaw(this.latitude).writeRaw(" ").writeRaw(this.longitude);
          staxXml.writeRaw("</georss:point></geo>");
        }
      } else {
        staxXml.writeRaw("<geo/>");
      }
      
      staxXml.write("in_reply_to_status_id", Status.toValidString(in_reply_to_status_id));
      staxXml.write("in_reply_to_user_id", Status.toValidString(in_reply_to_user_id));
      staxXml.write("in_reply_to_screen_name", Status.toValidString(in_reply_to_screen_name));
      
      
      if (thumbnail_pic != null && apiState != 1) {
        staxXml.write("thumbnail_pic", thumbnail_pic);
        staxXml.write("bmiddle_pic", bmiddle_pic);
        staxXml.write("original_pic", original_pic);
      }
      if (mid != null) {
        staxXml.write("mid", mid);
      }
      if (this.apiState == 1) {
        staxXml.write("deleted", "1");
      }
      
      if (this.author != null) {
        staxXml.writeRaw(this.author.toStaxXml("user"));
      }
      if (this.rt != null && this.rt.id > 0) 
        staxXml.writeRaw(this.rt.toStaxXml("retweeted_status"));
      if (annotationOfJson != null && apiState != 1) {
      }
      
      staxXml.endObject();
      
    }
    return writer.toString();
  }


	/**
	 * Indents with two spaces, turns newlines on and starts at level 1. An IOException is only
	 * printed, so a failed write returns whatever reached the buffer.
	 */
	public String toXml() {
		StringWriter sw = new StringWriter();
		XMLWriter writer = new XMLWriter(sw, new OutputFormat("  ", true));
		try {
			writer.setIndentLevel(1);
			writer.write(this.toXmlObj("status"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}

	@Override
	public JsonBuilder toJsonObj() {
	  JsonBuilder jb = toJsonBaseObj(false, false);
		return jb.flip();
	}
	
	/**
	 * Firehose form, which adds state, counts, visibility, ad tags and the other feed fields; the
	 * repost is nested in the same form.
	 */
	public JsonBuilder toJsonObjForFirehose() {
	  JsonBuilder jb = toJsonBaseObj(false, true);
	  return jb.flip();
	}
	
	/**
	 * Shared builder for legacy (both flags false), firehose (isToFirehose) and DB (isToDBJson)
	 * JSON. DB mode keeps the real text, geo, annotations and media opts even for apiState 1, and
	 * writes ids instead of nested user and repost. isShowState records whether state was already
	 * written, so firehose mode does not append it twice.
	 */
	private JsonBuilder toJsonBaseObj(boolean isToDBJson, boolean isToFirehose){
	  boolean isShowState = false;
    JsonBuilder jb = new JsonBuilder();
    if (this.estate) {
      jb.append("id", id);
      jb.append("estate", Status.deletedTag);
    } else {
      jb.append("created_at", ApiUtil.formatDate(created_at, ""));
      jb.append("id", id);
      
      if (apiState == 1 && !isToDBJson) {
        if(Status.NO_USER_STATUS_TEXT.equals(this.text)) {
          jb.append("text", Status.NO_USER_STATUS_TEXT);
        }else {
          String text = getTextForNotShowStatus(this.state);
          
          jb.append("text", text);
        }
        
        if (GlobalConfig.isIntranetMode) {
          jb.append("state", this.state);
          isShowState = true;
        }
      } else {
        // A null text is written as an empty string; unlike the V4 builders, this does not change
        // the field.
        jb.append("text", this.text==null?"":this.text);
      }
      // Unlike the XML writers, a missing source is left out rather than defaulted.
      if (this.postSource != null)
        jb.append("source", isToDBJson ? this.postSource.toDBJsonObj()
            : this.postSource.toJsonObj());
      
      jb.append("favorited", favorited);
      jb.append("truncated", truncated);
      
      jb.append("in_reply_to_status_id",
          Status.toValidString(in_reply_to_status_id));
      jb.append("in_reply_to_user_id", Status.toValidString(in_reply_to_user_id));
      jb.append("in_reply_to_screen_name",
              Status.toValidString(in_reply_to_screen_name));
          // A hidden post still gets an empty picture array. Its key depends on the environment:
          // pic_ids on the intranet, pic_urls elsewhere.
          if (apiState == 1 && !isToDBJson) {
            if (ApiEnv.isIntranetMode()) {
              jb.appendStrArr("pic_ids", new String[0]);
             } else {
              jb.appendStrArr("pic_urls", new String[0]);
             }
    			} else {
             appendPicFields(jb, 0);
    			}
          
          boolean sinaUserAndShowGeo = author != null && author.canShowGeo(created_at);
          boolean hasGeoInfo = this.latitude != null && this.longitude != null;
          // DB mode stores geo even for hidden posts, so a later restore keeps the coordinates.
          boolean showGeo = sinaUserAndShowGeo && hasGeoInfo 
              && (apiState != 1 || isToDBJson);
          
          if (showGeo) {
            if (Util.isLatitude(latitude) && Util.isLongitude(longitude)) {
              String rawData = "{\"type\": \"Point\",\"coordinates\": [" + this.latitude
                  + ", " + this.longitude + "]}";
              jb.append("geo", new JsonBuilder(rawData, true));
            }
          } else {
              // Geo is written as an explicit null when not allowed. If geo is allowed but the
              // values are invalid, nothing is written.
              jb.append("geo", (String) null);
          }
          
          // mid is always written, even when null.
          jb.append("mid", mid);
          
          if (this.apiState == 1 && !isToDBJson) {
            jb.append("deleted", "1");
          }
      
          if (this.author != null) {
            if (isToDBJson) {
              jb.append("uid_db", this.author.id);
            } else {
              jb.append("user", this.author.toJsonObj());
            }
          }
          // DB mode stores only the repost's id, its mid when present, and parent_rt_id_db. Client
          // modes nest the full repost, using the firehose form when building firehose JSON.
          if (this.rt != null && this.rt.id > 0){
            if (isToDBJson) {
              jb.append("rt_id_db", this.rt.id);
              if (this.rt.mid != null)
                jb.append("rt_mid_db", this.rt.mid);
              jb.append("parent_rt_id_db", parent_rt_id_db);
            } else {
              if(isToFirehose){
                jb.append("parent_rt_id_db", parent_rt_id_db);
              }
              jb.append("retweeted_status", isToFirehose?this.rt.toJsonObjForFirehose():this.rt.toJsonObj());
            }
        }
        if (annotationOfJson != null
            && (apiState != 1 || isToDBJson)) {
          jb.append("annotations", new JsonBuilder(annotationOfJson, true));
          // A cheap substring test decides whether the annotations need the array scan in
          // appendPhotoFilters.
          if (annotationOfJson.indexOf("filterID") != -1) {
            appendPhotoFilters(jb, annotationOfJson);
          }
        }
        if (StringUtils.isNotBlank(mediaOpts)
            && (apiState != 1 || isToDBJson)) {
          appendMediaOpts(jb, mediaOpts);
        }
		}
    
		// Firehose consumers always get state, whether it came from the intranet branch or from
		// here.
		if(isToFirehose && !isShowState) {
		  jb.append("state", this.state);
		}
    // Firehose-only fields, written for estate markers too.
    if(isToFirehose){
      if(org.apache.commons.lang3.StringUtils.isNotBlank(status_type)){
        jb.append("status_type", status_type);
      }
      jb.append("reposts_count", reposts_count);
      jb.append("comments_count", comments_count);
      
      int visible = 0;
      
      // Same precedence as the first four checks in getVisible. The first matching flag wins: self
      // 1, close friends 4, group 3, sgroup 5.
      if (StatusFlagUtil.containsFeaturePos(flag, StatusFlagUtil.FilterPosition.filter_visibility_self)) {
        visible = 1;
      } else if (StatusFlagUtil.containsFeaturePos(flag, StatusFlagUtil.FilterPosition.filter_closefriends)) {
        visible = 4;
      } else if (StatusFlagUtil.containsFeaturePos(flag, StatusFlagUtil.FilterPosition.filter_visibility_group)) {
        visible = 3;
      } else if (StatusFlagUtil.isSGroupStatus(flag)) {
        visible = 5;
      }
      
      // Builds the visible object from the flag-derived type and list_id, embedded as raw JSON.
      StringBuilder viSb = visibleJson(visible);
      jb.append("visible", new JsonBuilder(viSb.toString(), true));
      
      // The ad_tags object is flipped before being appended, so it nests as a finished object.
      if(null != adTags && !adTags.isEmpty()){
        JsonBuilder adTagsJsonBuilder = new JsonBuilder();
        for(Map.Entry<String, List<String>> entry : adTags.entrySet()){
          String adName = entry.getKey();
          List<String> adValue = entry.getValue();
          if(null != adName && null != adValue && !adValue.isEmpty()){
            adTagsJsonBuilder.appendStrArr(adName, adValue.toArray(new String[adValue.size()]));
          }
        }
        adTagsJsonBuilder.flip();
        jb.append("ad_tags", adTagsJsonBuilder);
      }
      
      if(this.bizIds != null) {
        jb.appendIntArr("biz_ids", bizIds);
      }
      jb.append("biz_feature", bizFeature);
      if(objectType != null)
        jb.append("objectType", this.objectType);
      jb.append("pageMarkLevel", this.pageMarkLevel);
      jb.append("source_id", this.postSource!=null?this.postSource.id:0);
      jb.append("api_state", this.apiState);
      if(CollectionUtils.isNotEmpty(objectIds)){
        String[] objectIdsArray = objectIds.toArray(new String[0]);
        jb.appendStrArr("object_ids", objectIdsArray);
      }
      jb.append("is_weibo_video", fid > 0);
      // Topic-relation posts carry mblogtype 256 and, if titleIds has a first non-null entry, a
      // title object holding just its id.
      if (StatusFlagUtil.containsFeaturePos(this.flag, StatusFlagUtil.FilterPosition.filter_topic_relation)){
        jb.append("mblogtype", MblogType.topicRelation.getType());
        if (!org.springframework.util.CollectionUtils.isEmpty(this.titleIds)) {
          StatusTitleId statusTitle = this.titleIds.get(0);
          if (statusTitle != null) {
            JsonBuilder titleJb = new JsonBuilder();
            titleJb.append("id", statusTitle.id);
            jb.append("title", titleJb.flip());
          }
        }
      }
    }
    // Written in every mode of this builder, estate markers included.
    if (StringUtils.isNotEmpty(photoTag)){
      jb.append("photoTag", photoTag);
    }
    // Only a positive expire time is written.
    if (this.expireTime > 0) {
      jb.append("expire_time", this.expireTime);
    }
		
		return jb;
	}
	
	/**
	 * V4 client JSON with full repost nesting and no state fields, returned as a string.
	 */
	public String toJsonV4(boolean trimUser, boolean htmlEscape){
		return toJsonBaseObjV4(false, trimUser, false, htmlEscape).flip().toString();
	}
	
	/**
	 * Calls the full V4 builder with state and flag shown and trimText on, so hidden posts keep
	 * their stored text. Because that builder returns early for apiState 1, the annotations are
	 * appended here for hidden posts only. Mentions, photoTag, fid (from vid), is_weibo_video and
	 * objectType are added on top before flipping.
	 */
	public String toJsonV4ForWeibus(boolean trimUser, boolean htmlEscape, boolean showBasicUser){
		JsonBuilder jb = toJsonBaseObjV4(false, trimUser, false, htmlEscape, true, showBasicUser, true, true);
		BaseStatusJsonUtil.addMentions(jb, mentions);
		if ( StringUtils.isNotEmpty(photoTag)){
			jb.append("photoTag", photoTag);
		}
		if ( StringUtils.isNotEmpty(vid) ){
		  jb.append("fid", vid);
		}
    if (apiState == 1 && annotationOfJson != null) {
      jb.append("annotations", new JsonBuilder(annotationOfJson, true));
    }
		jb.append("is_weibo_video", fid > 0);
		if(objectType != null)
      jb.append("objectType", this.objectType);

		return jb.flip().toString();
	}
	
	/**
	 * Same as the two-argument form, but showState adds state and api_state to each level.
	 */
	public String toJsonV4(boolean trimUser, boolean htmlEscape, boolean showState){
		return toJsonBaseObjV4(false, trimUser, false, htmlEscape, showState).flip().toString();
	}
	
	/**
	 * String form of toJsonObjV4BG, which is already flipped.
	 */
	public String toJsonV4BG(boolean trimUser, boolean htmlEscape){
		return toJsonObjV4BG(trimUser, htmlEscape).toString();
	}
	
	/**
	 * Flipped V4 client object with the default options.
	 */
	public JsonBuilder toJsonObjV4(boolean trimUser, boolean htmlEscape){
    JsonBuilder jb = toJsonBaseObjV4(false, trimUser, false, htmlEscape);
    return jb.flip();
  }
	
	/**
	 * Back-end V4 form, built independently of toJsonBaseObjV4. It never hides text by apiState
	 * and writes geo whenever allowed. It adds appid, source_type and storage fields such as ip,
	 * filter, state, api_state, uid_db, the rt ids, fid and base_app. Counts, visibility and
	 * everything after them are written for estate markers too.
	 */
	public JsonBuilder toJsonObjV4BG(boolean trimUser, boolean htmlEscape){
    JsonBuilder jb = new JsonBuilder();
    if (this.estate) {
      jb.append("id", id);
      jb.append("estate", Status.deletedTag);
    } else {
      jb.append("created_at", ApiUtil.formatDate(created_at, ""));
      jb.append("id", id);
      jb.append("mid", mid);
      jb.append("idstr", String.valueOf(id));	
      
      // Changes the field itself, so a null text stays empty after this call.
      this.text=this.text==null?"":this.text;
      jb.append("text", htmlEscape ? Util.toEscChar(this.text) : this.text);

      
	  // Starts with the default source and replaces it when postSource is set. appid is taken from
	  // the same source.
	  JsonBuilder jbSource = PostSource.defaultPostSource.toJsonObj();
      
      // source_type is always 1 in this form.
      int type = 1;
      if (this.postSource != null) {
      	jb.append("appid", this.postSource.id);
      	jbSource = this.postSource.toJsonObj(); 
      } else {
    	  jbSource = PostSource.defaultPostSource.toJsonObj();
    	  jb.append("appid", PostSource.defaultPostSource.id);
      }
      jb.append("source", jbSource);
      jb.append("source_type", type);
      
      jb.append("favorited", favorited);
      jb.append("truncated", truncated);
      
      jb.append("in_reply_to_status_id", Status.toValidString(in_reply_to_status_id));
      jb.append("in_reply_to_user_id",Status.toValidString(in_reply_to_user_id));
      jb.append("in_reply_to_screen_name", Status.toValidString(in_reply_to_screen_name));
      appendPicFields(jb, 0);
      
      boolean sinaUserAndShowGeo = author != null && author.canShowGeo(created_at);
      boolean hasGeoInfo = this.latitude != null && this.longitude != null;
      boolean showGeo = sinaUserAndShowGeo && hasGeoInfo;
      
      if (showGeo) {
        if (Util.isLatitude(latitude) && Util.isLongitude(longitude)) {
          String rawData = "{\"type\": \"Point\",\"coordinates\": [" + this.latitude
              + ", " + this.longitude + "]}";
          jb.append("geo", new JsonBuilder(rawData, true));
        }
      } else {
          jb.append("geo", (String) null);
      }
      
      if (this.author != null) {
        // trimUser writes only the author id as uid; otherwise the full V4 user object is nested.
        if(trimUser){
          jb.append("uid", this.author.id);
        }else{
          jb.append("userinfo", this.author.toJsonObjV4(false, true, true, htmlEscape));
        }
      }
      
      // The repost is nested in the same back-end form with the same trim and escape options.
      if (this.rt != null && this.rt.id > 0){
        jb.append("retweeted_status", this.rt.toJsonObjV4BG(trimUser, htmlEscape));
      }
        
      if (annotationOfJson != null) {
        jb.append("annotations", new JsonBuilder(annotationOfJson, true));
        if (annotationOfJson.indexOf("filterID") != -1) {
          appendPhotoFilters(jb, annotationOfJson);
        }
      }
    }	  
     
    // Everything from here on is written even for estate markers.
    jb.append("reposts_count", reposts_count);
    jb.append("comments_count", comments_count);
    if(is_liked)
      jb.append("liked", is_liked);
    
    jb.append("mlevel", WeiboStateUtil.getRumor(this.weiboState));
    
    int visible = getVisible();
    StringBuilder viSb = visibleJson(visible);
    jb.append("visible", new JsonBuilder(viSb.toString(), true));
    
    if (this.tags != null) {
      String[] tagArray = new String[this.tags.size()];
      tags.toArray(tagArray);
      jb.appendStrArr("tags", tagArray);
    }
    jb.append("ip", this.ip);	
    // The filter value is computed from this whole status by MblogFilter.
    jb.append("filter", MblogFilter.getFilter(this));
    jb.append("state", this.state);
    jb.append("api_state", this.apiState);
    jb.append("expireTime",this.expireTime);
    jb.append("uid_db", this.uid_db);
    jb.append("rt_mid_db", this.rt_mid_db);
    jb.append("rt_id_db", this.rt_id_db);
    jb.append("parent_rt_id_db", this.parent_rt_id_db);
    jb.append("fid", this.fid);
    // base_app reports whether the source-limit bit is set in flag.
    jb.append("base_app", StatusFlagUtil.isSourceLimit(this.flag)); 
    	
    if(ArrayUtils.isNotEmpty(this.bizIds))
    	jb.appendIntArr("biz_ids", bizIds);
    jb.append("biz_feature", bizFeature);

	// Comments are rendered with trimUser and htmlEscape passed through; the other options are
	// fixed.
	if(CollectionUtils.isNotEmpty(comments)) {
      List<JsonBuilder> commentJson = new ArrayList<JsonBuilder>(comments.size());
      for(Comment comment : comments) {
        commentJson.add(comment.toJsonObjV4(false, false, trimUser, htmlEscape, false, 0));
      }
      jb.appendJsonArr("mblog_comments", commentJson);
    }	

    return jb.flip();
	}
  
	/**
	 * V4 object with a trim level: level 0 writes the reply fields, and level 1 drops the three
	 * picture size fields.
	 */
	public JsonBuilder toJsonObjV4(boolean trimUser, boolean htmlEscape, boolean showState,int trimLevel){
		JsonBuilder jb = toJsonBaseObjV4(false, trimUser, false, htmlEscape, showState, false, false, trimLevel,false);
	    return jb.flip();
	}
	
	/**
	 * V4 object with optional state fields and trim level 0.
	 */
	public JsonBuilder toJsonObjV4(boolean trimUser, boolean htmlEscape, boolean showState){
		JsonBuilder jb = toJsonBaseObjV4(false, trimUser, false, htmlEscape, showState);
	    return jb.flip();
	}
	
	/**
	 * Minimal form holding id, text and a user object whose idstr is uid_db written as a number.
	 * estate and apiState are not consulted.
	 */
	public String toJsonBasicObjV4(boolean htmlEscape) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("id",id);
    jb.append("text",htmlEscape ? Util.toEscChar(text) : text);
		JsonBuilder userJb =new JsonBuilder();
		userJb.append("idstr",uid_db);
		jb.append("user",userJb.flip());
		return jb.flip().toString();
	}
	/**
	 * Overload chain that fills defaults, one parameter per step: showStat, showBasicUser,
	 * showFlag and trimText default to false, and trimLevel to 0.
	 */
	private JsonBuilder toJsonBaseObjV4(boolean isToDBJson, boolean trimUser, boolean trimRt, boolean htmlEscape) {
	  	return toJsonBaseObjV4(isToDBJson, trimUser, trimRt, htmlEscape, false);
	}
	
	private JsonBuilder toJsonBaseObjV4(boolean isToDBJson, boolean trimUser, boolean trimRt, boolean htmlEscape, boolean showStat) {
	  return toJsonBaseObjV4(isToDBJson, trimUser, trimRt, htmlEscape, showStat, false);
	}
	
	private JsonBuilder toJsonBaseObjV4(boolean isToDBJson, boolean trimUser, boolean trimRt, boolean htmlEscape, boolean showStat, boolean showBasicUser) {
	  return toJsonBaseObjV4(isToDBJson, trimUser, trimRt, htmlEscape, showStat, showBasicUser, false);
	}

	private JsonBuilder toJsonBaseObjV4(boolean isToDBJson, boolean trimUser, boolean trimRt, boolean htmlEscape, boolean showStat, boolean showBasicUser, boolean showFlag) {
	  return toJsonBaseObjV4(isToDBJson, trimUser, trimRt, htmlEscape, showStat, showBasicUser, showFlag, false);
	}
	
	private JsonBuilder toJsonBaseObjV4(boolean isToDBJson, boolean trimUser, boolean trimRt, boolean htmlEscape, boolean showStat, boolean showBasicUser, boolean showFlag,boolean trimText) {
	  return toJsonBaseObjV4(isToDBJson, trimUser, trimRt, htmlEscape, showStat, showBasicUser, showFlag, 0, trimText);
	}
	
	/**
	 * Main V4 builder. Estate markers get only id and estate, then the common trailer. apiState 1
	 * (outside DB mode) returns early after text, intranet-only state and deleted, so no counts,
	 * visible block or other trailer fields follow. trimText keeps the stored text instead of the
	 * not-shown message.
	 */
	private JsonBuilder toJsonBaseObjV4(boolean isToDBJson, boolean trimUser, boolean trimRt, boolean htmlEscape, boolean showStat, boolean showBasicUser, boolean showFlag,int trimLevel,boolean trimText) {
	  
		JsonBuilder jb = new JsonBuilder();
		if (this.estate) {
			jb.append("id",id);
			jb.append("estate",Status.deletedTag);
		} else {
			jb.append("created_at", ApiUtil.formatDate(created_at, ""));
			jb.append("id",id);
	        jb.append("mid",mid);
	        jb.append("idstr",String.valueOf(id));
	        if(showFlag)
	          jb.append("flag",flag);
      // statusPhotoTag is written as a JSON array under photoTag; the legacy builder writes the
      // plain photoTag string instead.
      if(CollectionUtils.isNotEmpty(statusPhotoTag))
            jb.appendJsonArr("photoTag", statusPhotoTag);
      
			if (apiState == 1 && !isToDBJson) {
        if (!trimText) {
          if (Status.NO_USER_STATUS_TEXT.equals(this.text)) {
            jb.append("text", Status.NO_USER_STATUS_TEXT);
          } else {
            String text = getTextForNotShowStatus(this.state);

            jb.append("text", text);
          }
        } else {
          this.text = this.text == null ? "" : this.text;
          jb.append("text", htmlEscape ? Util.toEscChar(this.text) : this.text);
        }
        if (GlobalConfig.isIntranetMode) {
          jb.append("state", this.state);
        }
        jb.append("deleted", "1");
        // Early return: callers that need more for hidden posts, such as toJsonWithState or
        // toJsonV4ForWeibus, append it afterwards.
        return jb;
      } else {
        this.text = this.text == null ? "" : this.text;
        jb.append("text", htmlEscape ? Util.toEscChar(this.text) : this.text);
      }
			// Source and promotion come from BaseStatus.appendDisplayPostSource and
			// appendPromotionInfo.
			super.appendDisplayPostSource(jb);
			
			appendPromotionInfo(jb);
			
			jb.append("favorited", favorited);
			// Only trim level 0 writes truncated and the reply fields.
			if(trimLevel == 0){
				jb.append("truncated", truncated);
			    jb.append("in_reply_to_status_id", Status.toValidString(in_reply_to_status_id));
			    jb.append("in_reply_to_user_id", Status.toValidString(in_reply_to_user_id));
			    jb.append("in_reply_to_screen_name", Status.toValidString(in_reply_to_screen_name));
			}
			appendPicFields(jb, trimLevel);
			
			boolean sinaUserAndShowGeo = author != null && author.canShowGeo(created_at);
      boolean hasGeoInfo = this.latitude != null && this.longitude != null;
      boolean showGeo = sinaUserAndShowGeo && hasGeoInfo;
      
      if (showGeo) {
        if (Util.isLatitude(latitude) && Util.isLongitude(longitude)) {
			  String rawData = "{\"type\": \"Point\",\"coordinates\": [" + this.latitude
						+ ", " + this.longitude + "]}";
			  jb.append("geo",new JsonBuilder(rawData, true));
        }
			} else {
				jb.append("geo", (String) null);
			}
			
			if (this.author != null) {
					if (isToDBJson) {
						jb.append("uid_db", this.author.id);
					} else {
						// With trimUser, showBasicUser gives a small user object with id and
						// screen name; otherwise only uid is written.
						if(trimUser){						    
						    if(showBasicUser) {
						      JsonBuilder userBasicInfo = new JsonBuilder();
						      userBasicInfo.append("id", author.id);
						      userBasicInfo.append("screen_name", htmlEscape?Util.toEscChar(this.author.screen_name):this.author.screen_name);
						      jb.append("user", userBasicInfo.flip());
						    } else {
						      jb.append("uid", this.author.id);
						    }						
						} else {
						    jb.append("user", this.author.toJsonObjV4(false, true, true, htmlEscape, trimLevel));
						}
					}
				}
			
			if (this.rt != null && this.rt.id > 0){
				// Example: a repost of a repost with rt.id 100 and parent_rt_id_db 200 gets pid
				// 200. With parent 100 or 0, no pid is written.
				if(this.parent_rt_id_db > 0 && this.parent_rt_id_db != this.rt.id){
					jb.append("pid", this.parent_rt_id_db);
				}
        if (isToDBJson) {
          jb.append("rt_id_db", this.rt.id);
          if (this.rt.mid != null)
            jb.append("rt_mid_db", this.rt.mid);
          jb.append("parent_rt_id_db", parent_rt_id_db);          
        } else {
          // Passes this post's picture trimming down to the repost before nesting it. This changes
          // rt.
          this.rt.trimPicUrls = this.trimPicUrls;
          // trimRt writes only the repost's id and uid as raw JSON. The uid comes from rt.uid_db,
          // not from a loaded author.
          if(trimRt){
			      StringBuilder rtSb = new StringBuilder();
			      rtSb.append("{\"id\":").append(this.rt.id).append(",\"uid\":").append(this.rt.uid_db).append("}");
			      jb.append("retweeted_status", new JsonBuilder(rtSb.toString(), true));
			    }else {
			      // The nested repost gets trimUser, escaping, state and trim level, but
			      // showBasicUser, showFlag and trimText fall back to false.
			      jb.append("retweeted_status", this.rt.toJsonObjV4(trimUser, htmlEscape, showStat, trimLevel));
          }
        }
			}
			
      if (annotationOfJson != null) {
        jb.append("annotations", new JsonBuilder(annotationOfJson, true));
        if (annotationOfJson.indexOf("filterID") != -1) {
          appendPhotoFilters(jb, annotationOfJson);
        }
      }
      if (StringUtils.isNotBlank(mediaOpts)) {
        appendMediaOpts(jb, mediaOpts);
      }
		}
		
		// Trailer written for both visible posts and estate markers.
		jb.append("reposts_count", reposts_count);
		jb.append("comments_count", comments_count);
    jb.append("attitudes_count", attitudes_count);
    if(is_liked)
      jb.append("liked", is_liked);
    
    jb.append("mlevel", WeiboStateUtil.getRumor(this.weiboState)); 
    
    int visible = getVisible();
    StringBuilder viSb = visibleJson(visible);

    jb.append("visible", new JsonBuilder(viSb.toString(), true));

    // Only the happy feature is reported. A flag without it writes no feature field.
    int feature = 0;
    if(StatusFlagUtil.containsFeaturePos(flag, StatusFlagUtil.FeaturePosition.POSITION_HAPPY))
    	feature = FEATURE_HAPPY;
    if( feature==FEATURE_HAPPY)
    	jb.append("feature", feature);
    if(this.bizIds != null)
    	jb.appendIntArr("biz_ids", bizIds);
    jb.append("biz_feature", bizFeature);
    if (this.tags != null) {
        String[] tagArray = new String[this.tags.size()];
        tags.toArray(tagArray);
	      jb.appendStrArr("tags", tagArray);
	     }
    
    if(statusLatestUids != null && statusLatestUids.size() > 0) {
      long[] uidArray = ArrayUtil.toLongArr(statusLatestUids);
      jb.appendLongArr("uids", uidArray);
    }
    if(unread_count != null ) {
      jb.append("unread_count", unread_count.intValue());
    } 
    if(showStat) {
      jb.append("state", this.state);
      jb.append("api_state", this.apiState);
    }
    if(this.expireTime > 0) {
      jb.append("expire_time", this.expireTime);
    }
    
    // A non-null empty set writes url_objects with null, which differs from leaving the field out
    // when cardInfos is null.
    if(this.cardInfos != null) {
      if(this.cardInfos.isEmpty()) {
        jb.appendJsonArr("url_objects", null);
      } else {
        List<JsonBuilder> cardJsons = new ArrayList<JsonBuilder>(this.cardInfos.size());
        for(CardInfo cardInfo : this.cardInfos) {
          cardJsons.add(cardInfo.toJsonObj());
        }
        jb.appendJsonArr("url_objects", cardJsons);
      }
    }
    
    // Example: tags with object ids a and b, and cardInfos holding a, write only tag b.
    if(CollectionUtils.isEmpty(this.darwinTags)) {
      jb.appendJsonArr("darwin_tags", null);
    } else {
      List<JsonBuilder> darwinTagJsons = new ArrayList<JsonBuilder>(this.darwinTags.size());
      // tags already shown as url objects are skipped
      List<String> cardObjectIds = getCardObjectIds(this.cardInfos);
      for(StatusDarwinTagVector.DarwinTag darwinTag : this.darwinTags) {
        if(!cardObjectIds.contains(darwinTag.getObjectId()))
          darwinTagJsons.add(darwinTag.toJsonObj());
      }
      jb.appendJsonArr("darwin_tags", darwinTagJsons);
     
    }
    if(this.title != null){
      jb.append("title", this.title);
    }
    
    if(groupName != null && gid > 0){
      JsonBuilder groupBuilder = new JsonBuilder();
      groupBuilder.append("name", groupName);
      groupBuilder.append("unread_count", groupUnreadCount);
      groupBuilder.append("gid", gid);
      jb.append("group", groupBuilder.flip());
    }
    
    if ( this.multimedia != null && !this.multimedia.isEmpty()){
    	jb.appendJsonArr("multimedia", this.multimedia);
    }
    
    // original_createtime is derived from the post id by UuidHelper, independent of created_at.
    if(feedAdvertise != null){
      jb.append("original_createtime", ApiUtil.formatDate(UuidHelper.getDateFromId(id), ""));
      jb.append("position", feedAdvertise.getPosition());
      if(feedAdvertise.getAdInfo() != null){
        jb.appendJsonValue("promotion", feedAdvertise.getAdInfo());
      }
      jb.append("mark", feedAdvertise.getMark());
      jb.append("mblogtype", MblogType.ad.getType());
    }
    
    // These checks run in sequence, so a post can receive more than one mblogtype append.
    if(this.mblogtype == MblogType.page.getType()) {
      jb.append("mblogtype", MblogType.page.getType());
    }
    if(this.mblogtype == MblogType.pageGroup.getType()) {
      jb.append("mblogtype", MblogType.pageGroup.getType());
    } 
    if ( StatusFlagUtil.containsFeaturePos(flag, StatusFlagUtil.FilterPosition.filter_topic_relation)){
      jb.append("mblogtype", MblogType.topicRelation.getType());
    }
    
    if(ctrlType != null && StatusControlStrategy.ControlType.isValid(ctrlType)){
      jb.append("ctrlType", ctrlType.getValue());
    }
    if(this.requestId != null){
      jb.append("rid", this.requestId);
    }
    if (this.adFlag != 0) {
      jb.append("ad_flag", this.adFlag);
    }
    if (this.type != null) {
      jb.append("type", type);
    }
    jb.append("userType", userType);
    
    if(CollectionUtils.isNotEmpty(comments)) {
      List<JsonBuilder> commentJson = new ArrayList<JsonBuilder>(comments.size());
      for(Comment comment : comments) {
        commentJson.add(comment.toJsonObjV4(false, false, trimUser, htmlEscape, false, 0));
      }
      jb.appendJsonArr("mblog_comments", commentJson);
    }
    // customSource is parsed as a JSON object for its cardid. Parse errors or a missing key are
    // ignored, and a blank cardid is not written.
    if (StringUtils.isNotBlank(customSource)) {
      try {
        JSONObject json = new JSONObject(customSource);
        String cardid = json.getString("cardid");
        if (StringUtils.isNotBlank(cardid)) {
          jb.append("cardid", cardid);
        }
      } catch (Exception e) {
      }
    }

		return jb;
	}
	
	/**
	 * The first matching rule wins: self 1, close friends 4, group 3, sgroup 5, bilateral 6 (or 7
	 * when state is a sass moment), page group 8, otherwise 0. Example: a flag with both the
	 * close-friends and group bits gives 4.
	 */
	public int getVisible(){
		int visible = 0;
		
		if (StatusFlagUtil.containsFeaturePos(flag, StatusFlagUtil.FilterPosition.filter_visibility_self)) {
		  visible = 1;
		} else if (StatusFlagUtil.containsFeaturePos(flag, StatusFlagUtil.FilterPosition.filter_closefriends)) {
		  visible = 4;
		} else if (StatusFlagUtil.containsFeaturePos(flag, StatusFlagUtil.FilterPosition.filter_visibility_group)) {
		  visible = 3;
		} else if (StatusFlagUtil.isSGroupStatus(flag)) {
		  visible = 5;
		} else if (StatusFlagUtil.isBilateralStatus(flag) && !StatusHelper.isSassMoment(this.state)) {
		  visible = 6;
		} else if (StatusFlagUtil.isBilateralStatus(flag) && StatusHelper.isSassMoment(this.state)){
		  visible = 7;
		} else if (StatusFlagUtil.isPageGroupStatus(flag)){
		  visible = 8;
		}
		return visible;
	}

  /**
   * Parses mediaOpts as a net.sf.json object and copies only filterID and stickerID as strings.
   * Any parse error is ignored and writes nothing. Together with appendPhotoFilters, this can
   * append filterID a second time.
   */
  private void appendMediaOpts(JsonBuilder jb, String mediaOpts) {
    try {
      net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(mediaOpts);
      Iterator it = json.keys();
      while(it.hasNext()){
          String key = it.next().toString();
          if ("filterID".equals(key) || "stickerID".equals(key)) {
            Object value = json.opt(key);
            if(value != null) {
              jb.append(key, value.toString());
            }
          }
      }
    } catch (Exception e) {
    }
  }
  
  @SuppressWarnings("unchecked")
  private void appendPhotoFilters(JsonBuilder jb, String annotations) {
    try {
      JSONArray array = JSONArray.fromObject(annotations);
      int size = array.size();
      for (int i = 0; i < size; i++) {
        net.sf.json.JSONObject jsonObject = array.getJSONObject(i);
        String filter_ids = jsonObject.optString("filterID");
        if(filter_ids != null && !filter_ids.isEmpty()) {
          jb.append("filterID", filter_ids);
          break;
        }
      }
    } catch (Exception e) {
      ApiLogger.error("Status appendPhotoFilters error: " + e.getMessage());
    }
  }
  
  /**
   * The promotion object is flipped before being nested. promotionType 0 leaves it out entirely.
   */
  private void appendPromotionInfo(JsonBuilder jb){
    if (promotionType != 0) {
      JsonBuilder promotionInfo = new JsonBuilder();
      promotionInfo.append("display_text", promotionText);
      promotionInfo.append("advanced_type", promotionType);
      promotionInfo.append("expire_after", promotionExpireAfter);
      promotionInfo.flip();
      jb.append("promotion_info", promotionInfo);
    }
  }
  
  /**
   * Returns an empty list for a null or empty set. Null objectIds are kept, so a darwin tag with a
   * null object id is also suppressed.
   */
  private List<String> getCardObjectIds(Set<CardInfo> cardInfoSet){
    List<String> cardObjectIds = new ArrayList<String>();
    if(cardInfoSet == null || cardInfoSet.isEmpty()){
      return cardObjectIds;
    }
    for(CardInfo cardInfo : cardInfoSet){
      cardObjectIds.add(cardInfo.objectId);
    }
    return cardObjectIds;
  }

  /**
   * With pictures, the intranet writes pic_ids, plus pic_urls only when trimPicUrls was cleared.
   * Elsewhere trimPicUrls is forced to false, so pic_urls is always written and the change stays
   * on the object. trimLevel 1 drops the three size fields. Without pictures, an empty array goes
   * under the environment's key.
   */
  private void appendPicFields(JsonBuilder jb,
                              int trimLevel) {
    
    if (thumbnail_pic != null) {
      String[] pids = getPicIDs();
      
      // outside the intranet full picture urls are always written
      if(ApiEnv.isIntranetMode())
        jb.appendStrArr("pic_ids", pids);
      else
        this.trimPicUrls = false;

      if (!this.trimPicUrls) {
        List<JsonBuilder> jbs = buildPicUrls(pids);
        jb.appendJsonArr("pic_urls", jbs);
      }

      if (trimLevel != 1) {
        jb.append("thumbnail_pic", thumbnail_pic);
        jb.append("bmiddle_pic", bmiddle_pic);
        jb.append("original_pic", original_pic);
      }
    }else{
      if(ApiEnv.isIntranetMode())
        jb.appendStrArr("pic_ids", new String[0]);
      else
        jb.appendStrArr("pic_urls", new String[0]);
    }
  }
  
  /**
   * Each picture id becomes a flipped object with a thumbnail_pic URL from Util.getPicUrl. Ids
   * that yield a blank URL are dropped, so the list can be shorter than pids.
   */
  private List<JsonBuilder> buildPicUrls(String[] pids) {
    List<JsonBuilder> jbs = new ArrayList<JsonBuilder>();
    String key = "thumbnail_pic";
    for (String pid : pids) {
      JsonBuilder jb = new JsonBuilder();
      String url = Util.getPicUrl(pid, key);
      if(org.apache.commons.lang.StringUtils.isNotBlank(url)){
        jb.append(key, url);
        jb.flip();
        jbs.add(jb);
      }
    }
    return jbs;
  }
  
  /**
   * A non-empty picIds wins, then a single picid, then the shared empty array. The field array
   * itself is returned, so changing it changes the status.
   */
  public String[] getPicIDs() {
    if(ArrayUtils.isNotEmpty(picIds))
      return picIds;
    
    return picid == null ? org.apache.commons.lang.ArrayUtils.EMPTY_STRING_ARRAY : new String[] {picid};
  }
	
  /**
   * Example: visible 3, list_id 12 and sgid 0 give the type 3, list_id 12 and list_idstr "12"
   * fields. list_id 0 omits list_idstr, and sgid 9 adds an sgroup object with id 9.
   */
  public StringBuilder visibleJson(int visible) {
	  StringBuilder viSb = new StringBuilder();
      viSb.append("{\"type\":").append(visible).append(",\"list_id\":").append(list_id);
      if(this.list_id > 0) {
        viSb.append(",\"list_idstr\":\"").append(list_id).append("\"");
      }
      if(sgid > 0) {
        StringBuilder sgSb = new StringBuilder();
        sgSb.append("{\"id\":").append(sgid);
        sgSb.append("}");
        viSb.append(",\"sgroup\":").append(sgSb.toString());
      }
      viSb.append("}");
      return viSb;
  }
	
	/**
	 * Trims the repost to id and uid and always adds state and api_state. Hidden posts also get
	 * uid from uid_db, because the V4 builder returns before the author is written.
	 */
	public String toJsonWithState(boolean trimUser) {

	    JsonBuilder jb = toJsonBaseObjV4(false, trimUser, true, false);
	    jb.append("state", this.state);
	    jb.append("api_state", this.apiState);
	    if (this.apiState == 1) {
	      jb.append("uid", this.uid_db);
	    }
	    jb.flip();
	    return jb.toString();
	  }
	
	/**
	 * DB storage form: the legacy builder in DB mode plus storage-only fields. Mentions are joined
	 * with ", " and the final separator is cut, so [5, 6] becomes a uids array of 5 and 6. State
	 * is written only here, because the DB mode of toJsonBaseObj skips its state branches.
	 */
	public String toDBJson() {
		JsonBuilder jb = toJsonBaseObj(true, false);
		if (mentions != null && mentions.size() > 0) {
			StringBuilder mentionBuf = new StringBuilder(32).append("{\"uids\": [");
			for (long mentionId : mentions) {
				mentionBuf.append(mentionId).append(", ");
			}
			String rawMentions = mentionBuf.substring(0, mentionBuf.length() - 2) + "]}";
			jb.append("mentions", new JsonBuilder(rawMentions, true));
		}
		if(this.tagIds != null)
			jb.appendLongList("tagIds", this.tagIds);
		jb.append("state", this.state);
		jb.append("api_state", this.apiState);
		jb.append("flag", this.flag);
		jb.append("list_id", this.list_id);
		jb.append("weiboState",this.weiboState);
		jb.append("ip", this.ip);
		jb.flip();
		return jb.toString();
	}
	
	/**
	 * Parses a string with returnDeleted false.
	 */
	public static Status parseJson(String jsonStr){
		return parseJson(jsonStr, false);
	}
	
	/**
	 * Null or empty input returns null. If parsing fails and the text mentions coordinates,
	 * leading plus signs and NaN values in coordinate arrays are rewritten and the parse is
	 * retried once; for example "[+39.9, NaN]" becomes "[39.9, 0]". Any other failure is logged
	 * and returns null.
	 */
	public static Status parseJson(String jsonStr,boolean returnDeleted){
		if(jsonStr == null || jsonStr.length() == 0){
			return null;
		}
		try {
			JsonNode jsNode = new ObjectMapper().readTree(
					new JsonFactory().createJsonParser(new StringReader(jsonStr)));
			return parseJson(jsNode,returnDeleted);
		} catch (IOException e) {
			// retry once after normalizing invalid coordinate numbers
			if(jsonStr.indexOf("coordinates") > 0) {
				jsonStr = jsonStr.replace("[+", "[");
				jsonStr = jsonStr.replace("[NaN", "[0");
				jsonStr = jsonStr.replace(", +", ", ");
				jsonStr = jsonStr.replace(", NaN", ", 0");
				try {
					JsonNode jsNode = new ObjectMapper().readTree(
							new JsonFactory().createJsonParser(new StringReader(jsonStr)));
					return parseJson(jsNode,returnDeleted);
				} catch (IOException ej) {
					ApiLogger.warn(new StringBuilder(128).append("Error: when reparse status, jsonStr=").append(jsonStr), ej);
					return null;
				}
			}
			ApiLogger.warn(new StringBuilder(128).append("Error: when parse status, jsonStr=").append(jsonStr), e);
		} catch (Exception e) {
			ApiLogger.error("parse status error!", e);
		}
		return null;
	}
	
	/**
	 * Public entry for an already-parsed tree, with returnDeleted false.
	 */
	public static Status parseJson(JsonNode jsNode){
		return parseJson(jsNode,false);
	}
	
	/**
	 * Fields missing from the tree keep the new instance's defaults; state becomes 0 and api_state
	 * 3. retweeted_status is parsed recursively through the public overload. Exceptions from
	 * nested parsing are not caught here but surface to the string overload's handlers.
	 */
	private static Status parseJson(JsonNode jsNode,boolean returnDeleted){
		if(jsNode == null){
			return null;
		}
		
		Status status = new Status();
		
		status.state = (byte)JsonUtil.getJsonIntValue(jsNode.get("state"), 0);
		status.apiState = (byte)JsonUtil.getJsonIntValue(jsNode.get("api_state"), 3);
		status.weiboState = JsonUtil.getJsonLongValue(jsNode.get("weiboState"),status.weiboState);
		try {
			// Reads id as a number and falls back to parsing its text. A missing id keeps the
			// default.
			status.id = jsNode.get("id").getLongValue();
		} catch (Exception e) {
			if(jsNode.get("id") != null)
				status.id = Long.parseLong(jsNode.get("id").getTextValue());
		}
		
		status.mid = JsonUtil.getJsonTextValue(jsNode.get("mid"),status.mid);
		status.text = JsonUtil.getJsonTextValue(jsNode.get("text"),status.text);
		status.postSource = PostSource.parseJson(jsNode.get("source"));
		status.favorited = JsonUtil.getJsonBooleanValue(jsNode.get("favorited"),status.favorited);
		status.author = SinaUser.parseJson(jsNode.get("user"));
		status.uid_db = JsonUtil.getJsonLongValue(jsNode.get("uid_db"), status.uid_db);
		status.created_at = JsonUtil.getJsonDateValue(jsNode.get("created_at"), status.created_at);
		
		
		status.estate = JsonUtil.getJsonBooleanValue(jsNode.get("estate"),status.estate);
    
		status.in_reply_to_screen_name = JsonUtil.getJsonTextValue(jsNode.get("in_reply_to_screen_name"),status.in_reply_to_screen_name);
		status.in_reply_to_user_id = JsonUtil.getJsonLongValue(jsNode.get("in_reply_to_user_id"),status.in_reply_to_user_id);
		status.in_reply_to_status_id = JsonUtil.getJsonLongValue(jsNode.get("in_reply_to_status_id"),status.in_reply_to_status_id);
		status.truncated = JsonUtil.getJsonBooleanValue(jsNode.get("truncated"),status.truncated);
		JsonNode picIdsNode = jsNode.get("pic_ids");
		// Picture ids are initialized by StatusHelper before the size fields below are read.
		StatusHelper.initPic(status, picIdsNode, false);
		
    status.thumbnail_pic = JsonUtil.getJsonTextValue(jsNode.get("thumbnail_pic"),status.thumbnail_pic);
		status.bmiddle_pic = JsonUtil.getJsonTextValue(jsNode.get("bmiddle_pic"),status.bmiddle_pic);
		status.original_pic = JsonUtil.getJsonTextValue(jsNode.get("original_pic"),status.original_pic);
		
		JsonNode geoNode = jsNode.get("geo");
		if(geoNode != null){
			// The first coordinate is read as latitude and the second as longitude, the same order
			// the JSON writers use.
			List<String>  coordinatesValues = JsonUtil.getJsonMultiValues(geoNode.get("coordinates"));
			if(coordinatesValues.size()>=2){
				status.latitude = coordinatesValues.get(0);
				status.longitude = coordinatesValues.get(1);
			}
		}
		
		JsonNode mentionsNode = jsNode.get("mentions");
		if(mentionsNode != null){
			List<String> mentionValues = JsonUtil.getJsonMultiValues(mentionsNode.get("uids"));
			if(mentionValues.size()>0){
				status.mentions = new ArrayList<Long>();
				for (String mv : mentionValues) {
					// A non-numeric mention uid throws NumberFormatException, which the string
					// overload catches and logs as a parse error.
					status.mentions.add(Long.parseLong(mv));
				}
			}
		}
		

    status.rt = Status.parseJson(jsNode.get("retweeted_status"));
    status.rt_id_db = JsonUtil.getJsonLongValue(jsNode.get("rt_id_db"), status.rt_id_db);
    // rt_mid_db is read as text with "0" as default and converted to a long.
    status.rt_mid_db = Util.convertLong(JsonUtil.getJsonTextValue(jsNode.get("rt_mid_db"), "0"));
    status.parent_rt_id_db = JsonUtil.getJsonLongValue(jsNode.get("parent_rt_id_db"), status.parent_rt_id_db);
    
    JsonNode annotationJs = jsNode.get("annotations");
    if(annotationJs != null) {
      // Annotations are kept as raw JSON text and written back unchanged by the serializers.
      status.annotationOfJson = annotationJs.toString();
    }
    
    status.flag = JsonUtil.getJsonLongValue(jsNode.get("flag"), status.flag);
    status.tagIds = JsonUtil.getJsonMultiValuesLong(jsNode.get("tagIds"));
    status.ip = JsonUtil.getJsonTextValue(jsNode.get("ip"), status.ip);
    status.list_id = JsonUtil.getJsonLongValue(jsNode.get("list_id"), status.list_id);
		return  status;
	}
	      
	 /**
	  * apiState 1 hides the post from everyone. For anyone but the author, apiState 2 also hides
	  * it, and a foreign-flagged post is hidden unless the filter carries the foreign bit too.
	  * Example: author 10, visitor 10 and apiState 2 give true.
	  */
	 public boolean canShow(long visitorUid, long filter) {
	  boolean canShow = true;

	  if (1 == this.apiState) {
	    canShow = false;
	  } else if (this.getAuthorId()!= visitorUid) {
	    if (2 == this.apiState) {
	      canShow = false;
	    } else {
	      if(!StatusFlagUtil.isFromForeign(filter) &&
	          StatusFlagUtil.isFromForeign(this.flag)) {
	        canShow = false;
	      }
	    }
	  }

	  return canShow;
	}
	
  /**
   * Deep copy by a protobuf round trip, so only what StatusPBUtil writes survives. fromDb is set
   * by hand afterwards.
   */
  public Status createCopy() {
    byte[] statusBytes = StatusPBUtil.toPB(this);
    Status copy = StatusPBUtil.parseFromPB(statusBytes);
    copy.fromDb = this.fromDb;
    return copy;
  }
	
	/**
	 * A post is original only when rt is null and both stored repost ids are 0 or below.
	 */
	public boolean isOriginal(){
		if(this.rt == null && this.rt_id_db <= 0 && this.rt_mid_db <= 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Value written for the estate field of marker posts.
	 */
	public static final String deletedTag = "deleted";
	public static final String deletedTagValue = "1";
	
	public static final String toValidString(String src){
		return src == null?"":src;
	}
	
	/**
	 * 0 becomes an empty string; any other value, negative ones included, is written as its
	 * decimal form.
	 */
	public static final String toValidString(long src){
		return src == 0?"":String.valueOf(src);
	}
	
	/**
	 * Equality also requires matching mid, state and apiState; two null mids match.
	 */
	public boolean equals(Object obj){
		// instanceof is false for null, so the first test only makes the rule explicit.
		if(obj == null || !(obj instanceof Status)){
			return false;
		}
		Status status = (Status)obj;
		return this.id == status.id && (this.mid == null ? status.mid == null : this.mid.equals(status.mid)) && this.state == status.state && this.apiState == status.apiState;
	}
	
	/**
	 * Uses the same four fields as equals. The id is cast to int, which keeps only its low 32
	 * bits.
	 */
	public int hashCode(){
		int result = 17;
		result = 37 * result + (int)this.id;
		result = 37 * result + (this.mid == null ? 0 : this.mid.hashCode());
		result = 37 * result + this.state;
		result = 37 * result + this.apiState;
		return result;
	}
	
	/**
	 * Builds the full DB JSON, so logging a status costs a complete serialization.
	 */
	public String toString(){
		return this.toDBJson();
	}

	/**
	 * The self-deleted state gets the author-deleted text and the self state gets the not-suitable
	 * text. Every other state, including 0, gets the generic deleted text.
	 */
	public static String getTextForNotShowStatus(byte state) {
		if (StateUtil.State.state_self_del.getValue() == state) {
			return DELETED_SELF_STATUS_TEXT;
		}
		if (StateUtil.State.state_self.getValue() == state) {
			return PRIVATE_STATUS_TEXT;
		}
		return DELETED_STATUS_TEXT;
	}

	/**
	 * Example: source 3 with shareId 0 is valid; source 0 is not.
	 */
	public static boolean isValidTitleId(int source, long shareId) {
    return source > 0 && shareId >= 0;
  }
	
	public FeedAdvertise getFeedAdvertise() {
            return feedAdvertise;
    }

    public void setFeedAdvertise(FeedAdvertise feedAdvertise) {
            this.feedAdvertise = feedAdvertise;
    }
    
	/**
	 * Mention categories stored as bytes. valueOf(byte) overloads the enum's valueOf(String) and
	 * throws IllegalArgumentException for any unlisted byte.
	 */
	public static enum MentionType{
		none((byte)0),
		only_friend_without_original((byte)1),	
		only_original_without_friend((byte)2),
		both_ori_fri((byte)3),
		only_close_friend_without_origial((byte)4),
		both_ori_close_friend((byte)5),
		all_for_query((byte)50),
		by_friend_for_query((byte)51),
		by_original_for_query((byte)52),
		by_closeFriend_for_query((byte)53);
		
	    MentionType(byte v){
	    	this.value = v;
		}
	    
	    public static MentionType valueOf(byte v){		
	    	switch (v) {
	        case 0: return none;
	        case 1: return only_friend_without_original;
	        case 2: return only_original_without_friend;
	        case 3: return both_ori_fri;
	        case 4: return only_close_friend_without_origial;
	        case 5: return both_ori_close_friend;
	        case 50: return all_for_query;
	        case 51: return by_friend_for_query;
	        case 52: return by_original_for_query;
	        case 53: return by_closeFriend_for_query;
	        default: throw new IllegalArgumentException(new StringBuilder(32).append("unknow MentionType, value=").append(v).toString());
	      }
	    }
	    
	    public byte value(){
	    	return this.value;
	    }
	    
	    private byte value;
	    
	    public static MentionType getMentionType(boolean isFriend, boolean isOriginal){
	    	return getMentionTypeExt(isFriend,isOriginal,false);
	    }
	    /**
	     * Checks run in this order: close friend with original, friend with original, close
	     * friend, original, friend. Example: isFriend and isCloseFriend both true with isOriginal
	     * false give only_close_friend_without_origial.
	     */
	    public static MentionType getMentionTypeExt(boolean isFriend, boolean isOriginal,boolean isCloseFriend){
	    	if(isCloseFriend && isOriginal){
	    		return MentionType.both_ori_close_friend; 
	    	}
	    	else if(isFriend && isOriginal){
	    		return MentionType.both_ori_fri;
	    	}
	    	else if(isCloseFriend){
	    		return MentionType.only_close_friend_without_origial;
	    	}
	    	else if(isOriginal){
	    		return MentionType.only_original_without_friend;
	    	}
	    	else if(isFriend){
	    		return MentionType.only_friend_without_original;
	    	}
	    	else{
	    		return MentionType.none;
	    	}
	    }
	    
	}
		
	/**
	 * The foreign states are the contiguous range 16 to 19. isForeignStateValue checks it with
	 * inclusive bounds.
	 */
	public enum State {

		state_auto_self_foreign(16),
		state_self_foreign(17),
		state_auto_nosearch_foreign(18),
		state_nosearch_foreign(19);
		
		private int value;
		State(int v){
			this.value = v;
		}
		
		public int getValue(){
			return this.value;
		}
		
		public static boolean isForeignStateValue(int stateValue){
			return State.state_auto_self_foreign.getValue() <= stateValue && stateValue <= State.state_nosearch_foreign.getValue();
		}
	}
	
	/**
	 * Manual demo: builds picture URL JSON for two ids, prints a hand-built array, then parses a
	 * sample status and prints its DB JSON.
	 */
	public static void main(String[] args) {
	  
	  String json = "{\"created_at\":\"Wed Jan 20 11:23:21 +0800 2010\",\"id\":319049,\"text\":\"知足常乐  <sina:link src=\"homx4\"/>\",\"source\":\"<a id=\"3\" href=\"http://t.sina.com.cn/setting/import/\" rel=\"nofollow\">关联博客</a>\",\"favorited\":false,\"truncated\":false,\"in_reply_to_status_id\":\"\",\"in_reply_to_user_id\":\"\",\"in_reply_to_screen_name\":\"\",\"geo\":null,\"user\":{\"id\":1678078050,\"screen_name\":\"demo_user\",\"name\":\"demo_user\",\"province\":\"61\",\"city\":\"1\",\"location\":\"\",\"description\":\"相信终有一天 .．面朝大海，春暖花开\",\"profile_image_url\":\"http://img.example/demo_user/50/1\",\"domain\":\"demo_user\",\"email\":\"demo.user@mail.example\",\"qq\":\"\",\"msn\":\"\",\"followers_count\":17,\"friends_count\":88,\"statuses_count\":32,\"favourites_count\":0,\"created_at\":\"Thu Jan 01 08:00:00 +0800 1970\",\"following\":false,\"geo_enabled\":false,\"verified\":false},\"mid\":\"2011001201536269\"}";
	  
	  Status s = new Status();
	  List<JsonBuilder> jbs = s.buildPicUrls(new String[]{"62a231e6jw1e3j6wyfsrfj", "717f7411jw1e26scd15ykj"});
	  JsonBuilder sb1 = new JsonBuilder();
	  List<JsonBuilder> list = new ArrayList<JsonBuilder>();
	  list.add(new JsonBuilder().append("pic", "yyyfff").append("hs", true).flip());
	  list.add(new JsonBuilder().append("pic", "yyyfff111").append("hs", false).flip());
	  sb1.appendJsonArr("name", list);
	  System.out.println(sb1);
	  
	  StringBuilder sb = new StringBuilder();
	  for (JsonBuilder jb : jbs) {
	    jb.flip();
      sb.append(jb.toString());
    }
	  JsonBuilder jb1 = new JsonBuilder();
	  jb1.appendJsonArr("pic_urls", jbs);
	  jb1.flip();
	  System.out.println(jb1.toString());
	  
	  Status copy = Status.parseJson(json);
	  System.out.println("copy:"+copy.toDBJson());
    
  }
	
	/**
	 * Comparison instead of subtraction, so ids far apart cannot overflow the int result.
	 */
	public int compareTo(Status status) {
		return (id<status.id)?-1:((id==status.id)?0:1);
	}
	
	/**
	 * Shallow copy through Object.clone. On CloneNotSupportedException it logs and returns null.
	 */
	public Object clone() {
		Status o = null;
		try {
		o = (Status)super.clone();
		} catch (CloneNotSupportedException e) {
		ApiLogger.warn("status clone Exception: statusId" + id,e);
		}
		return o;
	}

  /**
   * Returns the field as stored, which may be null.
   */
  @Override
  public PostSource getPostSource() {
    return postSource;
  }

  public String getPromotionText() {
    return promotionText;
  }

  public void setPromotionText(String promotionText) {
    this.promotionText = promotionText;
  }

  public int getPromotionType() {
    return promotionType;
  }

  public void setPromotionType(int promotionType) {
    this.promotionType = promotionType;
  }

  public long getPromotionExpireAfter() {
    return promotionExpireAfter;
  }

  public void setPromotionExpireAfter(long promotionExpireAfter) {
    this.promotionExpireAfter = promotionExpireAfter;
  }

  public String getMediaOpts() {
    return mediaOpts;
  }
  
  public void setMediaOpts(String mediaOpts) {
    this.mediaOpts = mediaOpts;
  }

}
