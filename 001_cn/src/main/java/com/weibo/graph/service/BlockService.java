package com.weibo.graph.service;

import com.weibo.graph.model.Block;
import com.weibo.graph.model.Blocks;
import com.weibo.graph.model.IdUser;

import javax.annotation.Nonnull;

/**
 * Block service 
 */
public interface BlockService extends ServiceDegradable {

  /**
   * Fetches blocked users.
   *
   * @param idUser 待获取数据的用户
   * @return Blocks object
   */
  @Nonnull
  Blocks blocks(@Nonnull IdUser idUser);

  /**
   * Adds a block to the blocks.
   *
   * @param block 待添加数据
   * @return 业务处理成功/失败
   */
  boolean addBlock(@Nonnull Block block);

  /**
   * Removes a block from the blocks.
   *
   * @param block 待删除的数据
   * @return 业务处理成功/失败
   */
  boolean removeBlock(@Nonnull Block block);

  /**
   * Adds blocks to the blocks.
   *
   * @param blocks 待添加数据
   * @return 业务处理成功/失败
   */
  boolean addBlocks(@Nonnull Blocks blocks);

  /**
   * Removes blocks from the blocks.
   *
   * @param blocks 待删除的数据
   * @return 业务处理成功/失败
   */
  boolean removeBlocks(@Nonnull Blocks blocks);

  /**
   * Retrieves the blocks count of an user.
   *
   * @param idUser 待获取数据的用户
   * @return blocks size
   */
  int blocksCount(@Nonnull IdUser idUser);

  /**
   * The block is existing or not.
   *
   * @param block 待检查数据
   * @return 是否存在block
   */
  boolean isExistingBlock(@Nonnull Block block);

  /**
   * Remove non-existing blocks from blocks.
   *
   * @param blocks 待检查数据
   * @return 存在的 block 对象
   */
  @Nonnull
  Blocks retainExistingBlocks(@Nonnull Blocks blocks);

  /**
   * 添加到缓存
   *
   * @param blocks 待添加数据
   */
  void addBlocksCache(@Nonnull Blocks blocks);

  /**
   * 从缓存中移除
   *
   * @param blocks 待删除数据
   */
  void removeBlocksCache(@Nonnull Blocks blocks);
}
