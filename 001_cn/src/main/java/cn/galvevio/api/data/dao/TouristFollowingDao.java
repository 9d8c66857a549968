/*
 * Declares SQL for a tourist user's follow rows through the @Sql and @SqlParam annotations; every
 * statement works only on rows of the shared table whose flag byte is 8.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.dao.annotation.Dao;
import cn.galvevio.api.data.dao.annotation.Sql;
import cn.galvevio.api.data.dao.annotation.SqlParam;

import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.TouristFollowings;

import javax.annotation.Nonnull;

@Dao
public interface TouristFollowingDao {

    /**
     * The flag filter keeps rows of other flag values in the same table out of the result.
     */
    @Sql("SELECT `filteruid`, `ctime` FROM {TABLENAME} WHERE `uid` = $tourist.userId AND `flag` = (:byte)8 ORDER BY `ctime` DESC")
    public TouristFollowings touristFollowings(@Nonnull @SqlParam("tourist") IdUser tourist);

    /**
     * The for loop emits one values tuple per entry in news, and INSERT IGNORE makes MySQL skip
     * rows it would reject as duplicates instead of failing the batch.
     */
    @Sql("INSERT IGNORE INTO {TABLENAME} (`uid`, `filteruid`, `ctime`, `flag`) VALUES --for ($new : $news) ($new.source.userId, $new.target.userId, $new.time.timestamp, (:byte)8) --endfor")
    public int addFollowings(@Nonnull @SqlParam("news") TouristFollowings news);

    /**
     * The uid comes from the collection's source, so all deletes fall under that one user; only
     * the targets go into the IN list.
     */
    @Sql("DELETE FROM {TABLENAME} WHERE `uid` = $existings.source.userId AND `filteruid` IN --for ($existing : $existings) ($existing.target.userId) --endfor AND `flag` = (:byte)8")
    public int removeFollowings(@Nonnull @SqlParam("existings") TouristFollowings existings);

    @Sql("DELETE FROM {TABLENAME} WHERE `uid` = $tourist.userId AND `flag` = (:byte)8")
    public boolean clearFollowings(@Nonnull @SqlParam("tourist") IdUser tourist);
}
