package com.weibo.graph.service.unit;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.weibo.graph.util.CharsetUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * the converter for the {@code Set(<Long>)} of groups for a group
 *
 */
public class GroupSourceGroupsConverter implements ObjectToObjectConvertable<Set<Long>, byte[]> {
    @Override
    public byte[] from(Set<Long> value) throws ClassCastException {
        // Written as comma-separated decimal ids; an empty set gives empty bytes.
        return Joiner.on(',')
            .join(Preconditions.checkNotNull(value, "Set<Long> value")).getBytes(CharsetUtil.UTF_8);
    }

    @Override
    public Set<Long> to(byte[] value) throws ClassCastException {
        Set<Long> result = new HashSet<Long>();
        // Empty tokens are skipped, so empty bytes give back an empty set.
        for (String gid : Splitter.on(",").omitEmptyStrings().split(new String(Preconditions.checkNotNull(value, "bytes value"), CharsetUtil.UTF_8))) {
            result.add(Long.valueOf(gid));
        }
        return result;
    }
}
