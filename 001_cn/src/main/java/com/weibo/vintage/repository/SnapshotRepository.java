/*
 * Reads, writes and deletes local snapshot data, routing every call by key prefix. Keys starting
 * with "/config/" map to one config group id with no service id, and keys starting with "/naming/"
 * map to a cluster id plus a service id; VintageConfigWrapper derives these ids. The shared
 * SnapshotProcessor does the storing, while this class converts between stored JSON text and
 * StaticsConfigMap or NamingServiceCluster. Errors raised by the processor or by parsing are
 * logged and returned as null or false instead of being thrown.
 */
package com.weibo.vintage.repository;

import com.weibo.vintage.model.NamingServiceCluster;
import com.weibo.vintage.model.StaticsConfigMap;
import com.weibo.vintage.processor.SnapshotProcessor;
import com.weibo.vintage.utils.JsonHelper;
import com.weibo.vintage.utils.VintageConfigWrapper;
import com.weibo.vintage.utils.VintageLogger;

import java.util.Map;

import org.codehaus.jackson.JsonNode;

/**
 * @description 本地Snapshot存储.
 *              仅仅用于数据的存储等操作，不需要考虑数据合法性、一致性等逻辑.
 */
public class SnapshotRepository<T> implements DataRepository<T>{

    /**
     * Every operation reads this field when it is called, so a processor set through the setter
     * applies to all later calls.
     */
    private SnapshotProcessor snapshotProcessor;
    
    public void setSnapshotProcessor(SnapshotProcessor snapshotProcessor){
        this.snapshotProcessor=snapshotProcessor;
    }
    public SnapshotRepository(SnapshotProcessor snapshotProcessor){
        this.snapshotProcessor=snapshotProcessor;
    }
	/**
	 * 从快照中获取签名
	 * 
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
    @Override
    public String getSign(String key) {
		// Stays null unless a stored snapshot is found and has a readable "sign" field.
		String sign=null;
        // Config snapshots are looked up by group key with a null service id, the same pair that
        // set stores them under.
        if (key.startsWith("/config/")) {
            try{
            	String jsonConfig=this.snapshotProcessor.getConfigInfoFromSnapshot(VintageConfigWrapper.getConfigKey(key), null);
            	if(jsonConfig!=null){
            		JsonNode jsNode=JsonHelper.parserStringToJsonNode(jsonConfig);
            		// With Jackson's JsonNode, a missing "sign" field makes getFieldValue return
            		// null, so the next call throws and the catch block returns null.
            		sign=jsNode.getFieldValue("sign").getValueAsText();
            		return sign;
            	}
            	else{
            		return null;
            	}
            }
            catch(Exception ex){
                VintageLogger.error(new StringBuilder(64).
                        append("exception happens when get sign snapshot, group= ").
                        append(VintageConfigWrapper.getConfigKey(key)).
                        append(" ;error_message: "),ex);
                // sign is still null at this point because the assignment comes after every call
                // that can throw, so a failure yields null.
                return sign;
            }
        } if (key.startsWith("/naming/")) {
            String serviceId = VintageConfigWrapper.getNamingServiceId(key);
            String clusterId = VintageConfigWrapper.getNamingClusterId(key);
            try{
            	// The lookup passes the cluster id first and the service id second, the same order
            	// used by set and delete.
            	String configJson=this.snapshotProcessor.getConfigInfoFromSnapshot(clusterId, serviceId);
            	if(configJson!=null){
            		JsonNode jsNode=JsonHelper.parserStringToJsonNode(configJson);
            		sign=jsNode.getFieldValue("sign").getValueAsText();
            		return sign;
            	}
            	else{
            		return null;
            	}
            }
            catch(Exception ex){
                VintageLogger.error(new StringBuilder(64).
                        append("exception happens when get sign snapshot, cluster= ").
                        append(clusterId).
                        append(" service= ").
                        append(serviceId).
                        append(" ;error_message: "),ex);
                return sign;
            }
        }else {
            // Keys with neither prefix have no snapshot and yield null.
            return sign;
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public T get(String key) {
        if (key.startsWith("/config/")) {
            StaticsConfigMap  configData=null;
            try{
            	String jsonConfig=this.snapshotProcessor.getConfigInfoFromSnapshot(VintageConfigWrapper.getConfigKey(key), null);
            	// What a missing snapshot (null JSON) turns into is decided by
            	// StaticsConfigMap.parser. If it throws, the error is logged and null is returned.
            	configData=StaticsConfigMap.parser(jsonConfig);
            }
            catch(Exception ex){
                VintageLogger.error(new StringBuilder(64).
                        append("exception happens when get config snapshot, group= ").
                        append(VintageConfigWrapper.getConfigKey(key)).
                        append(" ;error_message: "),ex);
            }
            // The cast is unchecked. A caller whose T is not StaticsConfigMap only gets a
            // ClassCastException where it uses the result.
            return (T)configData;
        } if (key.startsWith("/naming/")) {
            String serviceId = VintageConfigWrapper.getNamingServiceId(key);
            String clusterId = VintageConfigWrapper.getNamingClusterId(key);
            NamingServiceCluster cluster=null;
            try{
            	String configJson=this.snapshotProcessor.getConfigInfoFromSnapshot(clusterId, serviceId);
            	cluster=NamingServiceCluster.parser(configJson);
            }
            catch(Exception ex){
                VintageLogger.error(new StringBuilder(64).
                        append("exception happens when get config snapshot, cluster= ").
                        append(clusterId).
                        append(" service= ").
                        append(serviceId).
                        append(" ;error_message: "),ex);
            }
            // Naming keys return a NamingServiceCluster through the same unchecked cast.
            return (T)cluster;
        }else {
            return null;
        }
    }

    @Override
    public boolean set(String key, T value) {
        // A key with neither prefix keeps these defaults. For example, "/other/x" saves an empty
        // string under cluster "default" and service "default".
        boolean setSuccess=false;
        String jsonData="";
    	String serviceId="default";
    	String clusterId="default";
        if (key.startsWith("/config/")) {
        	// The cast runs outside the try, so a value of the wrong type throws
        	// ClassCastException to the caller and does not return false.
        	jsonData=((StaticsConfigMap)value).toJson();
        	
        	clusterId=VintageConfigWrapper.getConfigKey(key);
        	// A null service id marks a config snapshot, matching how get and getSign look it up.
        	serviceId=null;
        } else if (key.startsWith("/naming/")) {
        	serviceId=VintageConfigWrapper.getNamingServiceId(key);
        	clusterId=VintageConfigWrapper.getNamingClusterId(key);
        	// Naming data is saved with toSnapshotJson, and get reads it back with
        	// NamingServiceCluster.parser.
        	jsonData=((NamingServiceCluster)value).toSnapshotJson();
        }
        
        try{
        	snapshotProcessor.saveSnaptshot(clusterId, serviceId, jsonData);
        	// Reached only if saveSnaptshot returns without throwing.
        	setSuccess=true;
        }
        catch(Exception ex){
            VintageLogger.error(new StringBuilder(128).
                    append("exception happens when save snapshot, cluster= ").
                    append(clusterId).
                    append(" service= ").
                    append(serviceId).
                    append(" config= ").
                    append(jsonData).
                    append(" ;error_message: "),ex);
        }
        return setSuccess;
    }

    @Override
    public boolean delete(String key) {
        // Keys with neither prefix return false and never reach the processor.
        boolean setSuccess=false;
        if (key.startsWith("/config/")) {
            try{
            	// Config entries are removed by group key alone, while naming entries below need
            	// both the cluster id and the service id.
            	this.snapshotProcessor.removeStaticsConfigInfo(VintageConfigWrapper.getConfigKey(key));
            	setSuccess=true;
            }
            catch(Exception ex){
                VintageLogger.error(new StringBuilder(128).
                        append("exception happens when save config snapshot, group= ").
                        append(key).
                        append("; error_message: "),ex);
            }

        } else if (key.startsWith("/naming/")) {
            String serviceId = VintageConfigWrapper.getNamingServiceId(key);
            String clusterId = VintageConfigWrapper.getNamingClusterId(key);
            try{
            	this.snapshotProcessor.removeSnapshot(clusterId, serviceId);
                setSuccess=true;
            }
            catch(Exception ex){
                VintageLogger.error(new StringBuilder(64).
                        append("exception happens when delete config snapshot, cluster= ").
                        append(clusterId).
                        append(" service= ").
                        append(serviceId).
                        append(" ;error_message: "),ex);
            }
        }
        return setSuccess;
        
    }

    @Override
    public Map<String, T> loop(int cursor, int count) {
        // Returns null for any cursor and count.
        return null;
    }

    @Override
    public int size() {
        // Always reports zero entries.
        return 0;
    }

    @Override
    public RepositoryLocation getLocation() {
        return RepositoryLocation.local;
    }

    @Override
    public String toString() {
        return "snapshot";
    }

	@Override
	public boolean isAlive() {
		// Always reports the snapshot store as available.
		return true;
	}
	 
    /**
     * 尝试修复当前存储，本地快照不支持修复
     * @return
     */
	@Override
	public boolean tryRepair() {
		return false;
	}
}
