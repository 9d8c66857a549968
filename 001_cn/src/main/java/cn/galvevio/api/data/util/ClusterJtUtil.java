/*
 * Expands a config map whose keys list database indexes into a map from each single index to its
 * JdbcTemplate.
 */
package cn.galvevio.api.data.util;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ClusterJtUtil {
	private static String JT_KEY_SEPERATOR = ",";
	private static String JT_KEY_SUB_SEPERATOR = "-";

	/**
	 * When two keys cover the same index, the entry iterated later overwrites the earlier
	 * template.
	 */
	public static Map<Integer, JdbcTemplate> parseJts(Map<String, JdbcTemplate> jtsConfig) {
		Map<Integer, JdbcTemplate> jts = new HashMap<Integer, JdbcTemplate>();
		for (Map.Entry<String, JdbcTemplate> entry : jtsConfig.entrySet()) {
			List<Integer> dbIdxs = parseDbIdx(entry.getKey());
			JdbcTemplate jt = entry.getValue();
			for (Integer dbIdx : dbIdxs) { 
				jts.put(dbIdx, jt);
			}
		}
		return jts; 
	}
	
	/**
	 * Example: "0-2, 5" splits on commas and trims, giving 0, 1, 2, 5. Blank pieces are skipped, a
	 * range whose start is above its end adds nothing, and non-numeric text throws
	 * NumberFormatException.
	 */
	private static List<Integer> parseDbIdx(String jtIdxStr) {
		List<Integer> dbIdxs = new LinkedList<Integer>();
		String[] idsArr = jtIdxStr.split(JT_KEY_SEPERATOR);
		for (String id : idsArr) {
			id = id.trim();
			if(id.length() <= 0) {
				continue;
			}
			if (id.indexOf(JT_KEY_SUB_SEPERATOR) < 0) {
				dbIdxs.add(Integer.parseInt(id));
			} else {
				int startId = Integer.parseInt(id.substring(0, id.indexOf(JT_KEY_SUB_SEPERATOR)));
				int endId = Integer.parseInt(id.substring(id.indexOf(JT_KEY_SUB_SEPERATOR) + 1));
				for (int idx = startId; idx <= endId; idx++) {
					dbIdxs.add(idx);
				}
			}
		}
		return dbIdxs;
		
	}
}
