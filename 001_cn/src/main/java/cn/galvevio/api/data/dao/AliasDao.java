/*
 * Maps a user's remark names for followed users onto SQL templates in @Sql annotations, with
 * $name.path placeholders taken from the argument marked by the matching @SqlParam.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.dao.annotation.Dao;
import cn.galvevio.api.data.dao.annotation.Sql;
import cn.galvevio.api.data.dao.annotation.SqlParam;

import com.weibo.graph.model.Alias;
import com.weibo.graph.model.Aliases;
import com.weibo.graph.model.IdUser;

@Dao
public interface AliasDao {

    /**
     * Returns every alias row whose fromuid is the given user.
     */
    @Sql(value = "SELECT `touid`, `remarkname`, `addtime` FROM {TABLENAME} WHERE `fromuid` = $user.userId")
    public Aliases aliases(@SqlParam("user") IdUser user);

    /**
     * REPLACE INTO writes the row whether or not one already exists, and the alias value carries a
     * (:bytes) type hint.
     */
    @Sql(value = "REPLACE INTO {TABLENAME} (`fromuid`, `touid`, `remarkname`, `addtime`) "
            + "VALUES ($new.source.userId, $new.target.userId, (:bytes)$new.alias, $new.time.timestamp)")
    public boolean addAlias(@SqlParam("new") Alias alias);

    @Sql(value = "DELETE FROM {TABLENAME} WHERE `fromuid` = $existing.source.userId AND `touid` = $existing.target.userId")
    public boolean removeAlias(@SqlParam("existing") Alias alias);

    /**
     * Changes only the remark name and time of an existing row matched by source and target uid,
     * which are the same keys removeAlias deletes by.
     */
    @Sql(value = "UPDATE {TABLENAME} SET `remarkname` = (:bytes)$replace.alias, `addtime` = $replace.time.timestamp "
            + "WHERE `fromuid` = $replace.source.userId AND `touid` = $replace.target.userId")
    public boolean replaceAlias(@SqlParam("replace") final Alias newAlias);
}
