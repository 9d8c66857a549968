/*
 * Stores two kinds of tags for a status, darwin tags and hot-post tags, together as one
 * protobuf-encoded StatusDarwinTagVector under the cache key "<id>.sdt". The set and delete
 * methods change one kind and keep the other: they read the stored vector through getCas, edit it,
 * and write it back with cas, retrying on conflict. The getters read the vector with a plain get
 * and render it as a JSON object with a "result" array. aggregateDarwinAndHotWeiboTags fetches the
 * vectors of many statuses in one getMulti call and copies the tags onto the Status objects.
 * Writing, deleting and reading hot-post tags are gated by an upstream switch, and copying them
 * onto statuses by a downstream switch.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.data.model.StatusDarwinTagVectorPBUtil;
import cn.galvevio.api.data.protobuf.StatusDarwinTagVector;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.api.status.service.StatusContentTagService;
import com.weibo.api.status.service.constants.StatusContentTagConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.codehaus.jackson.JsonNode;
import org.springframework.stereotype.Service;

/**
 * 通过key:id.sdt在缓存中读写微博的标签数据value
 * 该数据为PB格式
 */
@Service
public class StatusContentTagServiceImpl implements StatusContentTagService {
    
    /**
     * Holds the encoded vectors; every method here reaches it only through keys built by getKey.
     */
    @Resource
    private CacheAble<byte[]> darwinTagCache;
    
    // 包含电影类标签时缓存的生存时间(秒)
    final int MOVIE_EXPIRE_TIME = 30 * 24 * 3600;
    
    /**
     * 聚合darwin标签和热微博标签
     */
    @Override
    public void aggregateDarwinAndHotWeiboTags(List<Status> statuses) {
        
        // One key per status, built with the same getKey as the loop below so that the lookup in
        // result matches.
        String[] keys = getKeys(statuses);
        
        Map<String, byte[]> result = darwinTagCache.getMulti(keys);
        
        // A status whose key is absent from the result keeps its tag fields as they were, and so
        // does every status when the result is empty.
        if (!result.isEmpty()) {
            for (Status status : statuses) {
                
                String key = getKey(status.id);
                byte[] value = result.get(key);
                
                if (value != null) {
                    
                    // Parsing may yield null here; such statuses are left untouched like those
                    // with no cache entry.
                    StatusDarwinTagVector statusDarwinTagVector = StatusDarwinTagVectorPBUtil.parseFromPB(value);
                    if (statusDarwinTagVector == null) {
                        continue;
                    }
                    
                    // darwinTags设置
                    status.darwinTags = statusDarwinTagVector.getDarwinTags();
                    
                    // hotWeiboTags和开关设置
                    if (StatusContentTagConstants.statusHotWeiboTagDownstreamSwitcher.isOpen()) {
                        // When the downstream switch is closed, hotWeiboTags is left as it was,
                        // while darwinTags above is still overwritten.
                        status.hotWeiboTags = statusDarwinTagVector.getHotWeiboTags();
                    }
                }
            }
        }
    }
    
    /* 获取key. */
    private String getKey(long id) {
        // Every cache access in this class goes through this format, for example 123 becomes
        // "123.sdt", so changing it means entries stored under the old format are no longer read.
        return new StringBuilder()
        .append(id)
        .append(".")
        .append("sdt")
        .toString();
    }
    
    /* 获取多个key. */
    private String[] getKeys(List<Status> statuses) {
        List<String> keys = new ArrayList<String>();
        for (Status status : statuses) {
            keys.add(getKey(status.id));
        }
        
        return keys.toArray(new String[0]);
    }
        
    @Override
    public boolean setDarwinTags(long id, String darwinTagJson) {
        
        try {
            // Expects an object whose "results" array holds one object per tag. object_type,
            // object_id and display_name are required, while bd_object_type, weight and obj_pos
            // default to "" and 0.0 when absent. A missing required field makes getFieldValue
            // return null, and the call on it throws.
            JsonWrapper wrapper = new JsonWrapper(darwinTagJson);
            JsonNode darwinTagNode = wrapper.getJsonNode("results");
            List<StatusDarwinTagVector.DarwinTag> darwinTags = new ArrayList<StatusDarwinTagVector.DarwinTag>(darwinTagNode.size());
   
            for (int i = 0; i < darwinTagNode.size(); i++) {
                JsonNode item = darwinTagNode.getElementValue(i);
                String objectType = item.getFieldValue("object_type").getValueAsText();
                String objectId = item.getFieldValue("object_id").getValueAsText();
                String displayName = item.getFieldValue("display_name").getValueAsText();
                // This value is what containsMovieDarwinTags later compares, case-insensitively,
                // against "movie" to choose the longer expiry.
                String bdObjectType = (item.getFieldValue("bd_object_type") == null) ? "" : item.getFieldValue("bd_object_type").getTextValue();
                Double weight = (item.getFieldValue("weight") == null) ? 0.0 : item.getFieldValue("weight").getValueAsDouble();
                Double objPos = (item.getFieldValue("obj_pos") == null) ? 0.0 : item.getFieldValue("obj_pos").getValueAsDouble();
                StatusDarwinTagVector.DarwinTag darwinTag = new StatusDarwinTagVector.DarwinTag(objectType,objectId,displayName,bdObjectType,weight,objPos);
                darwinTags.add(darwinTag);
            }
            
            // Null hot-post tags make setCas keep whatever hot-post tags are stored; an empty
            // "results" array likewise leaves stored darwin tags unchanged, because setCas
            // replaces only non-empty lists.
            return setCas(id, darwinTags, null);
        }
        catch (Exception e) {
            // Any failure, including malformed JSON or a missing required field, is reported as
            // E_PARAM_ERROR instead of a false return.
            throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR);
        }
    }

    @Override
    public boolean deleteDarwinTags(long id) {
        // Clears only the darwin tags; stored hot-post tags stay in the vector.
        return deleteCas(id, true, false);
    }

    @Override
    public String getDarwinTags(long id) {

        JsonBuilder jb = new JsonBuilder(); 
        // Never null, so a missing entry and an unreadable one both reach the empty branch below.
        StatusDarwinTagVector statusDarwinTagVector = getStatusDarwinTagVector(id);     
        
        // 如果darwinTags为空,返回给用户空而不是返回null 
        if (CollectionUtils.isEmpty(statusDarwinTagVector.getDarwinTags())) {
            jb.appendJsonArr("result", null);
        }
        else {
            List<StatusDarwinTagVector.DarwinTag> darwinTags = statusDarwinTagVector.getDarwinTags();

            List<JsonBuilder> darwinTagJsons = new ArrayList<JsonBuilder>(darwinTags.size());
            for (StatusDarwinTagVector.DarwinTag darwinTag : darwinTags) {
                darwinTagJsons.add(darwinTag.toJsonObj());
            }
            jb.appendJsonArr("result", darwinTagJsons);     
        }

        return jb.flip().toString();
    }
    
    @Override
    public boolean setHotWeiboTags(long id, String hotWeiboTagJson) {

        try {
            // 如果开关为关闭状态直接返回false
            if (StatusContentTagConstants.statusHotWeiboTagUpstreamSwitcher.isClose()) {
                return false;
            }

            JsonWrapper wrapper = new JsonWrapper(hotWeiboTagJson);
            JsonNode hotWeiboTagNode = wrapper.getJsonNode("results");
            List<StatusDarwinTagVector.HotWeiboTag> hotWeiboTagList = new ArrayList<StatusDarwinTagVector.HotWeiboTag>(hotWeiboTagNode.size());

            for (int i = 0; i < hotWeiboTagNode.size(); i++) {
                JsonNode item = hotWeiboTagNode.getElementValue(i);
                // tagId, tagType, tagName and tagSchema are required; only tagWeight has a
                // default, 0.0, which passes the range check.
                String tagId = item.getFieldValue("tagId").getValueAsText();
                String tagType = item.getFieldValue("tagType").getValueAsText();
                String tagName = item.getFieldValue("tagName").getValueAsText();
                Double tagWeight = (item.getFieldValue("tagWeight") == null) ? 0.0 : item.getFieldValue("tagWeight").getValueAsDouble();
                String tagSchema = item.getFieldValue("tagSchema").getValueAsText();

                // One invalid tag rejects the whole request before anything is written; for
                // example, a tagWeight of 1.2 or an empty tagName returns false with the cache
                // untouched.
                if (!checkHotWeiboParam(tagId, tagType, tagName, tagWeight, tagSchema)) {
                    return false;
                }

                StatusDarwinTagVector.HotWeiboTag hotWeiboTag = new StatusDarwinTagVector.HotWeiboTag(tagId, tagType,tagName,tagWeight,tagSchema);
                hotWeiboTagList.add(hotWeiboTag);
            }

            // Null darwin tags keep the stored darwin tags; the hot-post list replaces the stored
            // one only when it is non-empty.
            return setCas(id, null, hotWeiboTagList);
        }
        catch (Exception e) {   
            throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR);
        }
    }   
     
    @Override
    public boolean deleteHotWeiboTags(long id) {

        // 如果开关为关闭状态直接返回false
        if (StatusContentTagConstants.statusHotWeiboTagUpstreamSwitcher.isClose()) {
            return false;
        }       
        
        // Clears only the hot-post tags; darwin tags stay.
        return deleteCas(id, false, true);
    }
    
    @Override
    public String getHotWeiboTags(long id) {

        // 如果开关为关闭状态直接返回null
        if (StatusContentTagConstants.statusHotWeiboTagUpstreamSwitcher.isClose()) {
            return null;
        }       

        JsonBuilder jb = new JsonBuilder(); 
        StatusDarwinTagVector statusDarwinTagVector = getStatusDarwinTagVector(id);     

        List<StatusDarwinTagVector.HotWeiboTag> hotWeiboTags = statusDarwinTagVector.getHotWeiboTags();

        if (CollectionUtils.isEmpty(hotWeiboTags)) {
            jb.appendJsonArr("result", null);
        }
        else {

            List<JsonBuilder> hotWeiboTagJsons = new ArrayList<JsonBuilder>(hotWeiboTags.size());
            for (StatusDarwinTagVector.HotWeiboTag hotWeiboTag : hotWeiboTags) {
                hotWeiboTagJsons.add(hotWeiboTag.toJsonObj());
            }
            jb.appendJsonArr("result", hotWeiboTagJsons);
        }

        return jb.flip().toString();
    }
    
    /* 获取StatusDarwinTagVector */
    private StatusDarwinTagVector getStatusDarwinTagVector(long id) {
        
        byte[] value = darwinTagCache.get(getKey(id));
        
        StatusDarwinTagVector statusContentTagVector = StatusDarwinTagVectorPBUtil.parseFromPB(value);
        
        // Covers both a missing key and bytes that parseFromPB cannot read, so callers never
        // receive null.
        if (statusContentTagVector == null) {
            statusContentTagVector = new StatusDarwinTagVector();
        }
        
        return statusContentTagVector;
    }
    
    /* 检查tag的参数的合法性. */
    private boolean checkHotWeiboParam(String tagId, String tagType, String tagName, double tagWeight, String tagSchema) {
        
        // Only exact empty strings are rejected; null and whitespace-only values pass this check.
        if ("".equals(tagId) || "".equals(tagType) || "".equals(tagName) || "".equals(tagSchema)) {
            return false;
        }

        // Accepts weights from 0.0 to 1.0 inclusive: 1.0 passes, 1.01 and -0.1 fail, and NaN fails
        // because Double.compare orders it above 1.0.
        if (Double.compare(tagWeight, 1.0) > 0 || Double.compare(tagWeight, 0.0) < 0) {
            return false;
        }
        
        return true;
    }

    /* 通过CAS写入标签, 失败时最多重试3次 */
    private boolean setCas(long id, List<StatusDarwinTagVector.DarwinTag> darwinTags, List<StatusDarwinTagVector.HotWeiboTag> hotWeiboTags) {
        
        // The condition ++tryTime < 3 allows three cas attempts in all: after failures tryTime
        // becomes 1 and then 2 and the loop repeats; on the third failure it becomes 3 and false
        // is returned.
        int tryTime = 0;
        boolean success = false;
        String key = getKey(id);
        CAS:do {
            CasValue<byte[]> casValue = darwinTagCache.getCas(key);
            
            // No stored entry: a fresh vector is built from whichever lists are non-empty and
            // written with a plain set, which counts as success without any retry.
            if (casValue == null || casValue.getValue() == null) {
                StatusDarwinTagVector statusDarwinTagVector = new StatusDarwinTagVector();

                if (CollectionUtils.isNotEmpty(darwinTags)) {
                    statusDarwinTagVector.setDarwinTags(darwinTags);
                }
                if (CollectionUtils.isNotEmpty(hotWeiboTags)) {
                    statusDarwinTagVector.setHotWeiboTags(hotWeiboTags);
                }
                
              //如果包含电影类标签则30天后过期
                if(statusDarwinTagVector != null && containsMovieDarwinTags(statusDarwinTagVector.getDarwinTags())){
                    // MOVIE_EXPIRE_TIME is 2592000 seconds; multiplying by the long 1000L gives
                    // 2592000000, which exceeds the int range, so the long operand keeps the
                    // product from overflowing.
                    Date movieExpireDate = new Date(MOVIE_EXPIRE_TIME * 1000L);
                    darwinTagCache.set(key, StatusDarwinTagVectorPBUtil.toPB(statusDarwinTagVector), movieExpireDate);
                }else{
                    darwinTagCache.set(key, StatusDarwinTagVectorPBUtil.toPB(statusDarwinTagVector));
                }
                
                success = true;
                //如果key不存在,插入key, set一次不用重试了,返回成功
                break CAS;
            }
            
            byte[] data = casValue.getValue();
            // Existing entry: lists are replaced one kind at a time, so a null or empty argument
            // keeps the stored tags of that kind.
            StatusDarwinTagVector statusDarwinTagVector = StatusDarwinTagVectorPBUtil.parseFromPB(data);
            
            // 插入或更新key操作, 更新value
            if (statusDarwinTagVector != null) {
                
                if (CollectionUtils.isNotEmpty(darwinTags)) {
                    statusDarwinTagVector.setDarwinTags(darwinTags);
                }
                
                if (CollectionUtils.isNotEmpty(hotWeiboTags)) {
                    statusDarwinTagVector.setHotWeiboTags(hotWeiboTags);
                }
                
                // cas writes casValue back only if the entry is unchanged since getCas; a false
                // result makes the loop re-read and re-merge.
                casValue.setValue(StatusDarwinTagVectorPBUtil.toPB(statusDarwinTagVector));
            }
            
          //如果包含电影类标签则30天后过期
            if(statusDarwinTagVector != null && containsMovieDarwinTags(statusDarwinTagVector.getDarwinTags())){
                Date movieExpireDate = new Date(MOVIE_EXPIRE_TIME * 1000L);
                success = darwinTagCache.cas(key, casValue, movieExpireDate);
            }else{
                success = darwinTagCache.cas(key, casValue);
            }
            
        } while (success == false && ++tryTime < 3);
        
        return success;
    }
    
    /* 判断微博中是否包含darwin标签中电影类标签 */
    private boolean containsMovieDarwinTags(List<StatusDarwinTagVector.DarwinTag> darwinTags){
        // A null or empty list means no movie tag, which selects the write without an expiry Date.
        if(darwinTags == null || darwinTags.size() == 0) {
            return false;
        }
               
        for (StatusDarwinTagVector.DarwinTag darwinTag : darwinTags) {
            String bdObjectType = darwinTag.getBdObjectType();
            // Matches "movie" in any letter case, for example "Movie" or "MOVIE".
            if(bdObjectType.equalsIgnoreCase("movie")){
                return true;
            }
        }
        
        return false;
    }

    /* delete对应的操作 */
    private boolean deleteCas(long id, boolean deleteDarwinTags, boolean deleteHotWeiboTags) {
        
        int tryTime = 0;
        boolean success = false;
        String key = getKey(id);
        CAS:do {
            CasValue<byte[]> casValue = darwinTagCache.getCas(key);
            
            // No stored entry: delete is still issued, and the call reports success without
            // retrying.
            if (casValue == null || casValue.getValue() == null) {
                darwinTagCache.delete(key);
                success = true;
                //如果key不存在,直接删除key,返回删除成功
                break CAS;
            }
            
            byte[] data = casValue.getValue();
            StatusDarwinTagVector statusDarwinTagVector = StatusDarwinTagVectorPBUtil.parseFromPB(data);
            
            // 清除对应的标签, 更新value
            if (statusDarwinTagVector != null) {
                
                // Setting a list to null clears that kind while the other kind is kept in the
                // re-encoded vector.
                if (deleteDarwinTags) {
                    statusDarwinTagVector.setDarwinTags(null);
                }
                
                if (deleteHotWeiboTags) {
                    statusDarwinTagVector.setHotWeiboTags(null);
                }
                
                casValue.setValue(StatusDarwinTagVectorPBUtil.toPB(statusDarwinTagVector));
            }
            
            // Written without an expiry Date, unlike setCas, and retried in the same way, with
            // three attempts in all.
            success = darwinTagCache.cas(key, casValue);
            
        } while (success == false && ++tryTime < 3);
        
        return success;
    }

}
