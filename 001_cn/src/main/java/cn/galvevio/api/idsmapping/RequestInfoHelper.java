/*
 * Maps request paths to the id parameters each request carries, with each parameter tagged by a
 * Type and a name. Three tables are built once, during class initialization and in declaration
 * order: exact V3 paths, V3 paths with a numeric id embedded (keyed by regex source), and exact V4
 * paths starting with "/2/". getV3RequestInfo looks up the exact V3 table and then the embedded-id
 * patterns. getV4RequestInfo checks the V4 table first and then falls back the same way. The
 * embedded-id lookup runs each precompiled pattern from V3_RESTFUL_PATH_REGEX over the path and
 * uses the winning regex's source text as the key back into V3_RESTFUL_REQUESTINFOMAP.
 */
package cn.galvevio.api.idsmapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestInfoHelper {
    /**
     * Each descriptor is one instance shared by every list that adds it, so any state it holds is
     * seen from all the paths that use it. This one and COMMENT_ID are public; the other
     * descriptors are visible only inside this class.
     */
    public static final RequestInfo STATUS_ID  = new RequestInfo(Type.STATUS, "id", false);
    private static final RequestInfo STATUS_SINCE_ID = new RequestInfo(Type.STATUS, "since_id", false);
    private static final RequestInfo STATUS_MAX_ID = new RequestInfo(Type.STATUS, "max_id", false);
    private static final RequestInfo STATUS_REPOST = new RequestInfo(Type.STATUS, "in_reply_to_status_id", false);
    private static final RequestInfo STATUS_IDS  = new RequestInfo(Type.STATUS, "ids", true);
    /**
     * Same type and parameter name as STATUS_IDS; it differs only by the extra fourth constructor
     * argument, false. Among the shown entries, only the V3 "/statuses/counts" path uses it.
     */
    private static final RequestInfo STATUS_IDS_KEEP_OLD  = new RequestInfo(Type.STATUS, "ids", true, false);
    private static final RequestInfo COMMENT_CID  = new RequestInfo(Type.COMMENT, "cid", false);
    /**
     * Used in the shown tables only by the embedded-id "/statuses/comment_destroy/" pattern. The
     * exact-path comment entries use COMMENT_CID ("cid") instead.
     */
    public static final RequestInfo COMMENT_ID  = new RequestInfo(Type.COMMENT, "id", false);
    private static final RequestInfo COMMENT_SINCE_ID = new RequestInfo(Type.COMMENT, "since_id", false);
    private static final RequestInfo COMMENT_MAX_ID = new RequestInfo(Type.COMMENT, "max_id", false);
    /**
     * A plural comment parameter named "cids", flagged true like STATUS_IDS. It is used by the V4
     * comment batch show and batch destroy paths.
     */
    private static final RequestInfo COMMENTS_IDS  = new RequestInfo(Type.COMMENT, "cids", true);
    
    /**
     * key为path
     * value为所有涉及到id的参数名称
     */
    public static final Map<String, List<RequestInfo>> V3_REQUESTINFOMAP = new HashMap<String, List<RequestInfo>>(){{
        //statuses start    
        put("/statuses/mentions/comments", 
                new ArrayList<RequestInfo>(){{
                    add(COMMENT_SINCE_ID);
                    add(COMMENT_MAX_ID);
                }});
        put("/statuses/mentions/shield", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/statuses/batch_show", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        put("/statuses/bilateral_timeline", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});                
         put("/statuses/comment/destroy_batch", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_IDS);
                 }});
         // This key was already put above with the same two entries. HashMap keeps only the later
         // put, so an edit made to the earlier block alone has no effect on lookups.
         put("/statuses/mentions/comments", 
                 new ArrayList<RequestInfo>(){{
                     add(COMMENT_SINCE_ID);
                     add(COMMENT_MAX_ID);
                 }});
         put("/statuses/comment", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                     add(COMMENT_CID);
                 }});
         put("/statuses/comments_by_me", 
                 new ArrayList<RequestInfo>(){{
                     add(COMMENT_SINCE_ID);
                     add(COMMENT_MAX_ID);
                 }});
         put("/statuses/comments_timeline", 
                 new ArrayList<RequestInfo>(){{
                     add(COMMENT_SINCE_ID);
                     add(COMMENT_MAX_ID);
                 }});
         put("/statuses/comments_to_me", 
                 new ArrayList<RequestInfo>(){{
                     add(COMMENT_SINCE_ID);
                     add(COMMENT_MAX_ID);
                 }});
         put("/statuses/comments", 
                 new ArrayList<RequestInfo>(){{
                     add(COMMENT_SINCE_ID);
                     add(COMMENT_MAX_ID);
                     add(STATUS_ID);
                 }});
         // Uses STATUS_IDS_KEEP_OLD, while the V4 counts paths further down use plain STATUS_IDS.
         // Keep this difference in mind when copying entries between the tables.
         put("/statuses/counts", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_IDS_KEEP_OLD);
                 }});
         put("/statuses/friends_timeline", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_SINCE_ID);
                     add(STATUS_MAX_ID);
                 }});
         // This path lists status ids for since_id and max_id, like "/2/statuses/mentions".
         put("/statuses/mentions", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_SINCE_ID);
                     add(STATUS_MAX_ID);
                 }});
         put("/statuses/repost", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                 }});
         put("/statuses/retweet", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                 }});
         put("/statuses/destroy", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                 }});
         put("/statuses/reply", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                     add(COMMENT_CID);
                 }});
         put("/statuses/repost_by_me", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_SINCE_ID);
                     add(STATUS_MAX_ID);
                 }});
         put("/statuses/repost_timeline", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_SINCE_ID);
                     add(STATUS_MAX_ID);
                 }});
         // Update carries no plain id. The only id it declares is the status named in
         // in_reply_to_status_id, and the upload path below declares the same one.
         put("/statuses/update", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_REPOST);
                 }});
         put("/statuses/upload_url_text",
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_REPOST);
                 }});
         put("/statuses/user_timeline", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_SINCE_ID);
                     add(STATUS_MAX_ID);
                 }});
         //statuses end
         //favorites start
         put("/favorites/create", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                 }});
         put("/favorites/destroy", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                 }});
         put("/favorites/destroy_batch", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_IDS);
                 }});
         //favorites end
         //short_url start
         put("/short_url/share/statuses", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_SINCE_ID);
                     add(STATUS_MAX_ID);
                 }});
         put("/short_url/comment/comments", 
                 new ArrayList<RequestInfo>(){{
                     add(COMMENT_SINCE_ID);
                     add(COMMENT_MAX_ID);
                 }});
         //short_url end
        
    }};
    
    /**
     * V3 restful API
     */
    public static final Map<String, List<RequestInfo>> V3_RESTFUL_REQUESTINFOMAP = new HashMap<String, List<RequestInfo>>(){{
         //statuses start
         put("(/statuses/repost/)([0-9]+)", 
                 new ArrayList<RequestInfo>(){{
                     // Keys in this table are regex sources, not literal paths. Group 1 is the
                     // fixed prefix and group 2 is the run of digits. getV3RestRequestInfo gets a
                     // list back by feeding the matched pattern's source string into this map, so
                     // each key must stay exactly as the string compiled into
                     // V3_RESTFUL_PATH_REGEX.
                     add(STATUS_ID);
                 }});
         put("(/statuses/retweet/)([0-9]+)", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                 }});
         put("(/statuses/show/)([0-9]+)", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                 }});
         put("(/statuses/destroy/)([0-9]+)", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                 }});
         put("(/statuses/comment_destroy/)([0-9]+)", 
                 new ArrayList<RequestInfo>(){{
                     // The one embedded-id pattern whose id is of the comment type; every other
                     // pattern here maps to STATUS_ID.
                     add(COMMENT_ID);
                 }});
         //statuses end
         //favorites start
         put("(/favorites/create/)([0-9]+)", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                 }});
         put("(/favorites/destroy/)([0-9]+)", 
                 new ArrayList<RequestInfo>(){{
                     add(STATUS_ID);
                 }});
         //favorites end
        
    }};
    
    /**
     * Exact V4 paths, all beginning with "/2/". getV4RequestInfo consults this table before either
     * V3 table, so a path listed here hides any V3 entry with the same text.
     */
    public static final Map<String, List<RequestInfo>> V4_REQUESTINFOMAP = new HashMap<String, List<RequestInfo>>(){{
        //timeline start
        put("/2/statuses/public_timeline", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/home_timeline",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/friends_timeline/ids",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/friends_timeline",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/bilateral_timeline", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);   
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/bilateral_timeline/ids", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/user_timeline", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/user_timeline/ids", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/private_timeline", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/private_timeline/ids", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/repost_timeline", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                    // Besides the since_id and max_id cursors, this path and its /ids variant also
                    // list the status "id" parameter.
                    add(STATUS_ID);
                }});
        put("/2/statuses/repost_timeline/ids",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                    add(STATUS_ID);
                }});
        put("/2/statuses/repost_by_me",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/mentions", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/mentions/ids",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        
        // Both the singular "count" path and the "counts" path below map to STATUS_IDS, not the
        // keep-old variant used by the V3 counts path.
        put("/2/statuses/count",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        put("/2/statuses/counts",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        put("/2/consoles/admin/statuses/counts",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        put("/2/statuses/show", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/statuses/show_batch", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        put("/2/statuses/querymid", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_ID);
                }});
        put("/2/statuses/queryid", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/get_filtered/ids",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_SINCE_ID);
                    add(STATUS_MAX_ID);
                }});
        put("/2/statuses/hot/repost_timeline", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/statuses/repost", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/statuses/destroy", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/statuses/mentions/shield", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/statuses/filter/create",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/statuses/update_status", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        put("/2/statuses/tags/show_batch", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        put("/2/statuses/update_tags",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        //timeline end
        
        //comment start
        put("/2/comments/show", 
                new ArrayList<RequestInfo>(){{
                    // One list can mix types. Here the since_id and max_id cursors are comment
                    // ids, while "id" is a status id.
                    add(COMMENT_SINCE_ID);
                    add(COMMENT_MAX_ID);
                    add(STATUS_ID);
                }});
        put("/2/comments/by_me",
                new ArrayList<RequestInfo>(){{
                    add(COMMENT_SINCE_ID);
                    add(COMMENT_MAX_ID);
                }});
        put("/2/comments/to_me",
                new ArrayList<RequestInfo>(){{
                    add(COMMENT_SINCE_ID);
                    add(COMMENT_MAX_ID);
                }});
        put("/2/comments/timeline",
                new ArrayList<RequestInfo>(){{
                    add(COMMENT_SINCE_ID);
                    add(COMMENT_MAX_ID);
                }});
        
        put("/2/comments/mentions", 
                new ArrayList<RequestInfo>(){{
                    add(COMMENT_SINCE_ID);
                    add(COMMENT_MAX_ID);
                }});
        put("/2/comments/show_batch",
                new ArrayList<RequestInfo>(){{
                    add(COMMENTS_IDS);
                }});
        put("/2/comments/conversation",
                new ArrayList<RequestInfo>(){{
                    add(COMMENT_CID);
                }});
        put("/2/comments/create",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/comments/destroy",
                new ArrayList<RequestInfo>(){{
                    add(COMMENT_CID);
                }});
        put("/2/comments/destroy_batch", 
                new ArrayList<RequestInfo>(){{
                    add(COMMENTS_IDS);
                }});
        put("/2/comments/reply",
                new ArrayList<RequestInfo>(){{
                    add(COMMENT_CID);
                    add(STATUS_ID);
                }});
        put("/2/comments/hot/timeline",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        //comment end
        
        //favorite start
        put("/2/favorites/show",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/favorites/is_favorited",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        put("/2/favorites/create",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/favorites/tags/update",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/favorites/destroy_batch",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        put("/2/favorites/destroy", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        //favorite end
        
        //admin start
        put("/2/consoles/admin/status",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/consoles/admin/comment",
                new ArrayList<RequestInfo>(){{
                    add(COMMENT_CID);
                }});
        put("/2/consoles/admin/update_status_geo", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        //admin end
        
        //status start
        put("/2/statuses/user/id",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        //status end
        
        //music start
        put("/2/music/show",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        //music end
        
        //settop start
        put("/2/users/set_top_status", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/users/cancel_top_status", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        //settop end
        
        //attitudes start
        put("/2/attitudes/create", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/attitudes/destroy", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/attitudes/show", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/attitudes/clear_unread", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_ID);
                }});
        put("/2/attitudes/counts", 
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        //attitudes end
        
        //statushider start
        put("/2/statuses/modify_visible",
                new ArrayList<RequestInfo>(){{
                    add(STATUS_IDS);
                }});
        //statushider end
    }};
    
    /**
     * Must stay declared after V3_RESTFUL_REQUESTINFOMAP. Static fields initialize in textual
     * order, and keySet() on a still-null map would throw during class loading. Each regex is
     * compiled once here rather than on every lookup.
     */
    public static final Map<String, Pattern> V3_RESTFUL_PATH_REGEX = new HashMap<String, Pattern>(){{
        Set<String> set = V3_RESTFUL_REQUESTINFOMAP.keySet();
        for(String s : set){
            Pattern p = Pattern.compile(s);
            put(s, p);
        }
    }};
    
    /**
     * Exact V3 match first, then the embedded-id patterns. For example, "/statuses/repost" hits
     * the exact table, while "/statuses/repost/123" misses it and is then resolved by regex. Null
     * gives null. An empty string misses both lookups and also gives null.
     */
    public static List<RequestInfo> getV3RequestInfo(String path){
        if(path == null){
            return null;
        }
        // The returned list is the stored ArrayList itself, shared with the table. A caller that
        // modifies it changes the answer for every later lookup.
        List<RequestInfo> list = V3_REQUESTINFOMAP.get(path);
        if(list == null){
            list = getV3RestRequestInfo(path);
        }
        return list;
    }
    
    /**
     * Null and empty paths return null before any lookup.
     */
    public static List<RequestInfo> getV4RequestInfo(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }

        // Fallback order: V4 exact, then V3 exact, then V3 embedded-id. For example,
        // "/statuses/update" is absent from V4 and is found in V3. "/2/statuses/repost/5" fails
        // all three steps, because the last one only accepts paths that start with "/statuses" or
        // "/favorites".
        List<RequestInfo> requestInfos = V4_REQUESTINFOMAP.get(path);
        if (requestInfos == null) {
            requestInfos = V3_REQUESTINFOMAP.get(path);
        }
        if (requestInfos == null) {
            requestInfos = getV3RestRequestInfo(path);
        }

        return requestInfos;
    }
    
    /**
     * Returns the id parameters for a V3 restful path with the id inside it, for example
     * "/statuses/repost/123" gives [STATUS_ID]. Paths not starting with "/statuses" or
     * "/favorites" always give null.
     */
    public static List<RequestInfo> getV3RestRequestInfo(
            String path) {
        if(path == null){
            return null;
        }
        List<RequestInfo> list = null;
        // The regexes are searched with find(), which is not anchored. This prefix check is what
        // keeps a path such as "/x/statuses/repost/1" from matching.
        if(path.startsWith("/statuses") || path.startsWith("/favorites")){
            Matcher m = getRestMatcher(path);
            if(m != null){
                // pattern() returns the regex source, which equals the map key it was compiled
                // from. For "/statuses/repost/123" that is "(/statuses/repost/)([0-9]+)", which
                // yields [STATUS_ID].
                String pattern = m.pattern().pattern();
                list = V3_RESTFUL_REQUESTINFOMAP.get(pattern);
            }
        }
        return list;
    }
    
    /**
     * Returns the first matcher whose pattern is found in the path, or null if none is. The path
     * must not be null, because Pattern.matcher is called on it directly.
     */
    public static Matcher getRestMatcher(String path){
        Set<String> set = V3_RESTFUL_REQUESTINFOMAP.keySet();
        // Keys are visited in HashMap order, not declaration order. The first found pattern wins,
        // so adding a pattern that can also be found in another key's paths would make the result
        // depend on that order.
        for(String s : set){
            Pattern p = V3_RESTFUL_PATH_REGEX.get(s);
            Matcher m = p.matcher(path);
            // find() succeeds on a match anywhere in the path. The returned matcher keeps that
            // match, so group(1) and group(2) can be read straight away.
            if(m.find()){
                return m;
            }
        }
        return null;
    }
    
    /**
     * Prints sample lookups to standard output. The output depends on RequestInfo's field values
     * and toString.
     */
    public static void main(String[] args) {
        List<RequestInfo> list = V3_REQUESTINFOMAP.get("/statuses/update");
        if(list != null){
            for(RequestInfo req : list){
                System.out.println(req.paramName);
            }
        }
        // Not in the exact V3 table, so it resolves through the repost pattern and gets the
        // STATUS_ID list.
        list = getV3RequestInfo("/statuses/repost/123456666");
        System.out.println(list);
        
        list = getV3RestRequestInfo("/statuses/repost/123456666");
        System.out.println(list);
        
        // Null: the pattern needs at least one digit after "/statuses/repost/", and the restful
        // lookup never checks the exact table.
        list = getV3RestRequestInfo("/statuses/repost");
        System.out.println(list);
        
        // Found in the exact V3 table, which the previous call skips, so this returns the
        // STATUS_ID list.
        list = getV3RequestInfo("/statuses/repost");
        System.out.println(list);
        
        // Expected output: groupCount 2, the pattern "(/statuses/repost/)([0-9]+)", then
        // "/statuses/repost/" and "123456666". For a path with no match, m would be null and
        // groupCount would throw.
        Matcher m = getRestMatcher("/statuses/repost/123456666");
        int count = m.groupCount();
        System.out.println(count);
        System.out.println(m.pattern().pattern());
        System.out.println(m.group(1));
        System.out.println(m.group(2));
    }
    
}
