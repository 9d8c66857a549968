/*
 * Manages a user's block list by wrapping user ids in IdUser, Block and Blocks objects and passing
 * them to BlockService. Source ids below 1000 are rejected before any service call, so reads
 * return an empty wrapper and writes return false. Single and batch adds and removes use
 * BlockService's main operations, while updateBlacklistMC touches only its cache. setBlockService
 * must be called before use.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.SecondTimer;
import cn.galvevio.api.data.model.Blacklist;
import cn.galvevio.api.data.model.BlacklistWrapper;
import cn.galvevio.api.data.service.BlacklistService;

import com.google.common.base.Preconditions;
import com.weibo.graph.model.Block;
import com.weibo.graph.model.Blocks;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.service.BlockService;
import com.weibo.graph.service.unit.BlacklistWrapperConverter;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class BlacklistServiceImpl implements BlacklistService {

    private final BlacklistWrapperConverter blacklistWrapperConverter = new BlacklistWrapperConverter();

    private BlockService blockService;

    @Override
    @Nonnull
    public BlacklistWrapper getBlacklist(long user) {
        // An invalid source id gets an empty wrapper rather than null, which keeps the @Nonnull
        // contract.
        if (isInvalidFromUid(user)) {
            return emptyBlacklistWrapper();
        }
        Blocks blocks = blockService.blocks(new IdUser(user));
        // The converter returns a pair, and only its second element, read through getT2, is handed
        // back.
        return blacklistWrapperConverter.from(blocks).getT2();
    }

    @Override
    public boolean addBlacklistBlock(long user, @Nonnull long[] newBlocks, int type, long addTime) {
        if (isInvalidFromUid(user)) {
            return false;
        }
        // A null array throws NullPointerException from checkNotNull, while an empty one returns
        // false without calling BlockService.
        Preconditions.checkNotNull(newBlocks, "new blocks");
        if (newBlocks.length == 0) {
            return false;
        }
        IdUser source = new IdUser(user);
        // An addTime of 0 means now, so SecondTimer.currentTimeMillis() is used in its place; any
        // other value is passed on as given.
        MillisecondsTime millisecondsTime = MillisecondsTime.convertAndTimeSeconds(addTime == 0 ? SecondTimer.currentTimeMillis() : addTime);
        // All blocks share one source and one timestamp, and they are sent in a single addBlocks
        // call whose result is returned.
        Blocks blocks = Blocks.forSource(source, newBlocks.length);
        for (long toUid : newBlocks) {
            blocks.add(Block.blockFor(source, new IdUser(toUid), millisecondsTime));
        }
        return blockService.addBlocks(blocks);
    }

    /**
     * 加黑名单
     */
    @Override
    public boolean addBlacklistBlock(long user, long newBlock, int type, long addTime) {
        // The && short-circuits, so for an invalid source BlockService is never called and the
        // result is false.
        return !isInvalidFromUid(user)
                && blockService.addBlock(Block.blockFor(
                new IdUser(user),
                new IdUser(newBlock),
                MillisecondsTime.convertAndTimeSeconds(addTime == 0 ? SecondTimer.currentTimeMillis() : addTime)));
    }

    /**
     * 删黑名单
     */
    @Override
    public boolean delBlacklistBlock(long user, long existingBlock) {
        return !isInvalidFromUid(user)
                && blockService.removeBlock(Block.blockItem(
                new IdUser(user),
                new IdUser(existingBlock)));
    }

    @Override
    public boolean delBlacklistBlock(long user, @Nonnull long[] existingBlocks) {
        if (isInvalidFromUid(user)) {
            return false;
        }
        Preconditions.checkNotNull(existingBlocks, "existing blocks");
        if (existingBlocks.length == 0) {
            return false;
        }
        IdUser source = new IdUser(user);
        // Removal items carry only the source and the target, with no timestamp, and they are
        // removed in one removeBlocks call.
        Blocks blocks = Blocks.forSource(source, existingBlocks.length);
        for (long toUid : existingBlocks) {
            blocks.add(Block.blockItem(source, new IdUser(toUid)));
        }
        return blockService.removeBlocks(blocks);
    }

    private boolean isInvalidFromUid(long user) { // 判断是否是WEIBO用户
        return user < 1000;
    }

    @Nonnull
    private BlacklistWrapper emptyBlacklistWrapper() {
        List<Blacklist> empty = Collections.emptyList();
        return new BlacklistWrapper(empty);
    }

    // Updates only the block cache: operation 1 adds, -1 removes
    @Override
    public void updateBlacklistMC(long fromUid, @Nonnull long[] updatingBlocks, int type, long addTime, int operation) {
        IdUser source = new IdUser(fromUid);
        Blocks blocks = Blocks.forSource(source, updatingBlocks.length);
        if (operation == 1) {
            for (long toUid : updatingBlocks) {
                blocks.add(Block.blockFor(source, new IdUser(toUid), MillisecondsTime.convertAndTimeSeconds(addTime)));
            }
            blockService.addBlocksCache(blocks);
        } else if (operation == -1) {
            for (long toUid : updatingBlocks) {
                blocks.add(Block.blockItem(source, new IdUser(toUid)));
            }
            blockService.removeBlocksCache(blocks);
        }
    }

    public void setBlockService(BlockService blockService) {
        // A null service is rejected at once with NullPointerException, so a null cannot be
        // injected here.
        this.blockService = Preconditions.checkNotNull(blockService, "block service");
    }
}
