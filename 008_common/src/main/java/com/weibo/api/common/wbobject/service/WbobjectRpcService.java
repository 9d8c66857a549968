/*
 * Declares the remote contract for weibo objects: saving, importing, modifying and deleting them,
 * adding and removing connections, and reading them back by object id, domain id, uuid, topic or
 * short URL, singly or in batches. Batch reads return maps, so results are looked up by key rather
 * than by position. Several reads come as a deprecated form plus an overload that also takes an
 * ObjectParam with the caller's uid, appkey and display flags. The card-info pair chains: the
 * CardInfo-to-uid map from getUidCardInfoMapByUserCards is the input to
 * getUserInfosMapByUidCardInfo.
 */
package com.weibo.api.common.wbobject.service;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.data.model.CardInfo;
import cn.galvevio.api.data.model.WeiboEntity;

import com.weibo.api.wbobject.object.domain.NewWeiboObject;
import com.weibo.api.wbobject.object.domain.WeiboObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 微博对象相关接口
 */
public interface WbobjectRpcService 
{

    /**
     * 入对象
     */
	String save(String objectType);
	
	/**
	 * 删除对象
	 */
	boolean delete(String userId, String objectId);
	
	/**
	 * 获取对象主体
	 */
	String get(String objectId);
	
	/**
	 * 获取对象主体
	 */
	String get(String domainId, Boolean uploadFiles);
	
	/**
	 * 获取对象主体
	 */
	String getObjectWithShowStatus(String domainId, String showStatus, Boolean uploadFiles);
	
	 /**
     * 获得对象主体
     */
    Map<String, String> getBatch(String[] objectIds);
    

	/*
	 * 获取对象内部变量某个属性值
	 */
	String getObjectAttributeByObjectId(String objectId, String key);
	
	/*
	 * 获取对象内部变量某个属性值
	 */
	Map<String, String> getObjectAttributeBatch(String[] objectIds, String attribute);
	/**
	 * 根据contentId获得对象相关uuid
	 */
	long getObjectUuidByObjectId(String objectId, long uid);
	
	
	/**
	 * 根据uuid获得对象id
	 */
	String getObjectIdByUuid(long uuid);
	
	/**
	 * 根据contentId获得对象相关uuid
	 */
	Map<String, Long> getObjectUuidsByObjectIds(String[] objectIds, long uid, boolean needsign);
	
	
	/**
	 * 根据uuid获得对象contentId
	 */
	Map<Long, String> getObjectIdsByUuids(Long[] uuids);
	
	/**
	 *根据uuid获得对象
	 */
	@Deprecated
    Map<Long, String> getObjectsByUuids(Long[] uuids);
	
	/**
	 *根据uuid获得对象
	 */
	Map<Long, String> getObjectsByUuids(Long[] uuids,ObjectParam objectParam);
	

	/**
	 * 获取对象主体
	 */
	@Deprecated
	String getObjectByObjectId(String objectId, boolean needSign);
	
	/**
	 * 获取对象主体
	 */
	String getObjectByObjectId(String objectId, boolean needSign, ObjectParam objectParam);
	
	/**
	 * 获取对象主体
	 */
	String getObjectById(String objectId);
	
	/**
	 * 翻页接口
	 */
	String listConnections2(String objectId, String objectType,
			String since_uuid, String max_uuid, String more, String count,
			Boolean upload_files);
	
	/**
	 * 添加外链
	 */
	boolean addConnection(String objectId, String targetId);
	
	/**
	 * 删除外链
	 */
	boolean deleteConnection(String objectId, String targetId, String objectType,String uid);
	
	/**
	 * Both dates arrive as plain strings, so parsing them and dealing with a malformed value are
	 * left to the implementation.
	 */
	int getHours(String startDate,String endDate);
	
	/**
	 * Returns void, so a failed check can reach the caller only as an exception, never as a return
	 * value.
	 */
	void parameterCheck(String appkey,String ip);

	/**
	 * <p>根据对象Id(topics)批量获取新微博对象(object)</p>
	 */
	@Deprecated
	Map<String,String> getObjectsByIds(String[] objectIds);

	/**
	 * <p>根据对象Id(topics)批量获取新微博对象(object)</p>
	 */
	Map<String,String> getObjectsByIds(String[] objectIds, ObjectParam objectParam);

	/**
	 * 根据话题获取若干对象id
	 */
	Map<String, String> getObjectIdByTopics(Collection<String> topics);
	/**
	 * 通过object id 反查其topic
	 */
	 Map<String,String> getTopicByObjectIds(Collection<Object> objids);

    /**
     * 微博对象写接口
     */
    String saveOrUpdateObject(String uid, String objectid, String objecttype);
    
    /**
     * 微博对象写接口
     */
    String modify(String objectid, String title, String content);
    
    

    /**
     * 添加映射关系
     */
	boolean pushObjectMapping(String oid, long uuid, String appkey, String appsecret);
	
	/**
	 * 更新uuid
	 */
	String updateObjectUUid(String objectType, long uuid, String timestamp);
	
	/**
	 * 导入对象
	 */
	String importObjectByIdWithoutSign(String objectid, String uid, String appkey);
	
	/**
	 * 导入对象
	 */
	String importObject(String objectid, String uid, String appkey);
	
	/**
	 * 根据用户的卡片信息，获取卡片映射关系
	 * @return map key:CardInfo    value:uid
	 */
	Map<CardInfo, Long> getUidCardInfoMapByUserCards(List<CardInfo> cardInfos);
	
	/**
	 * 根据卡片映射关系，获取用户信息
	 * @param uidCardInfoMap map key:CardInfo    value:uid
	 */
	Map<Long, SinaUser> getUserInfosMapByUidCardInfo(Map<CardInfo, Long> uidCardInfoMap);
	
	/**
	 * 是否为用户主页Id
	 */
	boolean isUserPage(String domain_id);
	
	/**
	 * 根据domainId查询映射的新微博对象id
	 */
	String getMappedObjectId(String domainId);
	
	/**
	 * 根据domainid列表批量查询映射的新微博对象id
	 * @param domainIds
	 * @return
	 * Key:domainid,value:该domain映射的对象id
	 */
	Map<String, String> getMappedObjectIds(Collection<String> domainIds);
	
	/*
	 * 根据短链 /xx/xxx 返回oid
	 */
	String getDomainIdByUrl(String shortUrl);
	
	/*
	 *根据新微博对象Id获取对象实体
	 */
	Map<String, WeiboObject> getWeiboObjectsByIds(String[] oids, boolean isDomainShort, ObjectParam objectParam);
	
	/*
	 * 获取新微博对象
	 */
	Map<String, NewWeiboObject> getNewWeiboObjectsByIds(
            String[] oids, boolean needCDN, ObjectParam objectParam);

	/*
	 * 根据对象id批量获取对象实体
	 */
	Map<String, WeiboEntity> getBatchEntityByObjectIds(
			Map<String, String> oids, String modelName, boolean isDomainShort, String[] extKeys);
	
	/*
	 * 根据话题获取页面类型
	 */
	Map<String, String> getPageTypeByTopic(List<String> oid);
}
