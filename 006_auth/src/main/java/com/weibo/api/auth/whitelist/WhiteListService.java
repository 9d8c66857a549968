package com.weibo.api.auth.whitelist;

import java.util.List;
import java.util.Set;

public interface WhiteListService {

    /**
     * 判断userName是否为userId的内部用户
     * 
     * @param userName 用户昵称
     * @param userId 用户UID
     * */
    public boolean isInternalUser(String userName, long userId);

    /**
     * 判断IP是否为内网地址
     * 
     * @param ip 待判断的IP地址
     * */
    public boolean isInternalIP(String ip);
    
    /**
     * 判断IP是否为百度地址
     * @param ip 待判断的IP地址
     * */
    public boolean isBaiduIp(String ip);

    /**
     * 判断是否为分组白名单IP
     * 
     * @param apiGroupName 分组名
     * @param ip 待判断的IP地址
     * */
    public boolean isWhiteIP(String apiGroupName, String ip);
    
    /**
     * 判断是否为分组白名单UID
     * 
     * @param apiGroupName 分组名
     * @param uid 待判断的UID
     * */
    public boolean isWhiteUID(String apiGroupName, long uid);

    /**
     * 判断内容是否在接口所属分组的白名单中
     * 
     * @param api 接口名
     * @param content 待判断的内容
     * */
    public boolean existsInWhiteList(String api, String content);
    
    /**
     * 判断是否为接口级白名单IP，这些IP不受接口级流量控制影响
     * 
     * @param ip 待判断的IP地址
     * */
    public boolean isRateLimitWhiteIP(String ip);
    
    /**
     * 获取分组白名单列表
     * 
     * @param apiGroupName 分组名
     * */
    public List<WhiteIP> getWhiteList(String apiGroupName);

    /**
     * 添加白名单IP
     * 
     * @param whiteIP 白名单IP信息
     * */
    public boolean addWhiteIP(WhiteIP whiteIP);
    /**
     * 添加白名单IP列表
     * 
     * @param whiteIPs 白名单IP信息列表
     * */
    public int addWhiteIPs(List<WhiteIP> whiteIPs);
    /**
     * 删除白名单IP
     * 
     * @param apiGroupName 分组名
     * @param ip 白名单IP
     * */
    public boolean removeWhiteIP(String apiGroupName, String ip);

    /**
     * 获取白名单IP信息
     * 
     * @param apiGroupName 分组名
     * @param ip 白名单IP
     * */
    public WhiteIP getWhiteIP(String apiGroupName, String ip);
    
    /**
     * 添加接口到分组
     * 
     * @param apiGroupName 分组名
     * @param apiName 接口名
     * */
    public boolean addApi(String apiGroupName, String apiName);
    /**
     * 从分组中删除接口
     * 
     * @param apiName 接口名
     * */
    public boolean removeApi(String apiName);

    /**
     * 获取接口所属的分组名
     * 
     * @param apiName 接口名
     * */
    public String getApiGroupName(String apiName);
    /**
     * 获取IP属于的分组名列表
     */
    public List<String> getApiGroupNameByIP(String ip);

    /**
     * 创建一个分组
     * 
     * @param apiGroup 分组信息
     * */
    public boolean createApiGroup(ApiGroup apiGroup);
    /**
     * 删除一个分组
     * 
     * @param apiGroupName 分组名
     * */
    public boolean removeApiGroup(String apiGroupName);
    /**
     * 取得一个分组
     * 
     * @param apiGroupName 分组名
     * */
    public ApiGroup getApiGroup(String apiGroupName);
    /**
     * 获取分组中的接口列表
     * 
     * @param apiGroupName 分组名
     * */
    public List<String> getApiNames(String apiGroupName);
    /**
     * 获取所有分组中的接口列表
     */
    public List<String> getApiNames();
    /**
     * 获取分组列表
     */
    public List<ApiGroup> getApiGroups();

    /**
     * 获取cookie验证黑名单
     * @return cookie验证黑名单set
     */
    public Set<String> getCookieAuthBlackList(String param);
    
    /**
     * 判断账户appkey是否为流量计费白名单
     */
    public boolean isResLimitWhiteAppkey(long appkey);
}
