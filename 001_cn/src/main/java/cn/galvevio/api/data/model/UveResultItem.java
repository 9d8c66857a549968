package cn.galvevio.api.data.model;

import cn.galvevio.api.data.protobuf.HighlightWordVector.HighlightWord;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Highlight result of a list of statuses: the words to highlight by status id, the details of
 * each word, and the words whose exposure counts have to grow. A new item is empty.
 */
public class UveResultItem {

	/**
	 * Defaults are immutable empty maps: readers need no null check, but entries can only be added
	 * after a setter puts in a mutable map.
	 */
	private Map<Long, List<String>> highlightMap = Collections.emptyMap();

	private Map<String, HighlightWord> highlightResultMap = Collections.emptyMap();

	private Map<Long, List<String>> highlightWordsToIncrease = Collections.emptyMap();

	public void setHighlightMap(Map<Long, List<String>> highlightMap) {
		// The map is kept as given; a null is stored as null.
		this.highlightMap = highlightMap;
	}

	public Map<String, HighlightWord> getHighlightResultMap() {
		return highlightResultMap;
	}

	public void setHighlightResultMap(Map<String, HighlightWord> highlightResultMap) {
		this.highlightResultMap = highlightResultMap;
	}

	public Map<Long, List<String>> getHighlightWordsToIncrease() {
		return highlightWordsToIncrease;
	}

	public void setHighlightWordsToIncrease(Map<Long, List<String>> highlightWordsToIncrease) {
		this.highlightWordsToIncrease = highlightWordsToIncrease;
	}
}
