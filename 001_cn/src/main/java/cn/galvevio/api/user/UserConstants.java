/*
 * Builds cache keys by appending a suffix to a raw key, and recovers raw keys or numeric ids from
 * such keys by cutting at the first dot. The single-key and multi-key forms follow the same rule.
 * Because the suffixes here begin with a dot, a key built from a raw key without dots parses back
 * to that raw key.
 */
package cn.galvevio.api.user;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class UserConstants {
	public final static int OP_TIMEOUT_H = 1000;
	public final static int OP_TIMEOUT_L = 500;
	public final static int MAX_USER_TAG_LENGTH = 10;

	/** 用户基本数据的缓存key后缀 */
	public final static String SINA_USER_SUFFIX = ".u3";

	/** 用户扩展数据缓存key后缀 */
	public final static String USER_EXT_SUFFIX = ".uxt";

	/** 微博号、域名与UID的缓存key后缀 */
	public final static String USER_MAPPING_NICK_UID = ".mn2u";
	public final static String USER_MAPPING_DOMAIN_UID = ".sd2u";

	public final static String USER_MAPPING_WEINUM_UID = ".sw2u";
	public final static String USER_MAPPING_WEINUM = ".suw";
	public final static String USER_MAPPING_LEVEL = ".sul";
	public final static String USER_MAPPING_TYPE = ".sut";
	public final static String USER_MAPPING_FILTER = ".suf";
	public final static String USER_MAPPING_PRIVACY = ".sup";

	public final static String USER_MAPPING_EXT_SETTINGS = ".sues";

	/** 用户的标签ID集合的缓存key后缀 */
	public final static String USER_MAPPING_TAG_IDS = ".sutid";
	/** 用户的历史展示的标签ID集合的缓存key后缀新加 */
	public final static String USER_MAPPING_ULEVELS = ".sulvs";

	/** 过滤微博的缓存key后缀 */
	public final static String USER_MAPPING_MBLOCKWORDS = ".mbw";
	public final static String USER_MAPPING_MBINFO = ".mbi";

	/** 用户的学校基本信息缓存key后缀 */
	public final static String USER_SCHOOL_SUFFIX = ".us";

	/**用户的地址信息扩展信息前缀 */
	public final static String USER_ADDR_SUFFIX = ".uadr";
	/**用户的收货人信息扩展信息前缀 */
	public final static String USER_DELIVER_ADDR_SUFFIX = ".uaddr";

	/** 学校基本信息的缓存key后缀 */
	public final static String SCHOOL_SUFFIX = ".usc";

	/** 用户的扩展信息(info_extend表)的缓存key后缀 */
	public final static String USER_EXTEND_SUFFIX = ".ue";

	/** 趣味标签缓存前缀 */
	public final static String TAG_SUFFIX = ".ut";
	/** 趣味标签内容缓存前缀 */
    public final static String TAG_CONTENT_SUFFIX = ".utc";
	
	/** 用户微认证标签缓存前缀 */
	public static final String USER_AUTH_TAG_SUFFIX = ".uat";
	
	/** 用户微认证标签缓存前缀(新) */
	public static final String USER_AUTH_TAG_NEW_SUFFIX = ".uatn";

	/** 微认证key前缀 */
	public static final String USER_AUTH_TAG_BLACK_LIST_KEY = "uatblist";
	/**
	 * This key and USER_AUTH_TAG_BLACK_LIST_KEY hold no dot. For either, getRawKeyFromCacheKey
	 * returns null and getIdFromCacheKey gives 0.
	 */
	public static final String USER_AUTH_TAG_GROUP_BLACK_LIST_KEY = "uatgblist";
	/** MCP标签缓存前缀 */
    public final static String MCP_TAG_SUFFIX = ".mcpt";

	/** 学校教育信息的缓存key后缀 */
	public final static String USER_CAREER_SUFFIX = ".uc";

	/** 用户个推昵称前缀 */
	public final static String USER_TMP_NICK_SUFFIX = ".utn";
	
	/** 学校、学院映射的缓存key后缀 */
    public final static String SCHOOL_DEPARTMENT_SUFFIX = ".uscd";
    /**
     * 学校-学院列表信息的包含完整学院的cachekey
     */
    public final static String SCHOOL_2_DEPARTMENT_LIST_SUFFIX = ".us2dl";
    
    public final static String USER_ACTIVITY_PRIVACY_SUFFIX = ".uap";
    /** 第二页推荐标签cache */
    public final static String USER_TAG_PAGE_CACHE_SUFFIX = ".rmdtag";
    public final static String USER_MAPPING_TOP_STATUS = ".uts";
    
    /**
     * 一般微博的缓存key后缀,方便做cache
     */
    public final static String OBJECT_SINA_USER_SUFFIX = ".ou";
    /**
     * 微博的隐私设置
     */
    public final static String OBJECTUSER_MAPPING_PRIVACY = ".oup";
    
    /**
     * 微博的扩展信息
     */
    public final static String OBJECTUSER_MAPPING_EXT_SETTINGS = ".osues";
    
     /**
     * 微博的昵称和nodeId的缓存key
     */
    public final static String OBJECTUSER_MAPPING_NICK_NODEID = ".omnn";
    
    /**
     * 微博的DomainName和nodeId的缓存key
     */
    public final static String OBJECTUSER_MAPPING_DOMAIN_NODEID = ".omdn";
    
    /**
     * 系统账号下所管理的全部微博的nodeid的缓存key
     */
    public final static String OBJECTUSER_MANAGER_UIDS = ".omus";
    
    /**
     * 微博的类型
     */
    public final static String OBJECTUSER_MAPPING_TYPE = ".osut";
    public final static String OBJECTUSER_MAPPING_LEVEL = ".osul";
    public final static String OBJECTUSER_MAPPING_ULEVELS = ".osulvs";
    
    /**
     * 与.usc类似，纯用于cache 数据的key后缀= uid + OBJECTS_OF_USER 
     */
    public final static String OBJECTS_OF_USER=".osou";
    
    public final static String MICROCONTACTS_TASK = ".mct";
    
    
    /**
	 * 获取rawKey+type的cache key
	 * 
	 * @param rawKey
	 * @param type
	 */
	public static String getCacheKey(String rawKey, String type) {
		// Plain concatenation with no separator added, so the dot must come from the suffix: raw
		// key 123 with .u3 gives 123.u3.
		return rawKey + type;
	}
	/**
	 * Numeric form of the same concatenation; for example, 1001 with .ue gives 1001.ue.
	 */
	public static String getCacheKey(long rawKey, String type) {
		return String.valueOf(rawKey) + type;
	}

	/**
	 * 获取cache查询多个key的数组
	 * 
	 * @param rawKeys
	 * @param type
	 */
	public static String[] getCacheMultiKey(String[] rawKeys, String type) {
		// Returns null, not an empty array, when rawKeys is null or empty. Otherwise it returns
		// one key per raw key, in the same order.
		String[] rst = null;
		if (ArrayUtils.isNotEmpty(rawKeys)) {
			rst = new String[rawKeys.length];

			int i = 0;
			for (String rkey : rawKeys) {
				rst[i++] = rkey + type;
			}
		}
		return rst;
	}
	/**
	 * Behaves like the string form: null for a null or empty array, otherwise for example {5, 6}
	 * with .us gives {5.us, 6.us}.
	 */
	public static String[] getCacheMultiKey(long[] rawKeys, String type) {
		String[] rst = null;
		if (ArrayUtils.isNotEmpty(rawKeys)) {
			rst = new String[rawKeys.length];

			int i = 0;
			for (long rkey : rawKeys) {
				rst[i++] = String.valueOf(rkey) + type;
			}
		}
		return rst;
	}

	public static long getIdFromCacheKey(String cacheKey) {
		// NumberUtils.toLong gives 0 when the raw key is null or not a number, so 0 also marks a
		// key that could not be parsed.
		return NumberUtils.toLong(getRawKeyFromCacheKey(cacheKey));
	}

	public static String getRawKeyFromCacheKey(String cacheKey) {
		String rst = null;
		// A null, blank or dot-free key gives null. Only the first dot counts, so a raw key that
		// itself holds a dot is cut short: a.b.u3 gives a.
		if (StringUtils.isNotBlank(cacheKey) && StringUtils.contains(cacheKey, '.')) {
			rst = cacheKey.substring(0, cacheKey.indexOf('.'));
		}
		return rst;
	}

	public static String[] getRawKeysFromMultiKeys(String[] multiKeys) {
		String[] rawKeys = null;
		// A null array gives null, but an empty one gives an empty array, unlike getCacheMultiKey.
		// Each entry that cannot be parsed becomes null.
		if (multiKeys != null) {
			rawKeys = new String[multiKeys.length];
			int i = 0;
			for (String k : multiKeys) {
				rawKeys[i++] = getRawKeyFromCacheKey(k);
			}
		}
		return rawKeys;
	}

	public static long[] getIdsFromMultiKeys(String[] multiKeys) {
		long[] ids = null;
		if (multiKeys != null) {
			// Output keeps the input order and length, and an unparsable key yields 0 in its slot;
			// for example, {12.u3, x} gives {12, 0}.
			ids = new long[multiKeys.length];
			int i = 0;
			for (String k : multiKeys) {
				ids[i++] = getIdFromCacheKey(k);
			}
		}
		return ids;
	}
}
