/*
 * Builds a dictionary from a HighlightWordVector and scans text for dictionary words, taking the
 * longest match at each position. The constructor groups entries by word and records the longest
 * word length, which bounds the scan window. matchWords returns the distinct matched words in the
 * order they are first found.
 */
package com.weibo.api.data.status.component;

import cn.galvevio.api.data.protobuf.HighlightWordVector;
import cn.galvevio.api.data.protobuf.HighlightWordVector.HighlightWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 高亮词典的匹配器：wordMap为词 -> 该词的各条配置(同一个词可有多条，如不同广告)，
 * matchWords给出正文中出现的词典词，按在正文中第一次出现的位置排列，同一位置取最长的词，每个词只出现一次。
 */
public class Highlighter {

	/**
	 * Public field. The no-arg constructor sets it to an immutable empty map, so matchWords
	 * returns an empty list at once.
	 */
	public final Map<String, List<HighlightWord>> wordMap;

	/**
	 * Length in chars of the longest dictionary word; candidate substrings never exceed it.
	 */
	private final int maxWordLength;

	public Highlighter() {
		this.wordMap = Collections.emptyMap();
		this.maxWordLength = 0;
	}

	public Highlighter(HighlightWordVector highlightWordVector) {
		Map<String, List<HighlightWord>> map = new HashMap<String, List<HighlightWord>>();
		int maxLength = 0;
		if (highlightWordVector != null && highlightWordVector.highlightWordList != null) {
			for (HighlightWord highlightWord : highlightWordVector.highlightWordList) {
				String word = highlightWord.getWord();
				// Null or empty words are dropped, so they can never match.
				if (word == null || word.isEmpty()) {
					continue;
				}
				List<HighlightWord> list = map.get(word);
				if (list == null) {
					list = new ArrayList<HighlightWord>(1);
					map.put(word, list);
				}
				list.add(highlightWord);
				maxLength = Math.max(maxLength, word.length());
			}
		}
		this.wordMap = map;
		this.maxWordLength = maxLength;
	}

	public List<String> matchWords(String content) {
		if (content == null || content.isEmpty() || wordMap.isEmpty()) {
			return Collections.emptyList();
		}
		Set<String> words = new LinkedHashSet<String>();
		int length = content.length();
		for (int i = 0; i < length; i++) {
			// The longest window is tried first and then shrunk, so at each start the longest
			// dictionary word wins. For example, with words ab and abc, the text abcd matches abc.
			for (int end = Math.min(length, i + maxWordLength); end > i; end--) {
				String candidate = content.substring(i, end);
				if (wordMap.containsKey(candidate)) {
					words.add(candidate);
					// Together with the loop's i++, this resumes the scan just past the match, so
					// matches never overlap. For example, the dictionary {ab, bc} on abc finds
					// only ab.
					i = end - 1;
					break;
				}
			}
		}
		// The LinkedHashSet drops repeats while keeping first-found order.
		return new ArrayList<String>(words);
	}
}
