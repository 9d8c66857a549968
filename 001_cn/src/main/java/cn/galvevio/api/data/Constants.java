package cn.galvevio.api.data;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 数据层公用常量：返回格式、向量长度、CAS重试次数、超时（毫秒）与缓存过期时间。
 */
public class Constants {

	public static final String RETURN_TYPE_JSON = "json";
	public static final String RETURN_TYPE_XML = "xml";

	/**
	 * next_cursor of the last page.
	 */
	public static final int CURSOR_NO_RECORD = 0;

	/**
	 * Twitter-style extra user fields in the output.
	 */
	public static boolean twitterCompatibleOutput = false;
	/**
	 * Page caches of timelines; when off, their flag entries are not cleared.
	 */
	public static boolean enablePageCache = false;

	// ---- vector sizes ----

	/**
	 * Ids kept in a cached id vector, and the batch size of DB tail reads.
	 */
	public static final int MAX_RETURN_COUNT = 200;
	/**
	 * Spare slots of a cached vector: it grows this far past its size before the oldest are
	 * dropped.
	 */
	public static final int VECTOR_THRESHOLD = 50;
	/**
	 * Ids kept in a tail vector, and how far back tail reads page through the DB.
	 */
	public static final int MAX_TAIL_RETURN_COUNT = 2000;
	/**
	 * Items of the short like vectors; pages ending past it are read from the tail.
	 */
	public static final int MAX_VECTOR_SIZE = 200;
	/**
	 * Items of a single spec (id and flag) vector load.
	 */
	public static final int MAX_SPEC_VECTOR_SIZE = 1000;
	/**
	 * Items of a tail spec vector.
	 */
	public static final int MAX_TAIL_VECTOR_SIZE = 2000;
	/**
	 * Items of a status group timeline vector.
	 */
	public static final int MAX_SGROUP_VECTOR_SIZE = 500;
	/**
	 * Likers loaded per object like list.
	 */
	public static final int OBJECT_LIKE_LIST_VECTOR_SIZE = 200;
	/**
	 * Vectors merged by one multi-get.
	 */
	public static final int MAX_MULTIGET_SIZE = 2000;

	// ---- friendships ----

	/**
	 * Cap of a user's friends count, and of the friendship carrier.
	 */
	public static final int MAX_FRIEND_VIP_COUNT = 3000;
	/**
	 * Follower ids per cached page and per DB page.
	 */
	public static final int MAX_FRIEND_CACHE_SIZE = 500;

	// ---- cas ----

	/**
	 * Tries of a cache or DB compare-and-set loop.
	 */
	public static final int CAS_TIME = 5;
	/**
	 * Tries of a vector compare-and-set loop that rebuilds the vector on a miss.
	 */
	public static final int MAX_CAS_TIME = 10;

	// ---- timeouts (ms) ----

	/**
	 * DB operations slower than this are logged as slow.
	 */
	public static final long OP_DB_TIMEOUT = 200L;
	/**
	 * Wait for the parallel social graph (friendship) reads.
	 */
	public static final long OP_SOCIAL_GRAPH = 300L;
	/**
	 * Feed and user service calls slower than this are logged as slow.
	 */
	public static final int FEED_TIMEOUT = 500;
	/**
	 * Wait for a content DB read.
	 */
	public static final long DB_TIMEOUT_CONTENT = 500L;
	/**
	 * Wait for an index or flag DB read; queued queries older than twice this are dropped.
	 */
	public static final long DB_TIMEOUT_COMMON_QUERY = 300L;
	/**
	 * Wait for a batch of like DB reads.
	 */
	public static final int TIMEOUT_LIKE_DB_BATCH = 500;
	/**
	 * Wait for the timelines of several users.
	 */
	public static final int TIMEOUT_MULTI_USER_TIMELINE = 1000;

	// ---- cache expiry (memcache relative times) ----

	private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

	/**
	 * A Date this near the epoch stands for a span: 86400000 ms from 0 is one day. Memcache treats
	 * expiries up to 30 days as relative, so keep these below that, or they read as absolute times
	 * long past.
	 */
	public static final Date EXPTIME_VECTOR = new Date(ONE_DAY_MILLIS);
	/**
	 * Same one-day span as EXPTIME_VECTOR; changing one does not change the others.
	 */
	public static final Date EXPTIME_VECTOR_COMMENT = new Date(ONE_DAY_MILLIS);
	public static final Date EXPTIME_VECTOR_MENTION = new Date(ONE_DAY_MILLIS);
	/**
	 * Short expiry of a meta vector written while some of its content was missing, so it is
	 * rebuilt soon.
	 */
	public static final Date EXPTIME_META_VECTOR_CONTENT_MISSED = new Date(60 * 1000L);

	/**
	 * Milliseconds spent in local cache batch reads.
	 */
	public static final AtomicLong test1Time = new AtomicLong();

	/**
	 * 页面类型（feed过滤参数）
	 */
	public enum PageType {
		/**
		 * Only ALL is defined, so PageType.valueOf throws IllegalArgumentException for any other
		 * name.
		 */
		ALL
	}
}
