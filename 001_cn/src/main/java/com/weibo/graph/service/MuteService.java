/*
 * Declares mute operations on a user's mute list, where reads take a Mute.Scope; besides list,
 * count and accumulated reads it offers membership checks, single and batch add and remove, and
 * cache-only updates, and it extends ServiceDegradable.
 */
package com.weibo.graph.service;

import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mutes;

import javax.annotation.Nonnull;

public interface MuteService extends ServiceDegradable {
	
	@Nonnull Mutes mutes(@Nonnull IdUser user, @Nonnull Mute.Scope scope);
	int mutesCount(@Nonnull IdUser user, @Nonnull Mute.Scope scope);
	@Nonnull Mutes accumulatedMutes(@Nonnull IdUser user, @Nonnull Mute.Scope scope);
	boolean isExistingMute(@Nonnull Mute uncertainMute);
	@Nonnull Mutes retainExistingMutes(@Nonnull Mutes uncertainMutes);
	boolean addMute(@Nonnull Mute newMute);
	boolean addMutes(@Nonnull Mutes newMutes);
	boolean removeMute(@Nonnull Mute existingMute);
	boolean removeMutes(@Nonnull Mutes existingMutes);
	void addMutesCache(@Nonnull Mutes newMutes);
	void removeMutesCache(@Nonnull Mutes existingMutes);
}
