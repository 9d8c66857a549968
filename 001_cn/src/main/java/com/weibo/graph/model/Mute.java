/*
 * Records that a source user masks a target user, with a Scope naming the relation the target is
 * excluded from and an optional time. The static factories null-check their arguments and either
 * take the scope or fix it to FOLLOWINGS or BI_FOLLOWINGS. The maskItem variants leave time null,
 * while the maskFor variants require it. Scope constants form a parent/child tree, which the
 * enum's static initializer checks and flattens into per-scope accumulative lists when the enum
 * class loads.
 */
package com.weibo.graph.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Mute implements Serializable {
	private static final long serialVersionUID = -1424024930287533082L;

	public static Mute maskItem(@Nonnull IdUser source, @Nonnull IdUser target, @Nonnull Scope excludesFrom) {
		return new Mute(Preconditions.checkNotNull(source, "source"),
			Preconditions.checkNotNull(target, "target"),
			Preconditions.checkNotNull(excludesFrom, "excludesFrom"), null);
	}

	public static Mute maskItemExcludingBiFollowings(@Nonnull IdUser source, @Nonnull IdUser target) {
		return new Mute(Preconditions.checkNotNull(source, "source"),
			Preconditions.checkNotNull(target, "target"), Scope.BI_FOLLOWINGS, null);
	}

	public static Mute maskItemExcludingFollowings(@Nonnull IdUser source, @Nonnull IdUser target) {
		return new Mute(Preconditions.checkNotNull(source, "source"),
			Preconditions.checkNotNull(target, "target"), Scope.FOLLOWINGS, null);
	}

	public static Mute maskFor(@Nonnull IdUser source, @Nonnull IdUser target, @Nonnull Scope excludesFrom, @Nonnull MillisecondsTime time) {
		return new Mute(Preconditions.checkNotNull(source, "source"),
			Preconditions.checkNotNull(target, "target"),
			Preconditions.checkNotNull(excludesFrom, "excludesFrom"),
			Preconditions.checkNotNull(time, "time"));
	}

	public static Mute maskForExcludingFollowings(@Nonnull IdUser source, @Nonnull IdUser target, @Nonnull MillisecondsTime time) {
		return new Mute(Preconditions.checkNotNull(source, "source"),
			Preconditions.checkNotNull(target, "target"),
			Scope.FOLLOWINGS, Preconditions.checkNotNull(time, "time"));
	}

	public static Mute maskForExcludingBiFollowings(@Nonnull IdUser source, @Nonnull IdUser target, @Nonnull MillisecondsTime time) {
		return new Mute(Preconditions.checkNotNull(source, "source"),
			Preconditions.checkNotNull(target, "target"),
			Scope.BI_FOLLOWINGS,
			Preconditions.checkNotNull(time, "time"));
	}

	private final IdUser source;
	private final IdUser target;
	private final Mute.Scope from;
	private final MillisecondsTime time;

	/**
	 * Every factory funnels through here. Only time may be null, and all four fields are final.
	 */
	private Mute(@Nonnull IdUser source, @Nonnull IdUser target, @Nonnull Mute.Scope from, @Nullable MillisecondsTime time) {
		this.source = Preconditions.checkNotNull(source, "source");
		this.target = Preconditions.checkNotNull(target, "target");
		this.from = Preconditions.checkNotNull(from, "from");
		this.time = time;
	}

	@Nonnull
	public IdUser source() {
		return source;
	}

	@Nonnull
	public IdUser target() {
		return target;
	}

	@Nonnull
	public Mute.Scope scope() {
		return from;
	}

	@Nullable
	public MillisecondsTime time() {
		return time;
	}

	/**
	 * For example, maskItem(a, b, FOLLOWINGS) equals maskFor(a, b, PAGES, t), because scope is
	 * ignored and one side has no time.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Mute)) {
			return false;
		}

		Mute other = (Mute) obj;
		// Scope is ignored here, and time is compared only when both sides have one, so hashCode
		// uses only source and target.
		boolean rough = source.equals(other.source) && this.target.equals(other.target);

		if (time != null && other.time != null) {
			rough &= time.equals(other.time);
		}

		return rough;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(source(), target());
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("source", source).add("target", target).add("scope", scope()).add("time", time).toString();
	}

	/**
	 * Each constant returns a distinct byte from uniqueId, and getByUniqueId maps it back.
	 * children defaults to none and parent to the scope itself, so FOLLOWINGS and BI_FOLLOWINGS
	 * are the only linked pair.
	 */
	public static enum Scope implements Serializable {
		FOLLOWINGS {
			@Nonnull
			List<Scope> children() {
				return Arrays.asList(new Scope[] { BI_FOLLOWINGS });
			}

			@Override public byte uniqueId() {
				return 1;
			}
		},

		PAGES {
			@Override public byte uniqueId() {
				return 6;
			}
		},

		ACCOUNT_TIME_LINE {
			@Override public byte uniqueId() {
				return 7;
			}
		},

		BI_FOLLOWINGS {
			@Nonnull
			Scope parent() {
				return FOLLOWINGS;
			}

			// BI_FOLLOWINGS is the only scope with a bidirectional partner, so it is the one scope
			// whose isBiDirectional is true.
			@Override
			@Nullable
			public Mute.Scope biDirectional() {
				return Scope.BIDIRECTIONAL_BI_FOLLOWINGS;
			}

			@Override public byte uniqueId() {
				return 3;
			}
		},

		BIDIRECTIONAL_BI_FOLLOWINGS {
			@Override public byte uniqueId() {
				return 4;
			}
		};

		// runs after all constants exist, validating the parent/child graph and caching each scope's ancestors
		static {
			checkConnectivity();
			computeAccumulativeScopes();
		}

		@Nonnull
		List<Scope> children() {
			return Collections.emptyList();
		}

		@Nonnull
		Scope parent() {
			return this;
		}

		@Nullable
		public Scope biDirectional() {
			return null;
		}

		public boolean isBiDirectional() {
			return biDirectional() != null;
		}

		public abstract byte uniqueId();

		/**
		 * Scans values() in order. An id that no constant returns, such as 2 or 5, yields null.
		 */
		@Nullable
		public static Scope getByUniqueId(byte uniqueId) {
			for (Scope scope : values()) {
				if (scope.uniqueId() == uniqueId) {
					return scope;
				}
			}
			return null;
		}

		/**
		 * Set once per constant by computeAccumulativeScopes during class initialization.
		 * accumulativeScopes hands out this same list.
		 */
		private List<Scope> accumulatives;

		@Nonnull
		public final List<Scope> accumulativeScopes() {
			return accumulatives;
		}

		/**
		 * Requires every non-root scope to be listed among its parent's children, and every child
		 * to name its scope as parent. A mismatch throws IllegalStateException, which fails
		 * initialization of the enum class.
		 */
		private static void checkConnectivity() {
			for (Scope scope : values()) {
				if (scope.parent() != scope) {
					Preconditions.checkState(scope.parent().children().contains(scope),
						"%s must be one of its parent's children %s", scope, scope.parent().children());
				}
				if (!scope.children().isEmpty()) {
					for (Scope child : scope.children()) {
						Preconditions.checkState(child.parent() == scope,
							"%s must be one of %s's children %s", child, scope, scope.children());
					}
				}
			}
		}

		/**
		 * Walks parent links up to the self-parented root, then appends the bidirectional partner
		 * if there is one. BI_FOLLOWINGS yields [BI_FOLLOWINGS, FOLLOWINGS,
		 * BIDIRECTIONAL_BI_FOLLOWINGS], while FOLLOWINGS and PAGES yield only themselves.
		 */
		private static void computeAccumulativeScopes() {
			for (Scope scope : values()) {
				Scope root = scope;
				List<Scope> accumulativeScopes = new ArrayList<Scope>();
				while (root.parent() != root) {
					// A scope seen twice on the walk means the parent links loop. That case is
					// rejected instead of being walked forever.
					Preconditions.checkState(!accumulativeScopes.contains(root), "circular reference detected for %s", root);
					accumulativeScopes.add(root);
					root = root.parent();
				}
				accumulativeScopes.add(root);
				Scope biDirectional = scope.biDirectional();
				if (biDirectional != null) {
					accumulativeScopes.add(biDirectional);
				}
				scope.accumulatives = accumulativeScopes;
			}
		}
	}
}
