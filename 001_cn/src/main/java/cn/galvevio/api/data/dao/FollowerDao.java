/*
 * Declares the SQL for a follower table in which `touid` holds the followed user and `fromuid` the
 * follower, so each Follower's source maps to `touid` and its target to `fromuid`. IdUser queries
 * key on user.source.userId. Reads list the newest follows first by `addtime`. Batch methods take
 * a Followers collection whose one source scopes the whole statement, while each element adds its
 * target id to an IN list or a VALUES row.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.dao.annotation.Dao;
import cn.galvevio.api.data.dao.annotation.Sql;
import cn.galvevio.api.data.dao.annotation.SqlParam;

import com.weibo.graph.model.Follower;
import com.weibo.graph.model.Followers;
import com.weibo.graph.model.IdUser;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Dao
public interface FollowerDao {

    @Sql("SELECT COUNT(1) FROM {TABLENAME} WHERE `touid` = $user.source.userId")
    int followersCount(@Nonnull @SqlParam("user") IdUser user);

    @Sql("SELECT `fromuid` FROM {TABLENAME} WHERE `touid` = $user.source.userId ORDER BY `addtime` DESC LIMIT 0, $limit")
    @Nonnull
    Followers followersItems(
            @Nonnull @SqlParam("user") IdUser user,
            @Nullable @SqlParam("limit") Integer limit);

    @Sql("SELECT `fromuid`, `appid`, `ip`, `addtime` FROM {TABLENAME} WHERE `touid` = $user.source.userId ORDER BY `addtime` DESC LIMIT 0, $limit")
    @Nonnull
    Followers followers(
            @Nonnull @SqlParam("user") IdUser user,
            @Nullable @SqlParam("limit") Integer limit);

    /**
     * Matches one exact pair: the source as the followed user and the target as the follower.
     */
    @Sql("SELECT COUNT(1) FROM {TABLENAME} WHERE `touid` = $uncertain.source.userId AND `fromuid` = $uncertain.target.userId")
    boolean isExistingFollower(@Nonnull @SqlParam("uncertain") Follower uncertain);

    /**
     * Returns only those candidate target ids that already have a row for the collection's shared
     * source.
     */
    @Sql("SELECT `fromuid` FROM {TABLENAME} WHERE `touid` = $uncertains.source.userId AND `fromuid` IN --for ($uncertain : $uncertains) $uncertain.target.userId --endfor")
    @Nonnull
    Followers retainExistingFollowers(@Nonnull @SqlParam("uncertains") Followers uncertains);

    @Sql("INSERT INTO {TABLENAME} (`fromuid`, `touid`, `appid`, `ip`, `addtime`) VALUES ($new.target.userId, $new.source.userId, $new.appId, $new.ip, $new.time.timestamp)")
    boolean addFollower(@Nonnull @SqlParam("new") Follower follower);

    /**
     * Unlike addFollower, this uses INSERT IGNORE, so a row that would raise an error such as a
     * duplicate key is skipped rather than failing the whole batch.
     */
    @Sql("INSERT IGNORE INTO {TABLENAME} (`fromuid`, `touid`, `appid`, `ip`, `addtime`) VALUES --for ($new : $news) ($new.target.userId, $new.source.userId, $new.appId, $new.ip, $new.time.timestamp) --endfor")
    int addFollowers(@Nonnull @SqlParam("news") Followers followers);

    @Sql("DELETE FROM {TABLENAME} WHERE `fromuid` = $existing.target.userId AND `touid` = $existing.source.userId")
    boolean removeFollower(@Nonnull @SqlParam("existing") Follower existing);

    /**
     * Deletes every listed follower of the collection's one source in a single statement.
     */
    @Sql("DELETE FROM {TABLENAME} WHERE `touid` = $existings.source.userId AND `fromuid` IN --for ($existing : $existings) $existing.target.userId --endfor")
    int removeFollowers(@Nonnull @SqlParam("existings") Followers existings);
}
