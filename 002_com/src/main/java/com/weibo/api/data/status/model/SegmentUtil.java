/*
 * Splits an ascending list of ids into segments whose bounds come from a list of split-point ids,
 * flattens merged segments back into one list, and finds an id's position counted from the end of
 * a list.
 */
package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SegmentUtil {

	// 根据分割点id，组装id segment
	public static List<IdSegment> getRawSegments(List<Long> recordIds, List<IdObj> rawIds) {

		if (rawIds == null || rawIds.size() == 0) {
			ApiLogger.warn("getRawSegments(), raw ids is null or empty!");
			return null;
		}

		// Copies the split points so the caller's list is not changed when bounds are added at
		// either end.
		List<Long> records = new ArrayList<Long>(recordIds);

		if (records.size() == 0 || rawIds.get(0).id <= records.get(0)) {
			ApiLogger.warn("getRawSegments, missing records, add 0L in front of records list!");
			records.add(0, rawIds.get(0).id - 1);
		}
		if (rawIds.get(rawIds.size() - 1).id > records.get(records.size() - 1)) {
			records.add(rawIds.get(rawIds.size() - 1).id);
		}

		int pCurr = 0, pStart = 0, sCurr = 0;
		List<IdSegment> segments = new ArrayList<IdSegment>();

		// Each segment takes the ids in (records[s], records[s+1]]. For example, with records
		// [10,20] and ids 12,15,25, the code first appends 25 to the records, then builds the
		// segments 11..20 holding [12,15] and 21..25 holding [25].
		while (pCurr < rawIds.size()) {
			if ((rawIds.get(pCurr).id > records.get(sCurr) && rawIds.get(pCurr).id <= records.get(sCurr + 1))) {
				++pCurr;
			} else {
				if (pCurr > pStart) {
					// 生成一段新的segment
					List<IdObj> ids = rawIds.subList(pStart, pCurr);
					segments.add(new IdSegment(ids, records.get(sCurr) + 1, records.get(sCurr + 1)));
					pStart = pCurr;
				}
				++sCurr;
			}
		}

		if (pCurr > pStart) {
			// 生成一段新的segment
			List<IdObj> ids = rawIds.subList(pStart, pCurr);
			segments.add(new IdSegment(ids, records.get(sCurr) + 1, records.get(sCurr + 1)));
		}

		// Reversal puts the segment with the highest bounds first.
		Collections.reverse(segments);

		return segments;
	}

	// 给merge好的segment排序，然后展开
	public static List<IdObj> concatSegments(List<IdSegment> segments) {
		List<IdObj> result = new ArrayList<IdObj>();
		// Sorts the caller's list in place, using the order IdSegment defines.
		Collections.sort(segments);
		for (IdSegment segment : segments) {
			result.addAll(segment.ids);
		}

		return result;
	}

	public static int findIndex(List<IdObj> ids, long id) {
		for (int i = 0; i < ids.size(); ++i) {
			if (ids.get(i).id == id) {
				// Counts from the end of the list, so a match at index 1 of 5 returns 3.
				return ids.size() - 1 - i;
			}
		}
		return -1;
	}
}
