/*
 * Admits a user only if it is a Long found in a mutable set of ids. The set is copied from the
 * constructor's collection and can grow through addUserToRoster; JSON commands can add ids to it,
 * remove ids or replace it entirely. Every read and write after construction holds the set's own
 * monitor, so permit and toString always see a consistent set.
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@Strategy.Sharable
public class UidPermitByRosterStrategy extends StrategyInboundManipulationAdapter<JsonElement> implements UidPermitStrategy {

	private final Set<Long> roster;

	public UidPermitByRosterStrategy(Collection<Long> roster) {
		Iterator<Long> iterator = Preconditions.checkNotNull(roster, "roster must not be null").iterator();
		// Sets.newHashSet copies the elements, so later changes to the caller's collection do not
		// reach this strategy, and duplicate ids collapse into one entry.
		this.roster = Sets.newHashSet(iterator);
	}
	
	/**
	 * 向名册中增加一个用户
	 * @param user
	 */
	public void addUserToRoster(Long user) {
		Long thisUser = Preconditions.checkNotNull(user, "user must not be null");
		// Writes and reads both lock the set.
		synchronized (this.roster) {
			this.roster.add(thisUser);
		}
	}

	@Override
	public boolean permit(Object user) {
		synchronized (this.roster) {
			// The instanceof test refuses null and every non-Long value before the lookup runs.
			return ((user instanceof Long)) && this.roster.contains(user);
		}
	}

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
				// array is not a valid long.
				List<Long> ss = new ArrayList<Long>(ids.size());
				// All ids are parsed before the lock is taken, so a malformed element fails the
				// command with the roster unchanged, and no lock is held while parsing.
				for (JsonElement e : ids) {
					JsonPrimitive p = e.getAsJsonPrimitive();
					ss.add(p.getAsLong());
				}

				synchronized (this.roster) {
					this.roster.addAll(ss);
				}
				response.setResponse("added all the new ids=" + ss);
			} else if (action.equals("del")) {
				JsonArray ids = command.get("roster").getAsJsonArray();

				// throws an exception if one of the elements of this
				// array is not a valid long.
				List<Long> ss = new ArrayList<Long>(ids.size());
				for (JsonElement e : ids) {
					JsonPrimitive p = e.getAsJsonPrimitive();
					ss.add(p.getAsLong());
				}

				synchronized (this.roster) {
					// removeAll ignores ids that are not present.
					this.roster.removeAll(ss);
				}

				response.setResponse("deleted all the old ids=" + ss);
			} else if (action.equals("reset")) {
				JsonArray ids = command.get("roster").getAsJsonArray();

				// throws an exception if one of the elements of this
				// array is not a valid long.
				List<Long> ss = new ArrayList<Long>(ids.size());
				for (JsonElement e : ids) {
					JsonPrimitive p = e.getAsJsonPrimitive();
					ss.add(p.getAsLong());
				}

				// Because clearing and refilling happen under one lock, permit never sees the
				// empty roster between the two steps.
				synchronized (this.roster) {
					this.roster.clear();
					this.roster.addAll(ss);
				}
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
	public String toString() {
		synchronized (this.roster) {
			return Objects.toStringHelper(this).add("roster", this.roster).toString();
		}
	}
}
