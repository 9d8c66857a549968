/*
 * Declares a lookup of a feed configuration value by type and name, and a save of a FeedConfig.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.FeedConfig;

public interface FeedConfigDao {
    String getValueByTypeAndName(String type, String name);
    
    boolean saveConfiguration(FeedConfig config);
}
