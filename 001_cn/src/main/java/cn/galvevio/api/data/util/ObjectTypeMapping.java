/*
 * Translates object-type names to integer codes and back through one bidirectional map filled once
 * when the class loads, and offers checks of a code against a few fixed constants. A name lookup
 * returns 256 when the name is not mapped, while a code lookup returns whatever the map holds for
 * that code. The public int and string constants repeat codes and names that also appear in the
 * map.
 */
package cn.galvevio.api.data.util;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

public final class ObjectTypeMapping {
	// 喜欢对象类型列表
	private static final String RANKLIST = "ranklist";

	public static final int STATUS_OBJECT_TYPE = 0;
	public static final int COMMENT_OBJECT_TYPE = 100;
	public static final int PICTURE_OBJECT_TYPE = 28;
	public static final int IMAGE_OBJECT_TYPE = 10;
	public static final int ARTICLE_OBJECT_TYPE = 4;
	public static final int AUDIO_OBJECT_TYPE = 5;
	public static final int BOOK_OBJECT_TYPE = 6;
	public static final int PLACE_OBJECT_TYPE = 12;
	public static final int MOVIE_OBJECT_TYPE = 25;
	public static final int RANKLIST_OBJECT_TYPE = 42;
	public static final String STATUS_TYPE = "status";
	public static final String COMMENT_TYPE = "comment";
	public static final String PICTURE_TYPE = "pic";
	/**
	 * Keys are names and values are Integer codes; a BidiMap keeps both sides unique, so putting a
	 * new name with a code already in use removes the earlier name for that code.
	 */
	private static final BidiMap ObjectTypeMapping;
	static {
		BidiMap map = new DualHashBidiMap();
		map.put("all", 255);
		map.put("combine", 254);
		map.put("webpage", 1);
		map.put("address", 2);
		map.put("app", 3);
		map.put("article", 4);
		map.put("audio", 5);
		map.put("book", 6);
		map.put("collection", 7);
		map.put("file", 8);
		map.put("game", 9);
		map.put("image", 10);
		map.put("person", 11);
		map.put("place", 12);
		map.put("product", 13);
		map.put("video", 14);
		map.put("topic", 15);
		map.put("event", 16);
		map.put("service", 17);
		map.put("tv", 18);
		map.put("broadcast", 19);
		map.put("car", 20);
		map.put("phone", 21);
		map.put("shop", 22);
		map.put("recuit", 23);
		map.put("recruit", 24);
		map.put("movie", 25);
		map.put("comic", 26);
		map.put("coupon", 27);
		map.put("pic", 28);
		map.put("group", 29);
		map.put("comment", 100);
		map.put("status", 0);
		map.put("cardlist", 30);
		map.put("campaign", 31);
		map.put("appItem", 32);
		map.put("appProduct", 33);
		map.put("foodRaider", 34);
		map.put("foodStuffPlace", 35);
		map.put("concert", 36);
		map.put("adFeedEvent", 37);
		map.put("tvShow", 38);
		map.put("vote", 39);
		map.put("bill", 40);
		map.put("stock", 41);
		map.put(RANKLIST, 42);
		map.put("live", 43);
		ObjectTypeMapping = map;
	}

	// 喜欢主对象类型列表
	private static final Set<Integer> objectTomeSet = new HashSet<Integer>();

	static {
		objectTomeSet.add(RANKLIST_OBJECT_TYPE);
	}

	public static final int UNKNOWN_TYPE = 256;
	public static final int All_TYPE = 255;
	public static final int COMBINE_TYPE = 254;

	/**
	 * For example "article" gives 4, and a name not in the map, such as "unknown", gives
	 * UNKNOWN_TYPE (256).
	 */
	public static int getObjectType(String objectType) {
		Integer type = (Integer) ObjectTypeMapping.get(objectType);
		return type == null ? UNKNOWN_TYPE : type.intValue();
	}

	/**
	 * The int is boxed to an Integer so it matches the stored values; 28 gives "pic", while an
	 * unmapped code such as 256 gives null.
	 */
	public static String getObjectType(int type) {
		String objectType = (String) ObjectTypeMapping.getKey(type);
		return objectType;
	}

	public static boolean isStatusType(int objectType) {
		return STATUS_OBJECT_TYPE == objectType;
	}

	/**
	 * Takes a long, so the int constant is widened and only 100 matches.
	 */
	public static boolean isCommentType(long objectType) {
		return COMMENT_OBJECT_TYPE == objectType;
	}

	/**
	 * True only for code 42, the ranklist type.
	 */
	public static boolean isLikeTomeObjectType(long objectNum) {
		return RANKLIST_OBJECT_TYPE == objectNum;
	}

	public static boolean isPictureType(int objectType) {
		return PICTURE_OBJECT_TYPE == objectType;
	}

	/**
	 * Prints 4, the code mapped to "article", to standard error.
	 */
	public static void main(String[] args) {
		System.err.println(getObjectType("article"));
	}

}
