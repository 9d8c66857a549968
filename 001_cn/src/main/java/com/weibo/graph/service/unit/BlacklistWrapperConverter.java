/*
 * Bridges the Blocks model and a pair of (source user, BlacklistWrapper) in both directions. Each
 * Block maps to one Blacklist entry holding the target user id and a time in seconds. The source
 * user travels as the tuple's first element. Both directions drop repeated targets and keep the
 * first occurrence of each.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.commons.util.SecondTimer;
import cn.galvevio.api.data.model.Blacklist;
import cn.galvevio.api.data.model.BlacklistWrapper;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.weibo.graph.model.Block;
import com.weibo.graph.model.Blocks;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import reactor.tuple.Tuple;
import reactor.tuple.Tuple2;

/**
 * the bridge converter between blacklist and {@code Blocks}
 *
 */
@SuppressWarnings("unchecked") public class BlacklistWrapperConverter
    implements ObjectToObjectConvertable<Blocks, Tuple2<IdUser, BlacklistWrapper>> {
    @Override public Tuple2<IdUser, BlacklistWrapper> from(Blocks value) throws ClassCastException {
        // Duplicates are removed from the caller's Blocks itself before conversion, so the
        // argument is modified.
        removePossibleDuplicateBlocks(Preconditions.checkNotNull(value));
        List<Blacklist> blacklists = Lists.newArrayListWithCapacity(value.size());
        for (Block b : value) {
            // A block without a time gets the current second as its add time.
            blacklists
                .add(new Blacklist(0L, b.target().userId(), 0, b.time() != null ? b.time().seconds().intValue() :
                    SecondTimer.currentTimeSeconds()));
        }
        return Tuple.of(value.source(), new BlacklistWrapper(blacklists));
    }

    @Override public Blocks to(Tuple2<IdUser, BlacklistWrapper> value) throws ClassCastException {
        // A null tuple or a null blacklist list fails here with NullPointerException.
        int n = Preconditions.checkNotNull(Preconditions.checkNotNull(value).getT2().getBlacklists()).size();

        // An empty list short-circuits to the empty Blocks for the source.
        if (n == 0) {
            return Blocks.emptyBlocksForSource(value.getT1());
        }
        IdUser source = value.getT1();
        Blocks blocks = Blocks.forSource(source, n);
        for (Blacklist blacklist : value.getT2().getBlacklists()) {
            blocks.add(Block.blockFor(source, new IdUser(blacklist.getTouid()),
                MillisecondsTime.convertAndTimeSeconds(blacklist.getAddtime())));
        }
        // Deduplication runs after building, so for a repeated target id only the first blacklist
        // entry's time survives.
        removePossibleDuplicateBlocks(blocks);
        return blocks;
    }

    /**
     * remove the possible duplicate blocks in the {@code blocks}.
     *
     * @param blocks the blocks
     */
    private void removePossibleDuplicateBlocks(Blocks blocks) {
        // Walks in iteration order and removes any block whose target was already seen, using
        // IdUser equality and hashing.
        Set<IdUser> targets = Sets.newHashSetWithExpectedSize(blocks.size());
        for (Iterator<Block> iterator = blocks.iterator(); iterator.hasNext(); ) {
            Block target = iterator.next();
            if (targets.contains(target.target())) {
                iterator.remove();
                continue;
            }
            targets.add(target.target());
        }
    }
}
