/*
 * Enumerates graph relation genres, each bound to a positive int code that valueOf(int) turns back
 * into a constant. The static block checks at class load that no two constants share a code, and
 * throws IllegalStateException if they do. The public *_VALUE constants hold the same codes as
 * compile-time values so that valueOf can use them as switch labels.
 */
package com.weibo.graph.stream.events.local;

import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;

import com.weibo.graph.stream.events.Genre;
import com.weibo.graph.util.GenericUtil;
import com.weibo.graph.util.Objects;

import java.util.HashMap;
import java.util.Map;

public enum GraphGenreEnum implements Genre {
	FOLLOWING(100){
		
	},
	FOLLOWER(405){
		
	},
	MASK(101){
		
	},
	PRIVATE(102){
		
	},
	INTIMATE(104){
		
	},
	BLOCK(120){
		
	},
	ALIAS(130){
		
	},
	CIRCLE(110){
		
	},
	CIRCLE_MEMBER(111){
		
	},
	CIRCLE_PRIORITY(112){
		
	},
	CIRCLE_REVERSE(414){
		
	},
	LIST(440){
		
	},
	SIMIQUN(450){
		
	};
	
	/**
	 * valueOf(int) switches on these constants, so each must equal the number passed to its enum
	 * constant above; if the two disagree, lookup by code returns a different genre or null.
	 */
	public static final int FOLLOWING_VALUE = 100;
	public static final int FOLLOWER_VALUE = 405;
	public static final int MASK_VALUE = 101;
	public static final int PRIVATE_VALUE = 102;
	public static final int INTIMATE_VALUE = 104;

	public static final int CIRCLE_VALUE = 110;
	public static final int CIRCLE_MEMBER_VALUE = 111;
	public static final int CIRCLE_PRIORITY_VALUE = 112;
	public static final int CIRCLE_REVERSE_VALUE = 414;
	public static final int LIST_VALUE = 440;
	public static final int BLOCK_VALUE = 120;
	public static final int ALIAS_VALUE = 130;
	public static final int SIMIQUN_VALUE = 450;

	private final int value;
	
	/**
	 * Declared before the static block, so it is already initialized when a duplicate code has to
	 * be logged.
	 */
	private static final InternalLogger log = InternalLoggerFactory.getInstance("error");
	
	static {
		// Temporary map from each code to the first constant seen with it; a second constant also
		// given 100, for example, would find FOLLOWING here, and the exception would make class
		// initialization fail.
		Map<Integer, GraphGenreEnum> cache = new HashMap<Integer, GraphGenreEnum>(values().length);
		for (GraphGenreEnum genre: values()) {
			GraphGenreEnum valueResolved = cache.get(genre.value);
			if (valueResolved == null) {
				cache.put(genre.value, genre);
			}
			else if (valueResolved != genre) {
				String string = new StringBuilder(64)
					.append("conlicted graph genre at value ").append(genre.value)
					.append(" with genre ").append(genre).toString();
				log.error(string);
				throw new IllegalStateException(string);
			}
		}
		
		// The map serves only the duplicate check and is dropped afterwards.
		cache.clear();
		cache = null;
	}
	
	/**
	 * Rejects codes that are zero or negative through GenericUtil.checkArgument.
	 */
	private GraphGenreEnum(int value) {
		GenericUtil.checkArgument(value > 0, "value must > 0");
		this.value = value;
	}
	
	public static GraphGenreEnum valueOf(int value) {
		switch (value) {
		case FOLLOWING_VALUE:
			return FOLLOWING;
		case MASK_VALUE:
			return MASK;
		case PRIVATE_VALUE:
			return PRIVATE;
		case INTIMATE_VALUE:
			return INTIMATE;
		case CIRCLE_VALUE:
			return CIRCLE;
		case CIRCLE_MEMBER_VALUE:
			return CIRCLE_MEMBER;
		case CIRCLE_PRIORITY_VALUE:
			return CIRCLE_PRIORITY;
		case FOLLOWER_VALUE:
			return FOLLOWER;
		case CIRCLE_REVERSE_VALUE:
			return CIRCLE_REVERSE;
		case LIST_VALUE:
			return LIST;
		case BLOCK_VALUE:
			return BLOCK;
		case ALIAS_VALUE:
			return ALIAS;
		case SIMIQUN_VALUE:
			return SIMIQUN;
		// Unknown codes such as 103 yield null, not an exception.
		default:
			return null;
		}
	}
	
	@Override
	public int value() {
		return value;
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("genre", super.toString())
				.add("value", value()).toString();
	}

}
