/*
 * Defines the get, set, delete, cas and counter operations shared by every storage layer, plus
 * static helpers that build and split dotted cache keys. Keys are made by appending a Type suffix,
 * and optionally a hash field, to a raw key. The split helpers then recover the db key, middle
 * segment or field, so writers and readers must use the same layout. A static initializer copies
 * the cas-flagged Type constants into CAS_TYPES, which isCasKey scans to decide whether a key must
 * be read with gets.
 */
package cn.galvevio.api.data.storage;

import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.Map;

/**
 * 存储的抽象基类：缓存(memcache/redis/本地)、db存储和StorageProxy都继承它。
 * <p>
 * key的格式为 rawKey + 后缀，后缀以"."开头，由Type决定，例如 123 + Type.vector_uid_hour_status 得到 "123.vsh"。
 * hash类型的单项key在后面再接 "." + field，例如 "123.asec.456"。下面的静态方法按这个格式拆分key：
 * <ul>
 * <li>getSqlKey: 第一个"."之前的部分(db主键)，"123.asec.456" -> "123"</li>
 * <li>getKeySuffix: 第一个"."起的部分，"123.asec.456" -> ".asec.456"</li>
 * <li>getMiddleKey: 第一个和第二个"."之间的部分，"123.asec.456" -> "asec"</li>
 * <li>getFullSqlKey: 最后一个"."之前的部分，"123.asec.456" -> "123.asec"</li>
 * <li>getBareKeySuffix: 最后一个"."起的部分，"123.asec.456" -> ".456"，"123.asec" -> ".asec"</li>
 * <li>getBareKeySuffixWithoutSep: 最后一个"."之后的部分，"123.asec.456" -> "456"</li>
 * </ul>
 * 没有"."的key：sql key为key本身，各后缀为空串。
 */
public abstract class StorageAble<T> {

	/** key中各段之间的分隔符 */
	private static final char KEY_SEP = '.';

	/**
	 * Returns null on a miss; StorageProxy and MemCacheStorage both treat null as the signal to
	 * fall through to the next layer.
	 */
	public abstract T get(String key);

	/**
	 * Both implementations in this document return a map holding only hits, never null, and an
	 * empty map for a null or empty key array.
	 */
	public abstract Map<String, T> getMulti(String[] keys);

	/**
	 * Without a date, each implementation applies its own default expiry; StorageProxy routes a
	 * null date to this form rather than the three-argument one.
	 */
	public abstract boolean set(String key, T value);

	/**
	 * expdate为过期时间，null表示用存储自己的默认过期时间。
	 */
	public abstract boolean set(String key, T value, Date expdate);

	/**
	 * In both implementations here, the result comes from the primary layer; the secondary layer
	 * is also deleted, but its result counts only when there is no primary.
	 */
	public abstract boolean delete(String key);

	/**
	 * 取值和它的cas标识；未命中或不支持cas时返回null。
	 */
	public abstract CasValue<T> getCas(String key);

	/**
	 * 写回getCas取到的值：有cas标识时按cas写，没有时按普通set写。
	 */
	public abstract boolean setCas(String key, CasValue<T> value);

	/**
	 * A null expdate means the storage default, as with set.
	 */
	public abstract boolean setCas(String key, CasValue<T> value, Date expdate);

	/**
	 * 严格的cas写：值在getCas之后被别人改过时返回false。默认按setCas处理，支持cas的存储覆盖它。
	 */
	public boolean cas(String key, CasValue<T> value) {
		// Falls back to setCas, so how strict this is depends entirely on the subclass's setCas.
		return setCas(key, value);
	}

	public boolean cas(String key, CasValue<T> value, Date expdate) {
		return setCas(key, value, expdate);
	}

	/**
	 * 计数加一，返回新值。默认不支持，抛IllegalArgumentException；支持计数的存储覆盖它。
	 */
	public T incr(String key) {
		// Throwing, rather than returning null, separates an unsupported storage from a missing
		// counter; MemCacheStorage returns null for a missing key.
		throw new IllegalArgumentException(new StringBuilder(32).append("Unsupport incr for key=").append(key)
				.toString());
	}

	/**
	 * 计数减一，返回新值。默认不支持，抛IllegalArgumentException。
	 */
	public T decr(String key) {
		throw new IllegalArgumentException(new StringBuilder(32).append("Unsupport decr for key=").append(key)
				.toString());
	}

	/* ------------------- key ------------------- */

	public static String getCacheKey(long rawKey, Type type) {
		// Example: rawKey 123 with vector_uid_hour_status gives "123.vsh". No separator is added
		// because each suffix in Type already starts with a dot.
		return new StringBuilder(24).append(rawKey).append(type.suffix).toString();
	}

	public static String getCacheKey(String rawKey, Type type) {
		// The raw key must not contain a dot, or getSqlKey and getMiddleKey would split inside it.
		return new StringBuilder(24).append(rawKey).append(type.suffix).toString();
	}

	/**
	 * rawKey + 后缀 + extra，extra自带分隔符，例如 getCacheKey(uid, Type.group_gid_info, "." + gid)。
	 */
	public static String getCacheKey(long rawKey, Type type, String extra) {
		// Example: getCacheKey(7, Type.group_gid_info, ".42") gives "7.ggi.42".
		return new StringBuilder(32).append(rawKey).append(type.suffix).append(extra).toString();
	}

	/**
	 * 不在Type中的后缀，suffix须以"."开头。
	 */
	public static String getCacheKey(long rawKey, String suffix) {
		// Example: getCacheKey(7, ".x") gives "7.x". A suffix without a leading dot is glued onto
		// the number, and getSqlKey would then return the whole key.
		return new StringBuilder(24).append(rawKey).append(suffix).toString();
	}

	/**
	 * 顺序与rawKeys一致；rawKeys为null时返回空数组。
	 */
	public static String[] getCacheKeys(long[] rawKeys, Type type) {
		return getCacheKeys(rawKeys, type.suffix);
	}

	public static String[] getCacheKeys(long[] rawKeys, String suffix) {
		// A null array yields an empty array rather than null, so the result can go straight to
		// getMulti, which returns an empty map for zero keys.
		if (rawKeys == null) {
			return new String[0];
		}
		String[] keys = new String[rawKeys.length];
		for (int i = 0; i < rawKeys.length; i++) {
			keys[i] = getCacheKey(rawKeys[i], suffix);
		}
		return keys;
	}

	/**
	 * hash中单项的key：key + 后缀 + "." + field，例如 "123.bfrl.456"；
	 * getFullSqlKey取回hash的key，getBareKeySuffixWithoutSep取回field。
	 */
	public static String getHashCacheKey(long key, Type type, long field) {
		// Example: key 123, both_friendlist_relations, field 456 gives "123.bfrl.456"; getSqlKey
		// of that is "123" and getMiddleKey is "bfrl".
		return new StringBuilder(40).append(key).append(type.suffix).append(KEY_SEP).append(field).toString();
	}

	/**
	 * Type的后缀，带开头的"."。
	 */
	public static String getCacheSuffix(Type type) {
		return type.suffix;
	}

	/**
	 * 后缀属于用cas更新的Type(见Type的cas标记)时为true；这类key的读取走gets。
	 */
	public static boolean isCasKey(String key) {
		// A null key counts as non-cas instead of throwing, so it takes the plain get path.
		if (key == null) {
			return false;
		}
		// Example: "9.ffn" and "9.ffn.3" both match .ffn. "1.fbfr" does not match .fbf, because it
		// neither ends with ".fbf" nor contains ".fbf.", and .fbfr itself carries no cas flag.
		for (Type type : CAS_TYPES) {
			// 后缀后面还可能接着hash的field等
			if (key.endsWith(type.suffix) || key.contains(type.suffix + KEY_SEP)) {
				return true;
			}
		}
		return false;
	}

	public static String getSqlKey(String key) {
		// A null key throws NullPointerException here, unlike isCasKey; an empty key comes back
		// unchanged.
		int pos = key.indexOf(KEY_SEP);
		return pos < 0 ? key : key.substring(0, pos);
	}

	/**
	 * 每个key的getSqlKey，顺序与keys一致。
	 */
	public static String[] getSqlKeys(String[] keys) {
		// A null array throws here, unlike getCacheKeys, which maps null to an empty array.
		String[] sqlKeys = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			sqlKeys[i] = getSqlKey(keys[i]);
		}
		return sqlKeys;
	}

	public static String getFullSqlKey(String key) {
		// For a key without a hash field this cuts off the Type suffix instead: "123.asec" gives
		// "123". It recovers the hash key only when a field is present.
		int pos = key.lastIndexOf(KEY_SEP);
		return pos < 0 ? key : key.substring(0, pos);
	}

	public static String[] getFullSqlKeys(String[] keys) {
		String[] sqlKeys = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			sqlKeys[i] = getFullSqlKey(keys[i]);
		}
		return sqlKeys;
	}

	public static String getKeySuffix(String key) {
		int pos = key.indexOf(KEY_SEP);
		// The result keeps its leading dot, so getCacheKey(otherRawKey, getKeySuffix(key))
		// rebuilds the same Type and field for another raw key.
		return pos < 0 ? "" : key.substring(pos);
	}

	public static String getMiddleKey(String key) {
		int start = key.indexOf(KEY_SEP);
		if (start < 0) {
			return "";
		}
		// Searching from start + 1 finds the second dot. With only one dot the middle runs to the
		// end: "123.asec" gives "asec" and "123." gives an empty string.
		int end = key.indexOf(KEY_SEP, start + 1);
		return end < 0 ? key.substring(start + 1) : key.substring(start + 1, end);
	}

	public static String getBareKeySuffix(String key) {
		int pos = key.lastIndexOf(KEY_SEP);
		return pos < 0 ? "" : key.substring(pos);
	}

	public static String getBareKeySuffixWithoutSep(String key) {
		int pos = key.lastIndexOf(KEY_SEP);
		// Without a hash field this returns the Type part rather than a field: "123.asec" gives
		// "asec".
		return pos < 0 ? "" : key.substring(pos + 1);
	}

	/**
	 * 存储的数据类型，决定cache key的后缀。后缀不能重复，改后缀等于换了一批key。
	 * db存储按后缀分派(例如VectorDBStorage的".vsh")，这些后缀要与db存储中的判断一致。
	 */
	public enum Type {
		/* ---- 内容 ---- */
		content_id_status_pb(".csp"),
		content_id_comment_pb(".ccp"),
		content_id_attitude_pb(".cap"),
		content_slice_pb(".cslp"),
		content_longtext_status(".clts"),

		/* ---- id映射 ---- */
		mapping_id_mid_status(".mi2ms"),
		mapping_mid_id_status(".mm2is"),
		mapping_id_mid_comment(".mi2mc"),
		mapping_mid_id_comment(".mm2ic"),
		mapping_id_sourceid_status(".mi2si"),
		/** 微博的flag(MappingDBStorage按".mi2fv"从db取) */
		mapping_id_flag_value_status(".mi2fv"),
		mapping_id_feature_value_comment(".mi2fvc"),
		mapping_apiid_uuid_status(".ma2us"),
		mapping_uuid_apiid_status(".mu2as"),
		mapping_apiid_uuid_comment(".ma2uc"),
		mapping_uuid_apiid_comment(".mu2ac"),
		id_created_at_status(".idcs"),
		user_last_status_id(".ulsi"),

		/* ---- vector ---- */
		vector_uid_hour_status(".vsh"),
		vector_uid_mentioned_status(".vsm"),
		vector_uid_mention_friend(".svmf"),
		vector_uid_mention_original(".svmo"),
		vector_uid_mention_friend_original(".svmb"),
		vector_uid_mention_closefriend(".svmcf"),
		vector_uid_mention_closefriend_original(".svmcfo"),
		vector_uid_out_comment(".vco"),
		vector_status_comments(".vsc"),
		/**
		 * The second argument sets the cas flag; MemCacheStorage reads keys with flagged suffixes
		 * through gets.
		 */
		vector_status_member_comments(".vsmc", true),
		vector_repost_status(".vrt"),
		vector_uid_repost_status(".vur"),
		vector_status_attitudes(".vsa"),
		vector_uid_attitude_status(".vuas", true),
		sgroup_dlvector(".sgdv", true),
		user_group_status_vector(".ugsv", true),
		user_metagroup_status_vector(".umgsv", true),
		exclued_mention_uids(".emu"),
		common_cmt_remind(".ccr"),
		remind_360_user_pulgin(".r360"),

		/* ---- 计数 ---- */
		counter_status_rt(".cntsr"),
		counter_status_comment(".cntsc"),
		counter_status_attitude(".cntsa"),
		counter_status_attitude_by_friends(".cntsaf"),
		counter_status_attitude_by_cf(".cntsacf"),
		counter_status_attitude_by_strangers(".cntsas"),
		counter_user_status(".cntus"),
		counter_user_apistatus(".cntuas"),
		counter_user_following(".cntufi"),
		counter_user_follower(".cntufo"),
		counter_user_api_follower(".cntuafo"),
		counter_user_bifollower(".cntubf"),
		counter_user_attention_secret(".cntusec"),
		counter_user_fav(".cntufv"),
		counter_user_metions(".cntum"),
		counter_user_comment_metions(".cntucm"),
		counter_user_comment_to_me(".cntuct"),
		counter_user_comment_to_me_by_friends(".cntuctf"),
		counter_user_comment_by_me(".cntucb"),
		counter_user_commoncmt_to_me(".cntucc"),
		counter_user_repost_by_me(".cnturb"),
		counter_user_diff_status(".cntuds"),
		counter_user_diff_follower(".cntudfo"),
		counter_user_diff_following(".cntudfi"),
		counter_user_direct_group_status(".cntudgs"),
		counter_user_attitude_to_me(".cntuat"),
		counter_user_attitude_to_me_by_friends(".cntuatf"),
		counter_user_attitude_to_me_by_cf(".cntuatcf"),
		counter_user_attitude_to_me_by_strangers(".cntuats"),
		counter_user_attitude_to_me_order_by_status(".cntuaos"),
		counter_user_attitude_to_me_order_by_status_by_friends(".cntuaosf"),
		counter_user_attitude_to_me_order_by_status_by_cf(".cntuaoscf"),
		counter_user_attitude_to_me_order_by_status_by_strangers(".cntuaoss"),
		counter_group_like(".cntgl"),
		counter_group_member(".cntgm"),
		counter_group_member_reverse(".cntgmr"),
		counter_microcontacts(".cntmc"),
		counter_node_status(".cntns"),
		counter_node_following(".cntnfi"),
		counter_node_follower(".cntnfo"),
		counter_object_comment(".cntoc"),
		counter_object_status(".cntos"),
		counter_page_att(".cntpa"),
		counter_page_fans(".cntpf"),
		cf_cm_to_me_count(".cfcm"),
		cf_mt_to_me_count(".cfmt"),
		cf_omt_to_me_count(".cfomt"),
		cf_direct_count(".cfdr"),
		favorite_likes_to_me_count(".flktm"),
		vector_uid_like_by_me_count(".lkbm"),

		/* ---- 关系 ---- */
		attention_uid_friends_source(".asf", true),
		attention_uid_followers_source(".asfo", true),
		attention_uid_friends_page_source(".aspf", true),
		/** 悄悄关注(redis hash，FriendRedisStorage按".asec"处理) */
		attention_uid_secret(".asec"),
		graph_followers_list(".gfol", true),
		tourist_followings_list(".tfol", true),
		/** 新粉丝(FriendRedisStorage按".ffn"处理) */
		friendlist_fans_new(".ffn", true),
		friendlist_fans_foremost(".ffm"),
		/** 互粉(FriendRedisStorage按".fbf"处理) */
		friendlist_bothfans(".fbf", true),
		friendlist_bothfans_residual(".fbfr"),
		friendlist_attentions_residual(".fatr"),
		friendlist_blacklist(".flbk"),
		// the graph's mutes lists, one a scope (com.weibo.graph.redis.MutesRedisCache)
		mutes_followings(".mfi"),
		mutes_bi_followings(".mbf"),
		mutes_bidirectional_bi_followings(".mbbf"),
		mutes_pages(".mpg"),
		mutes_account_time_line(".matl"),
		friendlist_interaction(".fitr"),
		friendlist_recommend(".frcm"),
		friendlist_remark(".frmk"),
		friendlist_fan_remark(".frmkf"),
		friendlist_none_remark(".frmkn"),
		both_friendlist_relations(".bfrl"),
		ties_close_friends(".tcf"),
		ties_close_friends_initiate(".tcfi"),
		uninterested(".ulk"),

		/* ---- 分组 ---- */
		group_uids(".gus"),
		group_gid_info(".ggi"),
		group_gid_members(".ggm"),
		group_listed(".gls"),
		group_like(".glk"),
		group_ungroup(".gug"),
		group_member_reverse(".gmr"),
		group_member_reverse_set_caching(".gmrc");

		/**
		 * Includes the leading dot and is appended verbatim by getCacheKey and getHashCacheKey.
		 */
		private final String suffix;

		/** 值用cas更新，见isCasKey */
		private final boolean cas;

		/**
		 * The one-argument form leaves cas false, so only constants that pass true end up in
		 * CAS_TYPES.
		 */
		private Type(String suffix) {
			this(suffix, false);
		}

		private Type(String suffix, boolean cas) {
			this.suffix = suffix;
			this.cas = cas;
		}
	}

	/**
	 * Filled once by the static initializer below and afterwards only read, by isCasKey.
	 */
	private static final Type[] CAS_TYPES;

	static {
		// Two passes: the first counts the flagged types to size the array exactly, and the second
		// fills it in enum declaration order.
		int n = 0;
		for (Type type : Type.values()) {
			if (type.cas) {
				n++;
			}
		}
		CAS_TYPES = new Type[n];
		n = 0;
		for (Type type : Type.values()) {
			if (type.cas) {
				CAS_TYPES[n++] = type;
			}
		}
	}
}
