/*
 * Reads, adds and deletes a user's groups, and fetches a group's source ids singly or as a map
 * keyed per requested group id.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.GroupModel;

import java.util.Map;
import java.util.Set;

public interface GroupCoreDao {

    public Set<Long> getGroupSource(long userId, long groupId);

    public Map<Long, Set<Long>> getGroupSource(long userId, long[] groupId);

    public boolean addGroup(GroupModel group);

    public boolean delGroup(long userId, long groupId);

}
