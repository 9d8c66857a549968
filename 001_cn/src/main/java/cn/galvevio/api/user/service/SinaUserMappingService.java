package cn.galvevio.api.user.service;

import java.util.List;
import java.util.Map;

public interface SinaUserMappingService {

    /**
     * Health check for the mapping service, usable before calling the lookups below.
     */
    boolean isAlive();
    /**
    *@param name
    *@return 只会有一个
    */
    long getUidByName(String name);

   /**
    *@param name 多个name,可能为空
    *@return 可能为空,可能有多个
    */
    List<Long> getUidsByNames(String[] name);

    /**
    *@param domain
    *@return 只会有一个
    */
    long getUidByDomain(String domain);

    /**
    *@param domain 多个domain,可能为空
    *@return 可能为空,可能有多个
    */
    List<Long> getUidsByDomains(String[] domain);

    /**
    *@param weinum
    *@return 只会有一个
    */
    long getUidByWeinum(String weinum);

    /**
    *@param weinums 多个weinum,可能为空
    *@return 可能为空,可能有多个
    */
    List<Long> getUidsByWeinums(String[] weinums);

    /**
     *@param weinum
     *@return 只会有一个
     */
     long getUidByWeinumAndDomain(String weinum);

     
     /**
      *@param weinum
      *@return 只会有一个
      */
      long getUidByWeinumAndName(String weinum);

      /**
       *@param uid 只会有一个
       *@return 只会有一个weinum
       */
     String getUserWeiNum(long uid);

     /**
      * 获取用户微陌分类
      *@param uids
      *@return
      */
     public Map<Long, Integer> getUserTypes(List<Long> uids);
     
     /**
      * 获取用户等级
      *@param uids
      *@return
      */
     public Map<Long, Integer> getUserLevels(List<Long> uids);
     
     /**
      * 获取加V用户加V类型
      *
      * @param uids 用户uid
      * @return
      */
     public Map<Long, Integer> getUserVerifiedTypes(List<Long> uids);
    
     
     /**
      * 批量获取 登录邮箱或手机号 获取UID
      * @param loginNames
      * @return
      */
     public Map<String, Long> getUidsByLoginNames(String[] loginNames);
    
     /**
      * 设置loginName到uid的缓存
      *@param loginName
      *@param uid
      *@return
      */
     public boolean setLoginName2Uid2Cache(String loginName,long uid);
    
     /**
      * 新版本，直接查询I登录
      *@param loginNames
      *@return
      */
     public Map<String, Long> getUidsByLoginNamesByILogin(String[] loginNames);
    
     /**
      * 根据邮箱或手机号获取用户uid
      * @param loginName
      * @return
      */
    public long getUidByLoginNameByILogin(String loginName);

}
