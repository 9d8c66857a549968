/*
 * Constants for list storage: key prefixes that are joined with ids, field names inside list meta,
 * and separators. The V2 and V3 entries sit beside the originals with their own prefixes, and V2
 * has its own all-attention id.
 */
package cn.galvevio.api.data.dao.util;

/**
 * List的存储相关常量
 * 
 */
public class ListConstants {
    //用户id与listIds集合映射key前缀
    public static final String UID_TO_LISTID = "u2l_";
    //listid与listmember集合映射key前缀
    public static final String LISTID_TO_MEMBERS = "l2m_";
    //listid与listmeta映射key前缀
    public static final String LISTID_TO_META = "l2mt_";
    //listmeta的 listname 字段名
    public static final String LIST_META_NAME = "fln";
    //listmeta的 listmember_counter 字段名
    public static final String LIST_META_COUNTER = "flc";

    //用户发件箱计数器的key前缀
    public static final String USER_OUTBOX_COUNTER = "utct_";
    
    //用户的所有list计数器快照
    public static final String USER_LIST_COUNTER_SNAPSHOT = "up_";

    
    public static final String LIST_META_SEP = "\r\n";

    /**
     * Equals 5, the number of characters in "l2mt_", which is the count to skip to get past that
     * prefix.
     */
    public static final int LISTID_TO_META_LEN = LISTID_TO_META.length();
    
    /**
     * The first scheme uses Long.MAX_VALUE as the all-attention list id, while V2 below uses 0.
     */
    public static final Long ALL_ATTENTION_LIST_ID = Long.MAX_VALUE;

    public static final String UID_TO_FRIEND_LIST = "u2fl_"; //用户friend列表的key前缀

    public static final String UID_TO_FRIEND_LIST_SEP = "-";
    
    //用户发件箱计数器的key前缀
    public static final String USER_OUTBOX_COUNTER_V2 = "utct2_";
    
    //用户的所有list计数器快照
    public static final String USER_LIST_COUNTER_SNAPSHOT_V2 = "up2_";
    
    //用户有无版本标记
    
    public static final String USER_LIST_COUNTER_SNAPSHOT_FLAG = "up2fl_";
    /**
     * The value stored under the USER_LIST_COUNTER_SNAPSHOT_FLAG key prefix.
     */
    public static final int USER_LIST_COUNTER_SNAPSHOT_FLAG_VALUE = 1;
    
    public static final long ALL_ATTENTION_LIST_ID_V2 = 0L;
    

    public static final String USER_LIST_COUNTER_SNAPSHOT_V3 = "up3_";
    public static final String USER_LIST_COUNTER_SNAPSHOT_FLAG_V3 = "up3fl_";
    
}
