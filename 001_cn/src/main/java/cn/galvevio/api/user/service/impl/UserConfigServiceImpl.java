/*
 * Passes the remind-type string to UserConfigRedis and returns its result unchanged; no user id or
 * key is taken here.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.user.service.UserConfigService;
import cn.galvevio.api.user.storage.redis.UserConfigRedis;

public class UserConfigServiceImpl implements UserConfigService
{
    /**
     * Set through the setter before either method runs.
     */
    private UserConfigRedis userConfigRedis;

    public void setUserConfigRedis(UserConfigRedis userConfigRedis)
    {
        this.userConfigRedis = userConfigRedis;
    }

    @Override
    public boolean setRemindType(String type)
    {
        return userConfigRedis.setRemindType(type);
    }

    @Override
    public String getRemindType()
    {
        return userConfigRedis.getRemindType();
    }
}
