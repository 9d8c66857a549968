package com.weibo.graph.cache;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 特殊分组用户缓存，一个User对应N个Featured用户组成的List<br/>
 *
 * @param <L> Featured List Cache Object Type
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public interface FeaturedListCache<L> extends Cache {

    /**
     * 从缓存中获取 Featured List<br/>
     *
     * @param fuid 根用户Id
     * @return Featured List Cache Object Type； 如果缓存不存在则返回<code>null</code>
     */
    @Nullable
    L featuredList(@Nonnull Long fuid);

    /**
     * 获取 Featured List 的size
     *
     * @param fuid 根用户Id
     * @return Featured List size； 如果缓存不存在则返回null
     */
    @Nullable
    Integer featuredListCount(@Nonnull Long fuid);

    /**
     * 判断 Featured List Cache 中是否存在 userId 用户
     *
     * @param fuid   根用户Id
     * @param userId 用户Id
     * @return 缓存中 存在 userId，返回<code>true</code><br/> <code>false</code>则表明userId不存在；
     * 如果缓存不存在，则返回<code>null</code>
     */
    @Nullable
    Boolean existsInFeaturedList(@Nonnull Long fuid,
                                 @Nonnull Long userId);

    /**
     * 将 user 添加进缓存；成功添加返回<code>true</code>
     * 此时，判断缓存是否存在.<br/>
     * <li>如果缓存存在，判断userId是否已经存在于Cache中：
     * 如果存在，则<em>不</em>更新Cache；否则添加userId，且更新Count； </li>
     * <li> 如果缓存不存在，则返回<code>null</code></li>
     *
     * @param fuid       根用户Id
     * @param userId     添加进 FeaturedList Cache 的 用户Id
     * @param specialNum 缓存存储的常量
     * @return 成功执行添加操作，返回<code>true</code>；
     * 如果userId已存在，则返回<code>false</code>； 如果缓存不存在，则返回<code>null</code>
     */
    @Nullable
    Boolean addToFeaturedList(@Nonnull Long fuid,
                              @Nonnull L userId,
                              int specialNum);

    /**
     * 将用户从分组中删除
     * 此时，判断缓存是否存在.<br/>
     * <li>如果缓存存在，判断userId是否已经存在于Cache中：
     * 如果存在，则从Cache中移除userId，且更新Count； 否则<em>不</em>更新Cache</li>
     * <li> 如果缓存不存在，则返回<code>null</code></li>
     *
     * @param fuid                  根用户Id
     * @param needRemovedFromUserId 需要从 Featured List Cache 删除的 用户Id
     * @param specialNum            缓存存储的常量
     * @return 成功执行移除操作，返回<code>true</code>；
     * 如果userId已被删除，则返回<code>false</code>； 如果缓存不存在，则返回<code>null</code>
     */
    @Nullable
    Boolean removeFromFeaturedList(@Nonnull Long fuid,
                                   @Nonnull List<Long> needRemovedFromUserId,
                                   int specialNum);

    /**
     * 创建或更新 FeaturedListCache：先将原有的FeaturedListCache delete，然后创建新的<br/>
     *
     * @param userId       Featured List Cache根用户Id
     * @param featuredList Featured List
     * @param specialNum   缓存存储的常量
     * @return 成功返回<code>true</code>
     */
    boolean resetFeaturedList(@Nonnull Long userId,
                              @Nonnull L featuredList,
                              int specialNum);

    /**
     * 删除FeaturedList Cache
     *
     * @param userId Featured List Cache根用户Id
     * @return “缓存存在-->缓存清空” 删除成功，返回<code>true</code> <br/>
     * “缓存不存在-->缓存清空” 删除成功，返回<code>false</code>
     */
    boolean deleteFeaturedList(@Nonnull Long userId);
}
