package cn.galvevio.api.data.service;

import com.weibo.graph.model.TouristFollowings;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Follows held for tourist (not logged-in) accounts.
 */
public interface TouristGraphService {

    /**
     * 获取游客关注
     *
     * @param touristUid
     * @return
     */
    public List<Long> getTouristAttentions(@Nonnull Long touristUid);

    /**
     * 获取游客关注的详细数据
     * @param touristUid
     * @return
     */
    public TouristFollowings getDetailedTouristAttentions(@Nonnull Long touristUid);

    /**
     * 添加到游客关注
     *
     * @return if success
     */
    public boolean addTouristAttentions(@Nonnull Long touristUid, @Nonnull List<Long> attentions, @Nonnull Long timestamp);

    /**
     * 移除游客关注
     *
     * @return if success
     */
    public boolean removeTouristAttentions(@Nonnull Long touristUid, @Nonnull List<Long> attentions);

    /**
     * 清空游客关注
     *
     * @return if success
     */
    public boolean clearTouristAttentions(@Nonnull Long touristUid);

    /**
     * Rebuilds the cached attentions for the tourist.
     */
    public void updateTouristAttentionsCache(@Nonnull Long touristUid);

}
