/*
 * Declares the SQL for mute rows: `uid` is the muting source, `filteruid` the muted target,
 * `ctime` the time, and `flag` the scope's uniqueId cast to a byte. Reads list one user's mutes
 * for one scope, newest first. Single and batch writes use INSERT IGNORE, so a row that would
 * raise a duplicate-key error is skipped instead of failing the statement. Deletes match source,
 * targets and scope together.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.dao.annotation.Sql;
import cn.galvevio.api.data.dao.annotation.SqlParam;

import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mutes;

import javax.annotation.Nonnull;

public interface MutesDao {

    /**
     * Filters on both user and scope, so one user's mutes in different scopes come back
     * separately.
     */
    @Nonnull
    @Sql("SELECT `filteruid`, `ctime` FROM {TABLENAME} WHERE `uid` = $user.userId AND `flag` = (:byte)$scope.uniqueId ORDER BY `ctime` DESC")
    Mutes mutes(
            @Nonnull @SqlParam("user") IdUser user,
            @Nonnull @SqlParam("scope") Mute.Scope scope);

    @Sql("INSERT IGNORE INTO {TABLENAME} (`uid`, `filteruid`, `ctime`, `flag`) VALUES ($new.source.userId, $new.target.userId, $new.time.timestamp, (:byte)$new.scope.uniqueId)")
    boolean addMute(@Nonnull @SqlParam("new") Mute mute);

    @Sql("INSERT IGNORE INTO {TABLENAME} (`uid`, `filteruid`, `ctime`, `flag`) VALUES " +
            "--for ($new : $news) " +
            "($new.source.userId, $new.target.userId, $new.time.timestamp, (:byte)$new.scope.uniqueId) " +
            "--endfor")
    int addMutes(@Nonnull @SqlParam("news") Mutes mutes);

    @Sql("DELETE FROM {TABLENAME} WHERE `uid` = $existing.source.userId AND `filteruid` = $existing.target.userId AND `flag` = (:byte)$existing.scope.uniqueId")
    boolean removeMute(@Nonnull @SqlParam("existing") Mute existing);

    /**
     * Deletes the listed targets of the collection's one source in a single statement.
     */
    @Sql("DELETE FROM {TABLENAME} WHERE `uid` = $existings.source.userId AND `filteruid` IN " +
            "--for ($existing : $existings) " +
            "($existing.target.userId) " +
            "--endfor " +
            "AND `flag` = (:byte)$existing.scope.uniqueId")
    int removeMutes(@Nonnull @SqlParam("existings") Mutes existings);

}
