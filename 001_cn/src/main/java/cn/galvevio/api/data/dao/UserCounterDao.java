package cn.galvevio.api.data.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The counter codes are 0 for posts, 30 for new fans, 40 for mentions and 49 for comments; callers
 * read the map by these codes.
 */
public interface UserCounterDao {

    /**
     * <pre>
     * 增加uid的发件箱中新消息的未读计数.
     *
     * 例：用户uid发送了1条新微博，则该微博对应的未读数0应该+1，40应该+1，49应该+1
     * 这部分使用incrUserMblogCounter来处理。
     * </pre>
     */
    void incrUserOutboxCounter(Long uid);

    /**
     * 获取列表中用户的未读数，包括：
     *
     * 0: 微博未读数，即消息未读数，只与分组列表有关
     * 30: 新粉丝数，与列表无关
     * 40: 未读@数，与列表无关
     * 49: 未读评论数，与列表无关
     */
    Map<String, Integer> getUserOutboxCounter(long[] uids);

    /**
     * 获取列表中用户的未读数，包括：
     *
     * 0: 微博未读数，即消息未读数，只与分组列表有关
     * 30: 新粉丝数，与列表无关
     * 40: 未读@数，与列表无关
     * 49: 未读评论数，与列表无关
     */
    Map<String, Integer> getUserOutboxCounter(Set<String> uids);

    /**
     * <pre>
     * 获取未读数快照。
     *
     * 分组计数管道在刷新各分组的未读计数前，需要首先获取最近一次未读数的快照，以便根据比对当前未读数，返回增量。
     *
     * 参数：
     * uid:     微博uid
     * fid:     分组id。
     *          对于特殊分组，比如好友圈、@列表、评论列表等，fid为0；
     *          对于普通的自定义分组，fid为自定义分组id；
     *          这两类id命名空间是区分开的，即，自定义分组列表中可以有id为0的分组，用对uid在这些分组的计数无冲突。
     * </pre>
     */
    Map<String, String> getListCounterSnapShot(Long uid, Long fid);

    /**
     * <pre>
     * 删除未读数快照中的一些key.
     *
     * 在未读数分组计算中，如果某个未读数为0或者消息删除，则删除该未读数key
     *
     * 参数：
     * uid:     微博uid
     * fid:     分组id。
     *          对于特殊分组，比如好友圈、@列表、评论列表等，fid为0；
     *          对于普通的自定义分组，fid为自定义分组id；
     *          这两类id命名空间是区分开的，即，自定义分组列表中可以有id为0的分组，用对uid在这些分组的计数无冲突。
     * keys:    分组中管道
     * </pre>
     */
    void deleteListCounterSnapShot(Long uid, Long fid, List<String> keys);

    /**
     * <pre>
     * 保存某个分组的当前未读数到快照中。
     *
     * 在未读数分组计算中，保存某一时刻的未读数，以便下次比对，返回各未读数的增量值。
     *
     * 参数：
     * uid:     微博uid
     * fid:     分组id。
     *          对于特殊分组，比如好友圈、@列表、评论列表等，fid为0；
     *          对于普通的自定义分组，fid为自定义分组id；
     *          这两类id命名空间是区分开的，即，自定义分组列表中可以有id为0的分组，用对uid在这些分组的计数无冲突。
     * snapShot：包括分组中各计数值的map
     * </pre>
     */
    public void saveListCounterSnapShot(Long uid, Long fid, Map<String, String> snapShot);

}
