/*
 * Defines the storage operations behind the API whitelist: mapping API names to API groups,
 * creating and deleting groups, and keeping a list of whitelisted IPs for each group. Write
 * methods report success as a boolean or a count, and lookups return names, groups or entries.
 */
package com.weibo.api.auth.whitelist;

import java.util.List;

public interface WhiteListDao {

    public boolean addApi(String apiGroupName, String apiName);
    public boolean removeApi(String apiName);
    public String getApiGroupName(String apiName);
    public List<String> getApiNames(String apiGroupName);
    public List<String> getApiNames();
    
    public boolean createApiGroup(ApiGroup apiGroup);
    public boolean removeApiGroup(String apiGroupName);
    public ApiGroup getApiGroup(String apiGroupName);
    public List<ApiGroup> getApiGroups();
    
    public List<WhiteIP> getWhiteList(String apiGroupName);
    public boolean addWhiteIP(WhiteIP whiteIP);
    public int addWhiteIPs(List<WhiteIP> whiteIPs);
    public boolean removeWhiteIP(String apiGroupName, String ip);
    public WhiteIP getWhiteIP(String apiGroupName, String ip);
    public List<String> getApiGroupNamesByIP(String ip);
}
