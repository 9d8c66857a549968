/*
 * Base for reject strategies that refuse a user when it matches an element of a roster set of type
 * E. Subclasses supply convertJsonPrimitive to turn JSON values into E, and may override matches
 * to map a user to an E first. JSON commands add, delete or replace elements, and show and help
 * report the state and the expected format. After construction, every access to the roster runs
 * under the instance monitor.
 */
package com.weibo.graph.strategy;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class UidRejectGeneralStrategy<E> extends StrategyInboundManipulationAdapter<JsonElement> implements UidRejectStrategy {

	/**
	 * Writes go through synchronized methods on this instance, and matches reads under the same lock.
	 */
	protected final Set<E> roster;

	public UidRejectGeneralStrategy(@Nonnull Collection<E> collection) {
		super(JsonElement.class);
		// The caller's collection is copied into a new HashSet, so its later changes do not affect
		// this roster.
		this.roster = Sets.newHashSet(Preconditions.checkNotNull(collection, "collection"));
	}

	/**
	 * The lookup uses equals on the raw user object, so the user must already be an E to match,
	 * for example a Long for a Long roster.
	 */
	protected boolean matches(@Nullable Object user) {
		synchronized (this) {
			return this.roster.contains(user);
		}
	}

	@Override
	public boolean reject(Object user) {
		return matches(user);
	}

	/**
	 * Null elements are skipped, so this method never stores a null.
	 */
	private synchronized void addToRoster(E element) {
		if (null != element) {
			this.roster.add(element);
		}
	}

	private synchronized void removeFromRoster(E element) {
		this.roster.remove(element);
	}

	/**
	 * Because clearing and refilling happen in one synchronized method, matches sees the old
	 * roster or the new one, never an empty one in between.
	 */
	private synchronized void replaceRoster(List<E> elements) {
		this.roster.clear();
		for (E element : elements) {
			if (null != element) {
				this.roster.add(element);
			}
		}
	}

	/**
	 * 对于类型E，有自己如何从json解析的实现逻辑
	 * @param jsonPrimitive
	 * @return
	 */
	protected abstract E convertJsonPrimitive(@Nonnull JsonPrimitive jsonPrimitive);

	/**
	 * manipulation数据格式如下：<br>
	 * <br>
	 * {"act":"add/del/reset/show/help", "roster":[id1, id2, ...]}
	 */
	@Override
	public void onManipulationReceived(SocketAddress manipulator, Object manipulation, ManipulationResponse response)
			throws Exception {
		if (acceptManipulation(manipulation)) {
			JsonObject command = ((JsonElement) manipulation).getAsJsonObject();
			String action = command.get("act").getAsString();
			if (action.equals("add")) {
				JsonArray ids = command.get("roster").getAsJsonArray();

				// throws an exception if one of the elements of this
				// array is not a json primitive.
				List<E> ss = new ArrayList<E>(ids.size());
				for (JsonElement e : ids) {
					JsonPrimitive p = e.getAsJsonPrimitive();
					// All elements are converted before the roster is touched, so a bad element
					// fails the whole command and leaves the roster unchanged.
					ss.add(convertJsonPrimitive(p));
				}

				// Each element takes the lock separately, so a concurrent reject may see only part
				// of an add batch, whereas reset replaces the roster in one step.
				for (E e : ss) {
					if (null != e) {
						addToRoster(e);
					}
				}
				response.setResponse("added all the new elements=" + ss);
			} else if (action.equals("del")) {
				JsonArray ids = command.get("roster").getAsJsonArray();

				// throws an exception if one of the elements of this
				// array is not a json primitive.
				List<E> ss = new ArrayList<E>(ids.size());
				for (JsonElement e : ids) {
					JsonPrimitive p = e.getAsJsonPrimitive();
					ss.add(convertJsonPrimitive(p));
				}

				for (E e : ss) {
					if (null != e) {
						removeFromRoster(e);
					}
				}

				response.setResponse("deleted all the old elements=" + ss);
			} else if (action.equals("reset")) {
				JsonArray ids = command.get("roster").getAsJsonArray();

				// throws an exception if one of the elements of this
				// array is not a json primitive.
				List<E> ss = new ArrayList<E>(ids.size());
				for (JsonElement e : ids) {
					JsonPrimitive p = e.getAsJsonPrimitive();
					ss.add(convertJsonPrimitive(p));
				}

				replaceRoster(ss);
				response.setResponse("reset the roster to " + ss);
			} else if (action.equals("show")) {
				response.setResponse(toString());
			} else if (action.equals("help")) {
				response.setResponse(helpInfo());
			}
		}
	}

	@Override
	public String helpInfo() {
		StringBuilder stringBuilder = new StringBuilder(64);
		stringBuilder.append("class=").append(this.getClass().getName()).append(',').append(' ');
		stringBuilder.append("manipulation=")
				.append("{\"act\":\"add/del/reset/show/help\", \"roster\":[id1, id2, ...]}");
		return stringBuilder.toString();
	}

	@Override
	public synchronized String toString() {
		return Objects.toStringHelper(this).add("roster", this.roster).toString();
	}
}
