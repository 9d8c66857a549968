/*
 * Declares SQL over the same column layout as the mute statements, with `flag` fixed to the byte
 * 2. Reads, inserts and deletes therefore touch only rows with that flag. `uid` holds the source,
 * `filteruid` the target and `ctime` the time. Inserts use INSERT IGNORE, so a duplicate-key row
 * is skipped rather than failing the batch.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.dao.annotation.Dao;
import cn.galvevio.api.data.dao.annotation.Sql;
import cn.galvevio.api.data.dao.annotation.SqlParam;

import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Private;
import com.weibo.graph.model.Privates;

import javax.annotation.Nonnull;

@Dao
public interface PrivateDao {

    /**
     * Returns one user's flag-2 rows, newest first by `ctime`.
     */
    @Nonnull
    @Sql("SELECT `filteruid`, `ctime` FROM {TABLENAME} WHERE `uid` = $user.userId AND `flag` = (:byte)2 ORDER BY `ctime` DESC")
    Privates privates(@SqlParam("user") @Nonnull IdUser user);

    @Sql("INSERT IGNORE INTO {TABLENAME} (`uid`, `filteruid`, `ctime`, `flag`) VALUES ($new.source.userId, $new.target.userId, $new.time.timestamp, (:byte)2)")
    boolean addPrivate(@SqlParam("new") @Nonnull Private newPrivate);

    /**
     * Writes one VALUES row per element, each with its own source, target and time, and all with
     * the same flag 2.
     */
    @Sql("INSERT IGNORE INTO {TABLENAME} (`uid`, `filteruid`, `ctime`, `flag`) VALUES " +
            "--for ($new : $news) " +
            "($new.source.userId, $new.target.userId, $new.time.timestamp, (:byte)2) " +
            "--endfor")
    int addPrivates(@SqlParam("news") @Nonnull Privates privates);

    @Sql("DELETE FROM {TABLENAME} WHERE `uid` = $existing.source.userId AND `filteruid` = $existing.target.userId AND `flag` = (:byte)2")
    boolean removePrivate(@SqlParam("existing") @Nonnull Private existing);

    /**
     * Scoped to the collection's one source, and the extra flag condition leaves rows with any
     * other flag value in place.
     */
    @Sql("DELETE FROM {TABLENAME} WHERE `uid` = $existings.source.userId AND `filteruid` IN " +
            "--for ($existing : $existings) " +
            "($existing.target.userId) " +
            "--endfor " +
            "AND `flag` = (:byte)2")
    int removePrivates(@SqlParam("existings") @Nonnull Privates existings);
}
