/*
 * Declares per-user tag management: create, update and delete by string tag id, reads as lists or
 * maps, and direct edits of the tag cache.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.Mtag;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface MtagService {
    public Mtag createTag(long uid, String content);

    public Mtag deleteTag(long uid, String tagId);

    public Mtag updateTag(long uid, String tagId, String content);

    public List<Mtag> getTags(long uid);

    public Map<String, Integer> getTagsMap(long uid);

    /**
     * 批量获取用户的
     *
     * @param uids uids
     * @return {uid:{tagId:tagContent}}
     */
    public Map<Long, Map<Integer, String>> getMutiTagsMap(Collection<Long> uids);

    /**
     * 新增一条更新到Cache里
     *
     * @param uid
     * @param tagId
     * @param tagContent
     */
    public void updateToTagsCache(long uid, int tagId, String tagContent);

    /**
     * Cache deletion takes the tag id as a String while the cache update above takes an int, so
     * callers convert between the two forms.
     */
    public void deleteFromTagsCache(long uid, String tagId);
}
