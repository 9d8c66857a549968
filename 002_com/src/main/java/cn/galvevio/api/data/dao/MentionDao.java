package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.ExcludedMention;

import java.util.List;

/**
 * The excluded-mention list is saved per ExcludedMention entry and read back per status id.
 */
public interface MentionDao {
    /**
     * 保存 mention 排除列表
     * 
     * @param mention
     * @return
     */
    public boolean saveExcludedMention(final ExcludedMention mention);

    /**
     * 根据 statusId 获取 mentioned 用户列表
     * 
     * @param statusId
     * @return
     */
    public List<Long> getUidByStatusId(final long statusId);

}
