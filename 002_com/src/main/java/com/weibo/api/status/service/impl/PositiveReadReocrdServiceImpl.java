/*
 * Keeps, for each user, a protobuf-encoded PositiveReadRecordVector in memcached under
 * "<uid>.prrv". The vector holds read-record metas, each with a mid, a read type and a list of
 * read ids. Every reader loads the whole vector through getPositiveReadRecordVector and scans its
 * metas. Writes append one meta with a compare-and-set, or a plain set when no entry exists. A
 * switcher, enabled by default, turns every method off: reads then return empty or false results
 * and writes return false. Exceptions are logged and turned into the same empty results.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.model.PositiveRecomFlag.PositiveRecomType;
import cn.galvevio.api.data.protobuf.PositiveReadRecordPBUtil;
import cn.galvevio.api.data.protobuf.PositiveReadRecordVector;
import cn.galvevio.api.data.protobuf.PositiveReadRecordVector.PositiveReadRecordMeta;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.norvanor.memcached.CasValue;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.weibo.api.status.service.PositiveReadRecordService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("positiveReadRecordService")
public class PositiveReadReocrdServiceImpl implements PositiveReadRecordService{
    private Switcher positiveReadRecordSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.positive.read.record.enable", true);
    
    @Resource
    private MemCacheStorage<byte[]> positiveReadRecordCache;

    @Override
    public PositiveReadRecordVector getPositiveReadRecordVector(long uid) {
        // A uid of zero or less, or a closed switcher, returns null without reading the cache; the
        // other readers treat null as "no records".
        if(uid <= 0 || positiveReadRecordSwitcher.isClose()){
            return null;
        }
        
        try{
            byte[] cacheResult = positiveReadRecordCache.get(getCacheKey(uid));
            return PositiveReadRecordPBUtil.parseFromPB(cacheResult);
        }catch(Exception e){
            ApiLogger.error("[PositiveReadRecordService] getPositiveReadRecordVector errors.uid:"+uid, e);
            return null;
        }
    }

    @Override
    public boolean isReaded(long uid, long uuid) {
        // Returns true as soon as any meta lists the uuid. A missing vector, bad ids or any
        // exception give false.
        if(uid <= 0 || uuid <= 0 || positiveReadRecordSwitcher.isClose()){
            return false;
        }
        
        try{
            PositiveReadRecordVector vector = getPositiveReadRecordVector(uid);
            if(vector == null){
                return false;
            }
            
            for(PositiveReadRecordMeta meta : vector.getPositiveMeta()){
                if(meta.getReadIds().contains(uuid)){
                    return true;
                }
            }
            
            return false;
        }catch(Exception e){
            ApiLogger.error("[PositiveReadRecordService] isReaded errors.uid:"+uid+" ;uuid: "+uuid, e);
            return false;
        }
    }

    @Override
    public Map<Long, Integer> isReadedBatch(long uid, List<Long> uuids) {
        // Ids found in any meta map to 1, all others to 0. Duplicate uuids collapse into one map
        // entry, and invalid input or a failure gives an empty map, not a map of zeros.
        if(uid <= 0 || CollectionUtils.isEmpty(uuids) || positiveReadRecordSwitcher.isClose()){
            return Maps.newHashMap();
        }
        
        try{
            PositiveReadRecordVector vector = getPositiveReadRecordVector(uid);
            if(vector == null){
                // Keeps the loop below on a fresh vector instead of null when the user has no
                // cached record.
                vector = new PositiveReadRecordVector();
            }
            
            Set<Long> readList = Sets.newHashSet();
            for(PositiveReadRecordMeta meta : vector.getPositiveMeta()){
                readList.addAll(meta.getReadIds());
            }
            
            Map<Long, Integer> result = Maps.newHashMap();
            for(long id : uuids){
                boolean isIn = readList.contains(id);
                result.put(id, isIn ? 1 : 0);
            }
            
            return result;
            
        }catch(Exception e){
            ApiLogger.error("[PositiveReadRecordService] isReadedBatch errors.uid:"+uid+" ;uuids:"+Util.arrayToString(uuids, ","), e);
            return Maps.newHashMap();
        }
    }

    @Override
    public String getPositiveReadRecordInfo(long uid) {
        if(uid <= 0 || positiveReadRecordSwitcher.isClose()){
            // Invalid input, a closed switcher, no vector or any failure all return the same empty
            // JSON object.
            return new JsonBuilder().flip().toString();
        }
        
        try{
            PositiveReadRecordVector vector = getPositiveReadRecordVector(uid);
            if(vector == null){
                return new JsonBuilder().flip().toString();
            }
            
            JsonBuilder result = new JsonBuilder();
            result.append("uid",uid);
            JsonBuilder record = new JsonBuilder();
            // Each meta becomes an entry keyed by its mid, holding its read ids and type, for
            // example {"uid":42,"result":{"1001":{"readId":[...],"type":...}}}.
            for(PositiveReadRecordMeta meta : vector.getPositiveMeta()){
                JsonBuilder jb = new JsonBuilder();
                jb.appendLongArr("readId", ArrayUtil.toLongArr(meta.getReadIds()));
                jb.append("type", meta.getReadType());
                record.appendJsonValue(String.valueOf(meta.getMid()), jb.flip().toString());
            }
            
            result.appendJsonValue("result", record.flip().toString());
            return result.flip().toString();
            
        }catch(Exception e){
            ApiLogger.error("[PositiveReadRecordService] getPositiveReadRecordInfo errors.uid:"+uid, e);
            return new JsonBuilder().flip().toString();
        }
    }
    
    @Override
    public boolean addPositiveReadRecord(long uid, PositiveReadRecordMeta meta){
        if(uid <= 0 || meta == null || positiveReadRecordSwitcher.isClose()){
            return false;
        }
        
        try{
            CasValue<byte[]> casValue = positiveReadRecordCache.getCas(getCacheKey(uid));
            boolean result = false;
            // No entry yet: a new vector holding only this meta is written with a plain set, not a
            // compare-and-set.
            if(casValue == null){
                PositiveReadRecordVector vector = new PositiveReadRecordVector(uid, meta);
                result = positiveReadRecordCache.set(getCacheKey(uid), PositiveReadRecordPBUtil.toPB(vector));
            }else{
                PositiveReadRecordVector vector = PositiveReadRecordPBUtil.parseFromPB(casValue.getValue());
                // If the stored bytes do not parse to a vector, nothing is written and false is
                // returned.
                if(vector != null){
                    vector.appendPositiveList(meta);
                    casValue.setValue(PositiveReadRecordPBUtil.toPB(vector));
                    result = positiveReadRecordCache.cas(getCacheKey(uid), casValue);
                }
            }
            
            return result;
        }catch(Exception e){
            ApiLogger.error("[PositiveReadRecordService] addPositiveReadRecord errors.uid:"+uid+"meta.mid:"+meta.getMid(), e);
            return false;
        }
    }

    @Override
    public boolean addPositiveReadRecordBatch(long uid, List<PositiveReadRecordMeta> metaList) {
        if(uid <= 0 || CollectionUtils.isEmpty(metaList) || positiveReadRecordSwitcher.isClose()){
            return false;
        }
        
        try{
            for(PositiveReadRecordMeta meta : metaList){
                addPositiveReadRecord(uid, meta);
            }
            return true;
        }catch(Exception e){
            ApiLogger.error("[PositiveReadRecordService] addPositiveReadRecordBatch errors.uid:"+uid, e);
            return false;
        }
    }
    
    @Override
    public List<Long> getPositiveReadRecordByType(long uid, PositiveRecomType type){
        // A null type, or a type that PositiveRecomType does not accept as valid, returns an empty
        // list before the cache is read.
        if(uid <= 0 || type == null || !PositiveRecomType.isValidType(type.getValue()) || positiveReadRecordSwitcher.isClose()){
            return Lists.newArrayList();
        }
        
        try{
            PositiveReadRecordVector vector = getPositiveReadRecordVector(uid);
            if(vector == null){
                return Lists.newArrayList();
            }
            
            List<Long> result = Lists.newArrayList();
            // Collects the read ids of every meta whose type matches. Ids that appear in several
            // such metas are repeated in the result.
            for(PositiveReadRecordMeta meta : vector.getPositiveMeta()){
                if(meta.getReadType() == type.getValue()){
                    result.addAll(meta.getReadIds());
                }
            }
            
            return result;
        }catch(Exception e){
            ApiLogger.error("[PositiveReadRecordService] getPositiveReadRecordByType errors.uid:"+uid+" ;type:"+type.getValue(), e);
            return Lists.newArrayList();
        }
    }

    @Override
    public List<Long> getPositiveReadRecordByMid(long uid, long mid) {
        if(mid <= 0 || uid <= 0 || positiveReadRecordSwitcher.isClose()){
            return Lists.newArrayList();
        }
        
        try{
            PositiveReadRecordVector vector = getPositiveReadRecordVector(uid);
            if(vector == null){
                return Lists.newArrayList();
            }
            
            // Returns the read ids of the first meta with this mid; later metas with the same mid
            // are ignored.
            for(PositiveReadRecordMeta meta : vector.getPositiveMeta()){
                if(meta.getMid() == mid){
                    return meta.getReadIds();
                }
            }
            
            return Lists.newArrayList();
        }catch(Exception e){
            ApiLogger.error("[PositiveReadRecordService] getPositiveReadRecordByMid errors.uid:"+uid+" ;mid:"+mid, e);
            return Lists.newArrayList();
        }
    }

    /**
     * For example, uid 42 gives "42.prrv".
     */
    private String getCacheKey(long uid){
        StringBuilder cacheKey = new StringBuilder();
        cacheKey.append(String.valueOf(uid)).append(".").append("prrv");
        return cacheKey.toString();
    }
}
