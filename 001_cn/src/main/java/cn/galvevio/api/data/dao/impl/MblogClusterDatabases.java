/*
 * Holds the JdbcTemplate routing tables that MblogClusterDaoSupporter reads, filled through
 * setters from configuration. Setters taking string-keyed maps turn each key into one or more
 * integer shard hashes: setMblogContentJts and parseJts accept comma-separated single numbers and
 * inclusive ranges such as "0-3, 8", parseJtsSimple one number or one range. Index and timeline
 * setters also turn each inner map keyed 1 to 4 into a map keyed by DataLevel. Feature and repost
 * tables are stored as given, already keyed by integer.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@Deprecated
public class MblogClusterDatabases {
	/**
	 * Separates items in a routing key; JT_KEY_SUB_SEPERATOR splits an item into inclusive start
	 * and end hashes.
	 */
	private static String JT_KEY_SEPERATOR = ",";
	private static String JT_KEY_SUB_SEPERATOR = "-";

	private JdbcTemplate defaultJdbcTemplate;
	// content 是一次性加载的
	private Map<Integer, JdbcTemplate> mblogContentJts = new HashMap<Integer, JdbcTemplate>();
	// IDS
	private Map<Integer, JdbcTemplate> commonCmtJts = null;
	private Map<Integer, JdbcTemplate> featureJts = null;
	private Map<Integer, JdbcTemplate> repostJts = null;

	private Map<Integer, JdbcTemplate> attitudeContentJts = null;
	private Map<Integer, JdbcTemplate> attitudeTimelineJts = null;

	private Map<Integer, JdbcTemplate> idsMappingJts = null;
	
	
	/**
	 * Outer key is the shard hash, inner key the data level the supporter picks from id or date
	 * boundaries.
	 */
	private Map<Integer, Map<DataLevel, JdbcTemplate>> statusIdxJts = null;
	private Map<Integer, Map<DataLevel, JdbcTemplate>> statusTimelineJts = null;
	private Map<Integer, Map<DataLevel, JdbcTemplate>> cmtIdxJts = null;
	private Map<Integer, Map<DataLevel, JdbcTemplate>> cmtTimelineJts = null;
	private Map<Integer, Map<DataLevel, JdbcTemplate>> dmIdxJts = null;
	private Map<Integer, Map<DataLevel, JdbcTemplate>> dmTimelineJts = null;

	public JdbcTemplate getDefaultJdbcTemplate() {
		return defaultJdbcTemplate;
	}
	
	/**
	 * Throws for an unknown hash, whereas the supporter's own copy of this table returns null
	 * through HashMap.get.
	 */
	public JdbcTemplate getContentJt(int hash) {
		JdbcTemplate jt = mblogContentJts.get(hash);
		if(jt != null) return jt;
		throw new IllegalArgumentException("Bad hash in ClusterDatabases.getContentJt, hash" + hash);
	}

	/**
	 * Returns the internal map itself; the supporter copies its entries once during init.
	 */
	public Map<Integer, JdbcTemplate> getMblogContentJts() {
		return mblogContentJts;
	}

	public void setDefaultJdbcTemplate(JdbcTemplate defaultJdbcTemplate) {
		this.defaultJdbcTemplate = defaultJdbcTemplate;
	}

	// contentJts
	public void setMblogContentJts(Map<String, JdbcTemplate> contentJts) {
		// Adds to the existing map rather than replacing it. E.g. key "0-2, 5" maps hashes 0, 1, 2
		// and 5 to the entry's template; empty items such as one after a trailing comma are
		// skipped. When keys overlap, the entry iterated last wins, so the given map's iteration
		// order decides.
		for (Map.Entry<String, JdbcTemplate> entry : contentJts.entrySet()) {
			String hashIds = entry.getKey();
			String[] idsArr = hashIds.split(JT_KEY_SEPERATOR);
			for (String id : idsArr) {
				id = id.trim();
				if (id.length() == 0)
					continue;
				if (id.indexOf(JT_KEY_SUB_SEPERATOR) < 0)
					mblogContentJts.put(Integer.parseInt(id), entry.getValue());
				else {
					int startId = Integer.parseInt(id.substring(0,
							id.indexOf(JT_KEY_SUB_SEPERATOR)));
					// A start above the end gives an empty loop, and a malformed number throws
					// NumberFormatException out of the setter, unlike in parseJts.
					int endId = Integer.parseInt(id.substring(id
							.indexOf(JT_KEY_SUB_SEPERATOR) + 1));

					for (int i = startId; i <= endId; i++)
						mblogContentJts.put(i, entry.getValue());
				}
			}
		}
	}
	
	// attribute jts
	/**
	 * hash -> db sepc
	 * @return
	 */
	public Map<Integer, JdbcTemplate> getIdsMappingJts() {
		return idsMappingJts;
	}

	public void setIdsMappingJts(
			Map<String, JdbcTemplate> idsMappingJts) {
		
		this.idsMappingJts = parseJtsSimple(idsMappingJts);
	}

	public Map<Integer, JdbcTemplate> getFeatureJts() {
		return featureJts;
	}

	public void setFeatureJts(Map<Integer, JdbcTemplate> featureJts) {
		this.featureJts = featureJts;
	}

	public Map<Integer, JdbcTemplate> getCommonCmtJts() {
		return commonCmtJts;
	}

	public void setCommonCmtJts(
			Map<String, JdbcTemplate> commonCmtJts) {
		this.commonCmtJts = parseJtsSimple(commonCmtJts);
	}

	public Map<Integer, JdbcTemplate> getRepostJts() {
		return repostJts;
	}

	public void setRepostJts(Map<Integer, JdbcTemplate> repostJts) {
		this.repostJts = repostJts;
	}

	// idxJts & TimelineJts
	public Map<Integer, Map<DataLevel, JdbcTemplate>> getCmtIdxJts() {
		return cmtIdxJts;
	}

	public void setCmtIdxJts(
			Map<String, Map<Integer, JdbcTemplate>> cmtIdxJts) {
		this.cmtIdxJts = parseJts(cmtIdxJts);
	}

	public Map<Integer, Map<DataLevel, JdbcTemplate>> getCmtTimelineJts() {
		return cmtTimelineJts;
	}

	public void setCmtTimelineJts(
			Map<String, Map<Integer, JdbcTemplate>> cmtTimelineJts) {
		this.cmtTimelineJts = parseJts(cmtTimelineJts);
	}

	public Map<Integer, Map<DataLevel, JdbcTemplate>> getStatusIdxJts() {
		return statusIdxJts;
	}

	public void setStatusIdxJts(
			Map<String, Map<Integer, JdbcTemplate>> statusIdxJts) {
		this.statusIdxJts = parseJts(statusIdxJts);
	}

	public Map<Integer, Map<DataLevel, JdbcTemplate>> getStatusTimelineJts() {
		return statusTimelineJts;
	}

	public void setStatusTimelineJts(
			Map<String, Map<Integer, JdbcTemplate>> statusTimelineJts) {
		this.statusTimelineJts = parseJts(statusTimelineJts);
	}

	public Map<Integer, Map<DataLevel, JdbcTemplate>> getDmIdxJts() {
		return dmIdxJts;
	}

	public void setDmIdxJts(
			Map<String, Map<Integer, JdbcTemplate>> dmIdxJts) {
		this.dmIdxJts = parseJts(dmIdxJts);
	}

	public Map<Integer, Map<DataLevel, JdbcTemplate>> getDmTimelineJts() {
		return dmTimelineJts;
	}

	public void setDmTimelineJts(
			Map<String, Map<Integer, JdbcTemplate>> dmTimelineJts) {
		this.dmTimelineJts = parseJts(dmTimelineJts);
	}

	public Map<Integer, JdbcTemplate> getAttitudeContentJts() {
		return attitudeContentJts;
	}

	public void setAttitudeContentJts(Map<String, JdbcTemplate> attitudeContentJts) {
		this.attitudeContentJts = parseJtsSimple(attitudeContentJts);
	}

	public Map<Integer, JdbcTemplate> getAttitudeTimelineJts() {
		return attitudeTimelineJts;
	}

	public void setAttitudeTimelineJts(Map<String, JdbcTemplate> attitudeTimelineJts) {
		this.attitudeTimelineJts = parseJtsSimple(attitudeTimelineJts);
	}

	// private method
	private Map<Integer, Map<DataLevel, JdbcTemplate>> parseJts(
			Map<String, Map<Integer, JdbcTemplate>> jtsConfig) {
		try {
			Map<Integer, Map<DataLevel, JdbcTemplate>> jts = new HashMap<Integer, Map<DataLevel, JdbcTemplate>>();
			// 每一个key应该取出一个 hash的值
			for (Map.Entry<String, Map<Integer, JdbcTemplate>> entry : jtsConfig
					.entrySet()) {
				String hashIds = entry.getKey();
				String[] idsArr = hashIds.split(JT_KEY_SEPERATOR);
				for (String id : idsArr) {
					id = id.trim();
					if (id.length() == 0)
						continue;
					
					// Each hash gets its own TreeMap from toDataLevelMap, though all hashes of one
					// key share the same templates.
					if (id.indexOf(JT_KEY_SUB_SEPERATOR) < 0)
						jts.put(Integer.parseInt(id), toDataLevelMap(entry.getValue()));
					else {
						int startId = Integer.parseInt(id.substring(0,
								id.indexOf(JT_KEY_SUB_SEPERATOR)));
						int endId = Integer.parseInt(id.substring(id
								.indexOf(JT_KEY_SUB_SEPERATOR) + 1));
						for (int i = startId; i <= endId; i++)
							jts.put(i, toDataLevelMap(entry.getValue()));
					}
				}
			}
			return jts;
		} catch (NumberFormatException e) {
			ApiLogger.error("Error: when when parse applicationContext.xml for db config in MblogClusterDatabases:" + jtsConfig);
			// A bad number in any key logs the whole config and ends the JVM with status 0;
			// System.exit does not return normally, and the return after it exists only because
			// the method must return a value.
			System.exit(0);
			return null;
		}
	}
	
	public static Map<Integer, JdbcTemplate> parseJtsSimple(
			Map<String, JdbcTemplate> jtsConfig){
		 Map<Integer, JdbcTemplate> jts = new HashMap<Integer, JdbcTemplate>();
		 // 每一个key应该取出一个 hash的值
		 for (Map.Entry<String, JdbcTemplate> entry : jtsConfig
				 .entrySet()) {
			 String hashIds = entry.getKey();
			 // Unlike the list parser, the key is neither split on commas nor trimmed, so "0-7"
			 // gives hashes 0 to 7, "3" gives 3, and "1,2" or " 3" throws NumberFormatException to
			 // the caller.
			 if(hashIds.contains(JT_KEY_SUB_SEPERATOR)){
				 int startId = Integer.parseInt(hashIds.substring(0, hashIds.indexOf(JT_KEY_SUB_SEPERATOR)));
				 int endId = Integer.parseInt(hashIds.substring(hashIds.indexOf(JT_KEY_SUB_SEPERATOR) + 1));
				 for (int i = startId; i <= endId; i++)
					 jts.put(i, entry.getValue());
			 } else{
				 jts.put(Integer.parseInt(hashIds), entry.getValue());
			 }
		 }
		 
		 return jts;
	}

	private TreeMap<DataLevel, JdbcTemplate> toDataLevelMap(
			Map<Integer, JdbcTemplate> jts) {
		TreeMap<DataLevel, JdbcTemplate> orderedJts = new TreeMap<DataLevel, JdbcTemplate>();
		// The int value is autoboxed to match the inner config's keys 1 to 4; a missing key stores
		// null for that level. The TreeMap orders levels by declaration, hot first.
		orderedJts.put(DataLevel.hot, jts.get(DataLevel.hot.value));
		orderedJts.put(DataLevel.warm, jts.get(DataLevel.warm.value));
		orderedJts.put(DataLevel.cold, jts.get(DataLevel.cold.value));
		orderedJts.put(DataLevel.freezing, jts.get(DataLevel.freezing.value));
		return orderedJts;
	}

	// Enum
	public enum DataLevel {
		/**
		 * Numbers 1 to 4 are the keys the index and timeline configuration uses for each level.
		 */
		hot(1), warm(2), cold(3), freezing(4);

		DataLevel(int v) {
			value = v;
		}

		public int value() {
			return value;
		}

		/**
		 * Instance method, so it is called on a constant; any number outside 1 to 4, e.g. 7,
		 * returns hot.
		 */
		public DataLevel valueOf(int v) {

			switch (v) {
			case 1:
				return DataLevel.hot;
			case 2:
				return DataLevel.warm;
			case 3:
				return DataLevel.cold;
			case 4:
				return DataLevel.freezing;
			default:
				return DataLevel.hot;
			}
		}

		private int value;
	};
}
