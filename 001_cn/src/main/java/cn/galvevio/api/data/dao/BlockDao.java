/*
 * Declares a user's block list and its adds and removes as annotated SQL templates, with
 * placeholders taken from the @SqlParam-named argument.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.dao.annotation.Dao;
import cn.galvevio.api.data.dao.annotation.Sql;
import cn.galvevio.api.data.dao.annotation.SqlParam;

import com.weibo.graph.model.Block;
import com.weibo.graph.model.Blocks;
import com.weibo.graph.model.IdUser;

import javax.annotation.Nonnull;

@Dao
public interface BlockDao {
    /**
     * Rows come back newest first by addtime.
     */
    @Sql("SELECT `fromuid`, `touid`, `addtime` FROM {TABLENAME} WHERE `fromuid` = $user.userId ORDER BY `addtime` DESC")
    @Nonnull
    public Blocks blocks(@Nonnull @SqlParam("user") IdUser user);
    
    /**
     * The type column is always written as the literal 0 and is not taken from the Block.
     */
    @Sql("INSERT INTO {TABLENAME} (`fromuid`, `touid`, `type`, `addtime`) "
            + "VALUES ($new.source.userId, $new.target.userId, (:int)0, $new.time.timestamp)")
    public boolean addBlock(@Nonnull @SqlParam("new") Block newBlock);
    
    /**
     * The --for/--endfor block repeats the VALUES tuple once for each Block, and INSERT IGNORE
     * makes MySQL skip rows that clash with a unique key rather than failing the statement.
     */
    @Sql("INSERT IGNORE INTO {TABLENAME} (`fromuid`, `touid`, `type`, `addtime`) VALUES"
            + " --for ($new : $news) "
            + "($new.source.userId, $new.target.userId, (:int)0, $new.time.timestamp)"
            + " --endfor")
    public int addBlocks(@Nonnull @SqlParam("news") Blocks newBlock);

    @Sql("DELETE FROM {TABLENAME} WHERE `fromuid` = $existing.source.userId AND `touid` = $existing.target.userId")
    public boolean removeBlock(@Nonnull @SqlParam("existing") Block existingBlock);
    
    /**
     * The fromuid is read once from the Blocks collection itself, so a single call deletes targets
     * under one source uid only.
     */
    @Sql("DELETE FROM {TABLENAME} WHERE `fromuid` = $existings.source.userId"
            + " AND `touid` IN --for ($existing : $existings)"
            + " ($existing.target.userId) --endfor")
    public int removeBlocks(@Nonnull @SqlParam("existings") Blocks existingBlock);

}
