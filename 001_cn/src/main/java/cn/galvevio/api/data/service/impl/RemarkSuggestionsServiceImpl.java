/*
 * Suggests a remark name for each of a user's target users by polling what the target's mutual
 * friends call them, and reads and writes per-user suggestion strings in a memcache store. The web
 * and queue entry points both submit one AsyncGetRemarkSuggestion task to replacementForEngine.
 * That task fans out bi-following lookups for the user and each target onto
 * replacementPartForEngine and keeps the targets that share at least three mutual friends with the
 * user. For each kept target it calls resolveMostAccurateAliasForUserByIterationgBiFriends, which
 * fetches every mutual friend's remark about that target in parallel and picks the most frequent
 * one. Both pools are static, so every instance of this class shares them.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.service.RemarkSuggestionsService;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.RemarkSuggestionUtil;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.weibo.api.commons.memcache.CacheAble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import reactor.tuple.Tuple;
import reactor.tuple.Tuple3;

public class RemarkSuggestionsServiceImpl implements RemarkSuggestionsService {

	private CacheAble<byte[]> remarkSuggestionsMC;
	private FriendService friendService;
	/**
	 * Outer pool for whole suggestion requests, with 10 core threads, up to 64 threads and a
	 * 500-slot queue. ThreadPoolExecutor adds threads beyond 10 only once the queue is full. With
	 * 64 threads busy and the queue full, a submit throws RejectedExecutionException under the
	 * default policy.
	 */
	private static ThreadPoolExecutor replacementForEngine = new ThreadPoolExecutor(10, 64, 30l, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(500));
	/**
	 * Inner pool for the per-user bi-following lookups and per-friend remark lookups, with an
	 * 800-slot queue. These lookups run on a separate pool, so an outer task blocked on their
	 * futures never holds a thread that the lookups need.
	 */
	private static ThreadPoolExecutor replacementPartForEngine = new ThreadPoolExecutor(10, 64, 30l, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(800));

	static {
		// Registers both pools with StatLog by name, once, when the class loads.
		StatLog.registerExecutor("replacementForEngine", replacementForEngine);
		StatLog.registerExecutor("replacementForPartEngine", replacementPartForEngine);
	}

	/**
	 * @return the remarkSuggestionsMC
	 */
	public CacheAble<byte[]> getRemarkSuggestionsMC() {
		return remarkSuggestionsMC;
	}

	/**
	 * @param remarkSuggestionsMC
	 *            the remarkSuggestionsMC to set
	 */
	public void setRemarkSuggestionsMC(CacheAble<byte[]> remarkSuggestionsMC) {
		this.remarkSuggestionsMC = remarkSuggestionsMC;
	}

	/**
	 * @return the friendService
	 */
	public FriendService getFriendService() {
		return friendService;
	}

	/**
	 * @param friendService
	 *            the friendService to set
	 */
	public void setFriendService(FriendService friendService) {
		this.friendService = friendService;
	}

	@Override
	public Map<String, String> getUserRemarkSuggestionFromMC(long user, long[] uids) {
		if (null == uids || 0 == uids.length) {
			return Collections.emptyMap();
		}
		// Each uid gets the ".rms" suffix, the same suffix setUserRemarkSuggestionToMc appends, so
		// these two methods read and write the same entries.
		String[] keys = RemarkSuggestionUtil.getCacheMultiKey(uids, ".rms");
		Map<String, byte[]> remarkSuggestionsBytes = this.remarkSuggestionsMC.getMulti(keys);
		Map<String, String> result = new HashMap<String, String>();
		if (remarkSuggestionsBytes != null && remarkSuggestionsBytes.size() > 0) {
			for (Entry<String, byte[]> entry : remarkSuggestionsBytes.entrySet()) {
				if (entry.getValue() != null) {
					// Bytes are decoded with the platform default charset, which matches the
					// getBytes() call in the setter.
					result.put(entry.getKey(), new String(entry.getValue()));
				} else {
					// A key that comes back with a null value is kept as a null entry rather than
					// dropped.
					result.put(entry.getKey(), null);
				}
			}
		}
		return result;
	}

	@Override
	public boolean setUserRemarkSuggestionToMc(String user, String remarkSuggestion) {
		// A null remarkSuggestion throws NullPointerException on getBytes().
		return this.remarkSuggestionsMC.set(user + ".rms", remarkSuggestion.getBytes());
	}

	@Override
	public List<Pair<Long, String>> getUserRemarkSuggestionsWeb(long user, long[] fuids, int duplicateCount) {
		Preconditions.checkNotNull(fuids, "users must not be null");
		Preconditions.checkArgument(duplicateCount > 0, "duplicate count must be > 0");

		// This pre-sized empty list is what gets returned when the task is rejected, interrupted
		// or fails.
		List<Pair<Long, String>> remarkSuggestion = new ArrayList<Pair<Long, String>>(fuids.length);
		AsyncGetRemarkSuggestion taskGetRemarkSuggestion = new AsyncGetRemarkSuggestion(user, fuids, duplicateCount);

		Future<List<Pair<Long, String>>> futureRemarks = null;
		try {
			futureRemarks = replacementForEngine.submit(taskGetRemarkSuggestion);
			// The caller waits at most 300 ms for the whole task, including all of its inner
			// lookups.
			remarkSuggestion = futureRemarks.get(300l, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			ApiLogger.warn(String.format("Current thread[%s] has been interrupted due to cause[%s]", Thread
					.currentThread().getName(), e.getMessage()), e);
		} catch (InterruptedException e) {
			ApiLogger.warn(String.format("Current thread[%s] has been interrupted due to cause[%s]", Thread
					.currentThread().getName(), e.getMessage()), e);
		} catch (ExecutionException e) {
			ApiLogger.error(String.format("Current thread[%s] has caught exception due to cause[%s]", Thread
					.currentThread().getName(), e.getMessage()), e);
		} catch (TimeoutException e) {
			// Cancelling with true interrupts the worker if it is still running. Unlike the other
			// failures, a timeout returns null instead of the empty list.
			futureRemarks.cancel(true);
			return null;
		}
		return remarkSuggestion;
	}

	@Override
	public List<Pair<Long, String>> getUserRemarkSuggestionsMcq(long user, long[] fuids, int duplicateCount) {
		Preconditions.checkNotNull(fuids, "users must not be null");
		Preconditions.checkArgument(duplicateCount > 0, "duplicate count must be > 0");

		List<Pair<Long, String>> remarkSuggestion = new ArrayList<Pair<Long, String>>(fuids.length);
		AsyncGetRemarkSuggestion taskGetRemarkSuggestion = new AsyncGetRemarkSuggestion(user, fuids, duplicateCount);

		Future<List<Pair<Long, String>>> futureRemarks = null;
		try {
			futureRemarks = replacementForEngine.submit(taskGetRemarkSuggestion);
			// This get has no time limit, so the calling thread waits as long as the task runs,
			// and there is no timeout path.
			remarkSuggestion = futureRemarks.get();
		} catch (RejectedExecutionException e) {
			ApiLogger.warn(String.format("Current thread[%s] has been interrupted due to cause[%s]", Thread
					.currentThread().getName(), e.getMessage()), e);
		} catch (InterruptedException e) {
			ApiLogger.warn(String.format("Current thread[%s] has been interrupted due to cause[%s]", Thread
					.currentThread().getName(), e.getMessage()), e);
		} catch (ExecutionException e) {
			ApiLogger.error(String.format("Current thread[%s] has caught exception due to cause[%s]", Thread
					.currentThread().getName(), e.getMessage()), e);
		}
		return remarkSuggestion;
	}

	/**
	 * Task that turns (user, fuids) into (fuid, suggested remark) pairs, one pair per fuid that
	 * passes the mutual-friend filter, in fuid order.
	 */
	private final class AsyncGetRemarkSuggestion implements Callable<List<Pair<Long, String>>> {
		private long user;
		private long[] fuids;
		private int duplicateCount;

		public AsyncGetRemarkSuggestion(long user, long[] fuids, int duplicateCount) {
			this.user = user;
			this.fuids = fuids;
			this.duplicateCount = duplicateCount;
		}

		@Override
		public List<Pair<Long, String>> call() throws Exception {
			List<Pair<Long, String>> remarkSuggestionsResults = Lists.newArrayListWithCapacity(this.fuids.length);
			List<Tuple3<Long, Long, Set<Long>>> bFriIntersection = new ArrayList<Tuple3<Long, Long, Set<Long>>>(
					this.fuids.length);

			// The user's own lookup goes in first, so futureResults index 0 is the user and index
			// i+1 belongs to fuids[i].
			AsyncGetBiFollowings taskForOne = new AsyncGetBiFollowings(this.user);
			List<Future<Set<Long>>> futureResults = new ArrayList<Future<Set<Long>>>(this.fuids.length + 1);
			futureResults.add(replacementPartForEngine.submit(taskForOne));
			for (long uid : this.fuids) {
				AsyncGetBiFollowings taskForfuids = new AsyncGetBiFollowings(uid);
				futureResults.add(replacementPartForEngine.submit(taskForfuids));
			}

			// a failed lookup keeps an empty set so indexes stay aligned with fuids
			List<Set<Long>> bothFriResults = new ArrayList<Set<Long>>(this.fuids.length + 1);
			for (int i = 0; i < futureResults.size(); i++) {
				try {
					// Each wait is capped at 20 ms, and the waits run one after another. A future
					// that times out is cancelled and recorded as an empty set. Example: with 3
					// fuids there are four futures; if the second fuid's lookup times out, the
					// list becomes [userSet, set1, {}, set3].
					Set<Long> biFollowings = futureResults.get(i).get(20l, TimeUnit.MILLISECONDS);
					bothFriResults.add(biFollowings);
				} catch (InterruptedException e) {
					ApiLogger.warn(String.format("Current thread[%s] has been interrupted due to cause[%s]", Thread
							.currentThread().getName(), e.getMessage()), e);
					bothFriResults.add(Collections.<Long> emptySet());
				} catch (ExecutionException e) {
					ApiLogger.error(String.format("Current thread[%s] has caught exception due to cause[%s]", Thread
							.currentThread().getName(), e.getMessage()), e);
					bothFriResults.add(Collections.<Long> emptySet());
				} catch (TimeoutException e) {
					futureResults.get(i).cancel(true);
					bothFriResults.add(Collections.<Long> emptySet());
				}
			}

			// nothing to compare the user's bi-followings with
			if (bothFriResults.size() <= 1) {
				return Collections.emptyList();
			}

			// obtain the intersections of user and all fuids
			for (int i = 1; i < bothFriResults.size(); i++) {
				if (bothFriResults.get(i).isEmpty() || bothFriResults.get(i) == null) {
					continue;
				}
				// Sets.intersection returns a view backed by both sets, not a copy. Every set here
				// is unmodifiable or empty, so the view does not change later.
				Set<Long> interction = Sets.intersection(bothFriResults.get(0), bothFriResults.get(i));
				if (interction.isEmpty() || interction == null) {
					continue;
				}
				// fuids[i - 1] maps the result index back to its target, because index 0 holds the
				// user.
				bFriIntersection.add(Tuple.of(this.user, fuids[i - 1], interction));
			}

			if (bFriIntersection.isEmpty()) {
				Collections.emptyList();
				return Collections.emptyList();
			}

			// bi-friends number less than 3 in the intersections, remove
			List<Long> residuals = Lists.newArrayList();
			for (Tuple3<Long, Long, Set<Long>> tuple3 : bFriIntersection) {
				// Example: intersections of sizes 2, 3 and 5 keep only the last two targets.
				if (tuple3.getT3().size() >= 3) {
					residuals.add(tuple3.getT2());
				}
			}
			if (residuals.isEmpty()) {
				Collections.emptyList();
				return Collections.emptyList();
			}

			// Targets are resolved one at a time on this worker thread, and each one submits its
			// own inner remark lookups.
			Map<Long, String> suggestions = resolveMostAccurateAliasesForUsersByIterationEachBiFriends(residuals,
					duplicateCount);
			for (Long target : residuals) {
				String suggestion = suggestions.get(target);
				// A target whose alias could not be resolved still appears in the output, with an
				// empty string instead of null.
				remarkSuggestionsResults.add(Pair.of(target, suggestion != null ? suggestion : ""));
			}
			return remarkSuggestionsResults;
		}

	}

	/**
	 * Reads the remark that source has set on target. The resolver passes the mutual friend as
	 * source and the suggested-for user as target.
	 */
	private final class AsyncGetAlias implements Callable<String> {
		private final Long source;
		private final Long target;

		private AsyncGetAlias(Long source, Long target) {
			this.source = Preconditions.checkNotNull(source, "source must not be null");
			this.target = Preconditions.checkNotNull(target, "target must not be null");
		}

		@Override
		public String call() throws Exception {
			return friendService.getRemark(this.source, this.target);
		}
	}

	/**
	 * Turns the user's bi-following id array into an unmodifiable set for intersection. A null
	 * result or a null array gives an empty set.
	 */
	private final class AsyncGetBiFollowings implements Callable<Set<Long>> {
		private final Long user;

		private AsyncGetBiFollowings(Long user) {
			this.user = Preconditions.checkNotNull(user);
		}

		@Override
		public Set<Long> call() throws Exception {
			UserAttentions bis = friendService.getBothFriends(this.user);
			if (bis != null && bis.getAttentions() != null) {
				Set<Long> rtn = Sets.newHashSetWithExpectedSize(bis.getAttentions().length);
				for (long bi : bis.getAttentions()) {
					rtn.add(bi);
				}
				return Collections.unmodifiableSet(rtn);
			}
			return Collections.emptySet();
		}
	}

	/**
	 * resolving the most accurate aliases for the given users, one user at a
	 * time.
	 * 
	 * @param users
	 *            users
	 * @param duplicateCount
	 *            the likely count of duplicates, must be > 0
	 * @return the most accurate aliases for the given users respectively, a map
	 *         with capacity = user list size
	 */
	private Map<Long, String> resolveMostAccurateAliasesForUsersByIterationEachBiFriends(List<Long> users,
			int duplicateCount) {
		Preconditions.checkNotNull(users, "users must not be null");
		for (Long user : users) {
			Preconditions.checkNotNull(user, "user must not be null");
		}
		Preconditions.checkArgument(duplicateCount > 0, "duplicate count must be > 0");

		// results is filled in users order, so index i pairs with users.get(i) in the loop below.
		List<String> results = Lists.newArrayListWithCapacity(users.size());
		for (Long user : users) {
			results.add(resolveMostAccurateAliasForUserByIterationgBiFriends(user, duplicateCount));
		}
		// Reached only when users is empty. The one caller here checks that residuals is non-empty
		// first.
		if (results.isEmpty()) {
			return Collections.emptyMap();
		}

		Map<Long, String> aliases = Maps.newHashMapWithExpectedSize(results.size());
		for (int i = 0; i < results.size(); i++) {
			// Null aliases are stored as null values. A user listed twice ends up as one key
			// holding the later result.
			aliases.put(users.get(i), results.get(i));
		}
		return Collections.unmodifiableMap(aliases);
	}

	/**
	 * @param user
	 *            the user
	 * @param duplicateCount
	 *            the likely count of duplicates, must be > 0
	 * @return the most accurate alias for the user, will return null if cannot
	 *         resolve the result
	 */
	public String resolveMostAccurateAliasForUserByIterationgBiFriends(long user, int duplicateCount) {
		Preconditions.checkArgument(duplicateCount > 0, "duplicate count must > 0");

		// 获取所有相互关注好友
		long[] biFriends = this.friendService.getBothFriendUids(Preconditions.checkNotNull(user,
				"user must not be null"));
		if (biFriends == null || biFriends.length == 0) {
			return null;
		}

		// 依次获取相互关注好友对自己的备注
		@SuppressWarnings("rawtypes")
		List<Future<String>> tasks = Lists.newArrayListWithCapacity(biFriends.length);
		for (long biFriend : biFriends) {
			// Every remark lookup is submitted before any result is read. A rejected submission
			// throws RejectedExecutionException out of this method, because the submit is outside
			// any try.
			tasks.add(replacementPartForEngine.submit(new AsyncGetAlias(biFriend, user)));
		}

		List<String> remarks = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		Iterator<Future<String>> it = tasks.iterator();
		while (it.hasNext()) {
			Future<String> task = it.next();
			try {
				// Each future is given 20 ms in turn. Timed-out, interrupted or failed lookups add
				// nothing to remarks, so remarks can be shorter than biFriends. A null remark is
				// added here and then skipped while counting.
				remarks.add(task.get(20l, TimeUnit.MILLISECONDS));
			} catch (InterruptedException e) {
				ApiLogger.warn(String.format("Current thread[%s] has been interrupted due to cause[%s]", Thread
						.currentThread().getName(), e.getMessage()), e);
			} catch (ExecutionException e) {
				ApiLogger.error(String.format("Current thread[%s] has caught exception due to cause[%s]", Thread
						.currentThread().getName(), e.getMessage()), e);
			} catch (TimeoutException e) {
				task.cancel(true);
			}
		}

		if (remarks.isEmpty()) {
			return null;
		}

		// count repeat remarks
		Map<String, Integer> counters = new HashMap<String, Integer>(remarks.size());
		for (String remark : remarks) {
			if (remark == null) {
				continue;
			}
			// Counting uses the trimmed text, so "Bob" and " Bob " add to the same counter.
			Integer counter = counters.get(remark.trim());
			if (counter != null) {
				counters.put(remark.trim(), ++counter);
			} else {
				counters.put(remark.trim(), 1);
			}
		}

		// 找到次数最多的备注
		int max = 0;
		String remark = null;
		for (Entry<String, Integer> entry : counters.entrySet()) {
			// An entry wins only if its count is at least duplicateCount and strictly above the
			// best so far, so on a tie the entry HashMap iterates first wins. Example: counts
			// {A:3, B:2} give A when duplicateCount is 2, and give null when it is 4.
			if (entry.getValue() >= duplicateCount && entry.getValue() > max) {
				max = entry.getValue();
				remark = entry.getKey();
			}
		}

		return remark;
	}

}
