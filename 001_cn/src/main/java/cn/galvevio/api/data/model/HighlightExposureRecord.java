package cn.galvevio.api.data.model;

import java.util.HashMap;
import java.util.Map;

/**
 * How often background highlight words were shown to one user: in total for the day and per ad
 * id. modified tells whether a count changed since the record was loaded, i.e. whether it has to
 * be written back.
 */
public class HighlightExposureRecord {

	private int countPerDay;

	private final Map<String, Integer> exposureCountByAdid = new HashMap<String, Integer>();

	private boolean modified;

	public HighlightExposureRecord() {
	}

	/**
	 * A record as it was stored: the day total and the count per ad id.
	 */
	public HighlightExposureRecord(int countPerDay, Map<String, Integer> exposureCountByAdid) {
		this.countPerDay = countPerDay;
		// Copies the entries, so later changes to the given map do not touch this record; a null
		// map throws. A loaded record starts unmodified.
		this.exposureCountByAdid.putAll(exposureCountByAdid);
	}

	/**
	 * The live map: changing it through this getter does not set modified.
	 */
	public Map<String, Integer> getExposureCountByAdid() {
		return exposureCountByAdid;
	}

	public int getCountPerDay() {
		return countPerDay;
	}

	public int getExposureCountByADID(String adid) {
		Integer count = exposureCountByAdid.get(adid);
		return count == null ? 0 : count;
	}

	/**
	 * Counts one more exposure of a word without a per-ad limit: only the day total grows.
	 */
	public void increaseCountPerDayOnly() {
		countPerDay++;
		modified = true;
	}

	/**
	 * Counts one more exposure of the ad's word, for the ad and for the day total.
	 */
	public void increaseExposure(String adid) {
		// A missing ad id counts as 0, so its first exposure stores 1.
		exposureCountByAdid.put(adid, getExposureCountByADID(adid) + 1);
		countPerDay++;
		modified = true;
	}

	public boolean isModified() {
		return modified;
	}
}
