/*
 * Helpers for tag lookups between names and integer ids, plus a StopWatch for timing and a
 * compare-and-set retry loop over MemCacheStorage. Tag lookups skip unknown names or ids rather
 * than failing, and empty or null inputs give empty results. For CAS, cas calls a CasRunnable
 * until run reports success or the retry count is spent. BaseCasRunnable supplies a run that reads
 * the cached value, transforms it through process and writes it back with its CAS token.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MtagUtil {

	/**
	 * Inverts name-to-id into id-to-name and keeps the source map's iteration order; if two names
	 * share an id, the later one wins.
	 */
	public static Map<Integer, String> getTagsMap(
			Map<String, Integer> tagNameMap) {
		Map<Integer, String> ret = new LinkedHashMap<Integer, String>(
				tagNameMap.size());
		for (Map.Entry<String, Integer> e : tagNameMap.entrySet()) {
			ret.put(e.getValue(), e.getKey());
		}
		return ret;
	}

	/**
	 * Names missing from tagNameMap are left out, so the result may be smaller than tagNames.
	 */
	public static Map<Integer, String> getTags(Map<String, Integer> tagNameMap,
			List<String> tagNames) {
		Map<Integer, String> ret = new HashMap<Integer, String>();
		for (String name : tagNames) {
			Integer id = tagNameMap.get(name);
			if (id != null) {
				ret.put(id, name);
			}
		}
		return ret;
	}

	public static List<Long> getIds(Map<Integer, String> tags) {
		if (tags == null || tags.isEmpty())
			return Collections.emptyList();
		List<Long> ret = new ArrayList<Long>(tags.size());
		for (int id : tags.keySet()) {
			ret.add((long)id);
		}
		return ret;
	}
	
	public static List<Integer> conversTagIds(List<Long> tagIds) {
		if (tagIds == null || tagIds.isEmpty())
			return Collections.emptyList();
		List<Integer> ret = new ArrayList<Integer>(tagIds.size());
		for (long id : tagIds) {
			// The cast keeps only the low 32 bits, so ids are expected to fit in an int.
			ret.add((int)id);
		}
		return ret;
	}

	public static String[] getTagNamesArray(Map<Integer, String> tags,
			List<Long> tagIds) {
		if (tags == null || tags.isEmpty() || tagIds == null
			|| tagIds.isEmpty())
			return new String[0];
		// The result follows the order of tagIds, and ids with no name are dropped.
		List<String> tmp = getTagNames0(tags, conversTagIds(tagIds));
		String[] ret = new String[tmp.size()];
		tmp.toArray(ret);
		return ret;
	}

	public static List<String> getTagNames(Map<Integer, String> tags,
			List<Long> tagIds) {
		if (tags == null || tags.isEmpty() || tagIds == null
			|| tagIds.isEmpty())
			return Collections.emptyList();
		return getTagNames0(tags, conversTagIds(tagIds));
	}

	private static List<String> getTagNames0(Map<Integer, String> tags,
		List<Integer> tagIds) {
		List<String> ret = new ArrayList<String>(tagIds.size());
		for (int id : tagIds) {
			String name = tags.get(id);
			if (name != null) {
				ret.add(name);
			}
		}
		return ret;
	}

	public static class StopWatch {
		private String name;
		private List<Long> timerList = new ArrayList<Long>(8);

		public StopWatch(String name) {
			super();
			this.name = name;
		}
		
		/**
		 * Example: stops at 0, 100 and 200 ms give "test TIME 100/100/200", each lap followed by
		 * the total; with fewer than two stops, only the name and " TIME " appear.
		 */
		public String getTimerLog() {
			StringBuilder sb = new StringBuilder(name + " TIME ");
			if (timerList != null && timerList.size() >= 2) {
				if (timerList.size() > 1) {
					for (int i = 0; i < timerList.size() - 1; ++i) {
						long l0 = timerList.get(i), l1 = timerList.get(i + 1);
						sb.append(l1 - l0);
						sb.append('/');
					}
					int totalTime = (int) (timerList.get(timerList.size() - 1) - timerList
							.get(0));
					sb.append(totalTime);
				}
			}
			return sb.toString();
		}
		
		/**
		 * Each call appends one timestamp, and the first call marks the start.
		 */
		public void stop() {
			timerList.add(System.currentTimeMillis());
		}
		
		private void logDebug() {
			if (ApiLogger.isDebugEnabled())
				ApiLogger.debug(getTimerLog());
		}

		/**
		 * Logs at info only when the span from the first stop to the last exceeds threshold ms;
		 * with fewer than two stops, the span is 0.
		 */
		public void log(int threshold) {
			int totalTime = 0;
			if (timerList.size() > 1) {
				totalTime = (int) (timerList.get(timerList.size() - 1) - timerList.get(0));
			}
			if (totalTime > threshold) {
				ApiLogger.info(getTimerLog());
			}
		}
	}
	
    public static interface CasRunnable<T> {
        public boolean run();
        public T getValue();
    }

    /**
     * Returns true on the first successful run; a retryCount of zero or less returns false without
     * calling run.
     */
    public static <T> boolean cas(int retryCount, CasRunnable<T> runnable) {
        for (int i = 0; i < retryCount; ++i) {
            boolean ret = runnable.run();
            if (ret) {
                return true;
            }
        }
        return false;
    }

    public static abstract class BaseCasRunnable<T> implements CasRunnable<T> {

        private MemCacheStorage<T> mc;
        private String key;
        private CasValue<T> value;
        private Date timeout;
        private T retValue;

        public BaseCasRunnable(MemCacheStorage<T> mc,
                String key, CasValue<T> value, Date timeout) {
            super();
            this.mc = mc;
            this.key = key;
            this.value = value;
            this.timeout = timeout;
        }

        public BaseCasRunnable(MemCacheStorage<T> mc,
                String key, Date timeout) {
            super();
            this.mc = mc;
            this.key = key;
            this.timeout = timeout;
        }

        @Override
        public boolean run() {
            // A value passed to the constructor is used on the first attempt; later attempts fetch
            // again after a failed setCas has cleared it.
            if (value == null) {
                value = mc.getCas(key);
            }
            // A missing key counts as success with nothing written, which leaves getValue
            // returning null.
            if (value == null)
                return true;
            T current = value.getValue();
            retValue = process(current);
            value.setValue(retValue);
            boolean suc = mc.setCas(key, value, timeout);
            if (!suc) {
                // Dropping the stale CAS token makes the next run read a fresh one.
                value = null;
            }
            return suc;
        }

        @Override
        public T getValue() {
            return retValue;
        }

        /**
         * 根据原有值生成新的值
         * 
         * @param data
         * @return
         */
        protected abstract T process(T data);

    }

	public static void main(String[] args) throws InterruptedException {
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(1, "tag1");
		map.put(2, "tag2");
		
		StopWatch sw = new StopWatch("test");
		sw.stop();
		Thread.sleep(100L);
		sw.stop();
		Thread.sleep(100L);
		sw.stop();
		// About 200 ms pass between the first and last stop, which exceeds 100, so the timer line
		// is logged.
		sw.log(100);
		// Id 3 has no name, so this prints [tag1, tag2].
		System.out.println(getTagNames(map,Arrays.asList(1L,2L,3L)));
	}

}
