/*
 * Single-method predicate; accept returns true for SinaUser values that pass the filter.
 */
package cn.galvevio.api.user;

import cn.galvevio.api.SinaUser;

/**
 * 筛选器
 */
public interface UserSiftSelector {

    public boolean accept(SinaUser user);
}
