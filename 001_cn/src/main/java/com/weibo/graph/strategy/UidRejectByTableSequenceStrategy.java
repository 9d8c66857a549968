/*
 * Rejects a user when the table number that its Long id hashes to appears in the roster. The id is
 * hashed with ApiUtil.getHash4split over tableCount and then increased by one; null and non-Long
 * users are never rejected.
 */
package com.weibo.graph.strategy;

import cn.galvevio.api.commons.util.ApiUtil;

import com.google.common.base.Preconditions;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 根据表序号判断是否拒绝用户访问，接受JSON格式的数组为拒绝访问的数据<br>
 * 表序号按照如下的范围：[1:N]<br>
 */
public final class UidRejectByTableSequenceStrategy extends UidRejectGeneralStrategy<Integer> {

	private final int tableCount;

	public UidRejectByTableSequenceStrategy(@Nonnull Collection<Integer> tables, int tableCount) {
		super(Preconditions.checkNotNull(tables, "tables"));
		Preconditions.checkArgument(tableCount > 0, "table count must be > 0");
		this.tableCount = tableCount;
	}

	@Override
	protected boolean matches(@Nullable Object user) {
		if (null != user && user instanceof Long) {
			Long id = (Long) user;
			// The int is boxed to Integer, which the Integer roster needs, because a Long would
			// never equal a stored Integer.
			return super.matches(mapUserToDatabaseTable(id));
		}
		return false;
	}

	private int mapUserToDatabaseTable(Long user) {
		return ApiUtil.getHash4split(user, tableCount) + 1;
	}

	@Override
	protected Integer convertJsonPrimitive(@Nonnull JsonPrimitive jsonPrimitive) {
		return jsonPrimitive.getAsInt();
	}
}
