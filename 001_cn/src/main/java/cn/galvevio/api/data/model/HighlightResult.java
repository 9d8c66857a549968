package cn.galvevio.api.data.model;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.protobuf.HighlightWordVector.HighlightWord;

import java.util.List;
import java.util.Map;

/**
 * The highlight words found in one status, by word; the map is the caller's own and filtering
 * removes words from it in place.
 */
public class HighlightResult {

	private final Status status;

	private final Map<String, HighlightWord> highlightWords;

	private HighlightResult(Status status, Map<String, HighlightWord> highlightWords) {
		this.status = status;
		// The map is kept, not copied, so removing words here changes the caller's map as well.
		this.highlightWords = highlightWords;
	}

	/**
	 * @param content the texts of the status that were matched (body or topics)
	 */
	public static HighlightResult create(Status status, List<String> content, Map<String, HighlightWord> highlightWords) {
		// content is not kept; the result holds only the status and the word map.
		return new HighlightResult(status, highlightWords);
	}

	public Status getStatus() {
		return status;
	}

	public Map<String, HighlightWord> getHighlightWords() {
		return highlightWords;
	}
}
