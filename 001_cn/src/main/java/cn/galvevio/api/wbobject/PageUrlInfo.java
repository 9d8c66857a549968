/*
 * Immutable result of matching a page URL: the page id, the object id built from it, and one of
 * four page kinds.
 */
package cn.galvevio.api.wbobject;

public class PageUrlInfo {
	public static final int OBJECT_PAGE = 1;
	public static final int STATUS_PAGE = 2;
	public static final int USER_PAGE = 3;
	public static final int SHORTURL_PAGE = 4;

	public final String pageId;
	public final String objectId;
	public final int type;

	/**
	 * Rejects any type outside 1 to 4.
	 */
	public PageUrlInfo(String pageId, String objectId, int type) {
		if (type != OBJECT_PAGE && type != STATUS_PAGE
				&& type != USER_PAGE && type != SHORTURL_PAGE) {
			throw new IllegalArgumentException(
					"page type must be [1,2,3,4] but " + type);
		}
		this.pageId = pageId;
		this.objectId = objectId;
		this.type = type;
	}
}
