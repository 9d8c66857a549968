/*
 * Helpers for the like feature. They cover a debug switch, conversions between boxed and primitive
 * id collections, and reading fields from JSON object descriptions. They also check whether a
 * picture object may be liked or shown, and build and parse cache keys of the form uid.id.ule. The
 * JSON checks parse the object string with JsonWrapper and read object_type, and only objects
 * typed pic are checked further against status, property, forbid_like and uid. Nested classes hold
 * the field names, sync rules and key suffixes these methods share.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class AttitudeUtil {
	
	public static boolean isDebug = false;
	public static int debugLimit = 100;
	
	

    /**
     * Toggled by enableAttitudeDebug and disableAttitudeDebug. isDebugEnabled needs both this flag
     * and the logger's debug level.
     */
    public static AtomicBoolean attitudeDebug = new AtomicBoolean(false);
    
    public static void enableAttitudeDebug() {
        attitudeDebug.set(true);
    }
    
    public static void disableAttitudeDebug() {
        attitudeDebug.set(false);
    }
    
    public static boolean isDebugEnabled() {
       return ApiLogger.isDebugEnabled() && attitudeDebug.get(); 
    }

	public static Set<Long> convertSet(Collection<Long> values) {
		if (CollectionUtils.isEmpty(values))
			return Collections.emptySet();
		// Copies into a new HashSet, so duplicates collapse. A null or empty input returns the
		// immutable empty set, which callers cannot add to.
		Set<Long> set = new HashSet<Long>();
		for (Long value : values) {
			set.add(value);
		}
		return set;
	}

	
	public static long[] toLongArr(Long[] values) {
		if( ArrayUtils.isEmpty(values))
			return new long[0];		
		long[] longArray = new long[values.length];
		// Null elements stay 0, which keeps positions aligned with the input array.
		for(int i=0; i< values.length; i++)
			if( values[i] != null)
				 longArray[i]= values[i];
		return longArray;	
	}

	/**
	 * 获取object的type
	 * 
	 * @param object
	 * @return
	 */
	public static String getObjectTypeByObject(String object) {
		return getPropertyByObject(object, LikeField.objectType);
	}

	/**
	 * 获取object指定的属性值
	 * 
	 * @param object
	 * @return
	 */
	public static String getPropertyByObject(String object, String field) {
		// Returns null for a blank object or field, and logs and returns null when the object is
		// not valid JSON.
		if (StringUtils.isBlank(object) || StringUtils.isBlank(field))
			return null;
		try {
			JsonWrapper node = new JsonWrapper(object);
			return node.getString(field);
		} catch (Exception e) {
			ApiLogger.warn("get " + field
					+ " string from object failed, object is not json object. object:" + object);
			return null;
		}
	}
	
	public static boolean isPublicObject(String object) {
		 if (StringUtils.isBlank(object) )
		    {
				 ApiLogger.warn("check object public error. object is empty");
			    return false;
		    }
		 
		 JsonWrapper objectJson = null;
		 try {
			 objectJson = new JsonWrapper(object);
		 } catch (Exception e) {
				ApiLogger.warn("Likes validatePictureObject failed!, object is not json, object: "+ object);
			 return false;
		 } 

		 String  objectType= objectJson.getString(LikeField.objectType); 
		 // Objects that are not pictures count as public.
		 if ( ! "pic".equals(objectType))
			 return true;
		 
         // Missing fields default to -1, which fails the check below. The object is likeable only
         // when both status and property are 0 or 1, so status 1 with property 2 gives false.
         int property = objectJson.getInt("property", -1);
         int status = objectJson.getInt("status", -1);

        // 可点赞
	if ( (status == 0 || status == 1 ) && 
		             (property == 0 || property == 1) )
	    {						 				
				return true;						
		}
		else
		{					
				return false;
	    }
			
	}
	/**
	 * 图片是否禁止点赞
	 */
	 public static boolean isPictureForbid(String objectId, String object)
	    {
	         // Blank input counts as forbidden, and so does input that cannot be parsed further
	         // down.
	         if (StringUtils.isBlank(objectId) || StringUtils.isBlank(object))
	            {
	                 ApiLogger.warn("check picture forbid error. object is empty");
	                return true;
	            }

	        // The domain is the text before the first colon, for example "1042018" from
	        // "1042018:123". Ids from domains other than PICTURE_DOMAIN and 201018 are never
	        // forbidden.
	        String domian = StringUtils.substringBefore(objectId, OBJECT_ID_SPLIT);

	        if ( !PICTURE_DOMAIN.equals(domian) && !"201018".equals(domian))
	        {
	            return false;
	        }

	        JsonWrapper objectJson =null;
	               try {
						objectJson = new JsonWrapper(object);
					} catch (Exception e) {
						ApiLogger.warn("Likes validatePictureObject failed!, object is not json, object: "+ object);
						 return true;
					} 
					// Only the value 1 forbids a like.
					int forbidLike = objectJson.getInt("forbid_like");
	        return (forbidLike == 1);
	    }

	
    /**
     * 校验图片相关点赞是否合法.
     */
    public static boolean validatePictureObject(String object, String objectId,long currUid) {
		// Blank input or a non-positive uid fails the check.
		if (StringUtils.isBlank(object) || StringUtils.isBlank(objectId) || currUid <= 0) {
			ApiLogger.warn("validatePictureObject failed. object : "+ object+ ", objectId:"+ objectId + ", cuid:" + currUid + "");
			return false;
		}
		JsonWrapper objectJson = null;
		try {
			objectJson = new JsonWrapper(object);
			// When the description wraps the picture in an object field, the inner node is the one
			// checked.
			if( objectJson.getJsonNode(LikeField.object) != null)
				objectJson = objectJson.getNode(LikeField.object);
		} catch (Exception e) {
			ApiLogger.warn("Likes validatePictureObject failed!, object is not json, object: "+ object);
			return false;
		}

		String objectType = objectJson.getString(LikeField.objectType);
		if (!"pic".equals(objectType))
			return true;

		// Both checks run, so each failure is logged. Status outside 0 and 1 always fails, while
		// property outside 0 and 1 fails only when the viewer is not the picture's uid, so
		// property 2 viewed by its own author still passes.
		boolean result = true;
		int status = objectJson.getInt("status", -1);
		int property = objectJson.getInt("property", -1);
		long picAuthor = objectJson.getLong(LikeField.uid, -1);
		if( status != 0 && status != 1)
        {
            ApiLogger.warn("picture object : " + objectId + " can't be display. cuid:"
                                 + currUid + ", picture.uid:" + picAuthor
                                 + ", status:" + status);
            
            result = false;
        } 
        if( property != 0 && property != 1 && 
        		  picAuthor != currUid )
        {
            ApiLogger.warn("picture object : " + objectId + " can't be display. cuid:"
                                 + currUid + ", picture.uid:" + picAuthor
                                 + ", property:" + property);
            result = false;
        }
        return result;
	}

    public static String[] getLikeExistKeys(long uid, long[] ids) {
        // Keys come back in the same order as ids.
        String[] keys = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            keys[i] = getLikeExistKey(uid, ids[i]);
        }
        return keys;
    }

    // key格式: uid.id.ule
    public static long getIdByExistKey(String likeExistKey) {
        // Takes the second dot-separated part, so "123.456.ule" gives "456". A key without a dot
        // throws ArrayIndexOutOfBoundsException.
        String idStr = likeExistKey.split("\\.")[1];
        return Util.convertLong(idStr);
    }

    public static long[] getIdsByExistKeys(String[] likeExistKeys) {
        long[] ids = new long[likeExistKeys.length];
        for (int i = 0; i < likeExistKeys.length; i++) {
            ids[i] = getIdByExistKey(likeExistKeys[i]);
        }
        return ids;
    }

    public static String getLikeExistKey(long uid, long id) {
        // uid 123 and id 456 give "123.456.ule", the form that getIdByExistKey parses.
        return new StringBuilder().append(uid).append(LikeKeySuffix.split).append(id)
                .append(LikeKeySuffix.split).append(LikeKeySuffix.mappingUidLikeExist).toString();
    }

    public static class LikeField {
        public static String id = "id";
        public static String srcId = "src_id";
        public static String uid = "uid";
        public static String type = "type";
        public static String objectType = "object_type";
        public static String source = "source";
        public static String createdAt = "created_at";
        public static String ip = "ip";
        public static String objectId = "object_id";
        public static String user = "user";
        public static String activityId = "activity_id";
        public static String objects = "objects";
        public static String likeCounts = "likeCounts";
        public static String liked = "liked";
        public static String result = "result";
        public static String likeList = "likeList";
        public static String object = "object";
        public static String totalNumber = "total_number";

    }

    public static class LikeSyncRules {
        /**
         * Holds only "article". The set is public and mutable.
         */
        public static final Set<String> allowTypes = new HashSet<String>();
        static {
            allowTypes.add("article");
        }

        public static final boolean needExtraCollection = true;

    }
    
    
    public static final String PICTURE_ID_SPLIT = "_";
    public static final String OBJECT_ID_SPLIT = ":";
    /**
     * Matched against the objectId prefix in isPictureForbid, alongside 201018.
     */
    public static final String PICTURE_DOMAIN = "1042018";
    
    
    public static class LikeKeySuffix {
        public static final String split = ".";
        public static final String vectorObjectLikeList = "oll";// 对象点赞列表hash
        public static final String vectorUidLikeList = "ull";// 用户点赞列表
        public static final String vectorUidLikeByMe = "ulm";// 我的赞列表
        public static final String vectorUidLikeByMeCount = "ulc";// 点赞总数
        public static final String vectorUidAttitudeByMe = "uabm";//我的态度

        public static final String mappingUidLikeExist = "ule";// 点赞存在
    }
}
