/*
 * Maps a web page URL to a page id, an object id and a page kind. The URL prefix first selects one
 * template class. That class's templates are then tried in list order, and the first match wins.
 * If none matches, null is returned and no other class is tried. Both maps are static, filled once
 * at class load, and keyed by the same class numbers.
 */
package cn.galvevio.api.wbobject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageUrlService {
	private static final Map<Integer, List<PageUrlTemplate>> templates = new LinkedHashMap<Integer, List<PageUrlTemplate>>();

	/**
	 * Insertion order matters: match() checks classes 1 to 6 in this order and stops at the first
	 * prefix the URL starts with.
	 */
	private static final Map<Integer, List<String>> templateClasses = new LinkedHashMap<Integer, List<String>>();
	static {
		templateClasses.put(1,
				Arrays.asList("http://weibo.cn", "http://weibo.com"));
		templateClasses.put(2, Arrays.asList("http://m.weibo.cn",
				"http://place.weibo.com", "http://place.weibo.cn"));
		templateClasses.put(3, Arrays.asList("http://music.sina.com.cn",
				"http://music.weibo.com"));
		templateClasses.put(4, Arrays.asList("http://tv.weibo.com"));
		templateClasses.put(5, Arrays.asList("http://vip.book.sina.com.cn",
				"http://book.weibo.com"));
		templateClasses.put(6, Arrays.asList("http://app.galvevio.cn",
				"http://app.sina.com.cn"));

		templates.put(
				1,
				Arrays.asList(
						new PageUrlTemplate(
								"^http://weibo\\.com/p/100606(\\d+)/app", "", "",
								PageUrlInfo.SHORTURL_PAGE),

						new PageUrlTemplate(
								"^http://weibo\\.com/p/101010([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"%s", "1032"),
						new PageUrlTemplate(
								"^http://weibo\\.com/p/230275([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"%s", "2014833001"),
						new PageUrlTemplate(
								"^http://weibo\\.com/p/230274([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"%s", "2014762001"),
						new PageUrlTemplate(
								"^http://weibo\\.com/p/230273([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"%s", "2014763001"),
						new PageUrlTemplate(
								"^http://weibo\\.com/p/230272([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"%s", "2014764001"),
						new PageUrlTemplate(
								"^http://weibo\\.com/p/230246([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"%s", "2014765001"),

						new PageUrlTemplate(
								"^http://weibo\\.com/p/(?:100505|100406|100306|103505|100205|100606|100206|100106)(\\d+)",
								"%s", "1022", PageUrlInfo.USER_PAGE),
						new PageUrlTemplate(
								"^http://weibo\\.com/p/100000([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"100000%s", "1022", PageUrlInfo.STATUS_PAGE),

						new PageUrlTemplate(
								"^http://weibo\\.cn/p(?:ages)?/([0-9]{6})([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"%s%s", "1022"),

						new PageUrlTemplate(
								"^http://weibo\\.com/p/([0-9]{6})([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"%s%s", "1022"),

						new PageUrlTemplate(
								"^http://weibo\\.com/([a-zA-Z0-9]+)/profile",
								"%s", "1022", PageUrlInfo.USER_PAGE),
						new PageUrlTemplate(
								"^http://weibo\\.com/(\\d+)/([a-zA-Z0-9]+)",
								"100000%s_%s", "1022", PageUrlInfo.STATUS_PAGE),
						new PageUrlTemplate(
								"^http://weibo\\.com/(?:u/)?([a-zA-Z0-9]+)",
								"%s", "1022", PageUrlInfo.USER_PAGE)));

		templates.put(
				2,
				Arrays.asList(
						new PageUrlTemplate(
								"^http://m\\.weibo\\.cn/interest/poi/info\\?poiid=([0-9A-Za-z+-]{20})",
								"100101%s", "1022"),

						new PageUrlTemplate(
								"^http://m\\.weibo\\.cn/single/action\\?id=([a-zA-Z0-9]+)",
								"100000_%s", "1022", PageUrlInfo.STATUS_PAGE),
						new PageUrlTemplate(
								"^http://m\\.weibo\\.cn/(\\d+)/([a-zA-Z0-9]+)",
								"100000%s_%s", "1022", PageUrlInfo.STATUS_PAGE),
						new PageUrlTemplate(
								"^http://m\\.weibo\\.cn/p(?:age)?/index\\?containerid=([0-9]{6})([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"%s%s", "1022"),
						new PageUrlTemplate(
								"^http://m\\.weibo\\.cn/p/([0-9]{6})([0-9A-Za-z\\.,_\\+\\-]{1,})",
								"%s%s", "1022"),
						new PageUrlTemplate(
								"^http://place\\.weibo\\.com/poi/([0-9A-Za-z]{20})",
								"100101%s", "1022"),
						new PageUrlTemplate(
								"^http://place\\.weibo\\.com/xy/([0-9,\\.\\+\\-]{1,}),([0-9,\\.\\+\\-]{1,})",
								"100101%s_%s", "1022"),
						new PageUrlTemplate(
								"^http://m\\.weibo\\.cn/poixy\\?lng=([0-9.-]{1,})&lat=([0-9.-]{1,})",
								"100101%s_%s", "1022"),
						new PageUrlTemplate(
								"^http://place\\.weibo\\.cn/middlecard\\?item_id=([0-9A-Z_]+)&from=lbs$",
								"101414%s", "1022"),
						new PageUrlTemplate(
								"^http://m\\.weibo\\.cn/(n)/([a-zA-Z0-9_\u4e00-\u9fa5]+)",
								"%s_%s", "1022", PageUrlInfo.USER_PAGE),
						new PageUrlTemplate(
								"^http://m\\.weibo\\.cn/(?:u|n|d)/([a-zA-Z0-9]+)",
								"%s", "1022", PageUrlInfo.USER_PAGE)));
		// Song pages on either host map to "10151501_" plus the numeric id; the trailing $ rejects
		// anything after ".html".
		templates.put(
				3,
				Arrays.asList(
						new PageUrlTemplate(
								"^http://music\\.sina\\.com\\.cn/yueku/i/(\\d+)\\.html$",
								"10151501_%s", "1022"),
						new PageUrlTemplate(
								"^http://music\\.weibo\\.com/t/i/(\\d+)\\.html$",
								"10151501_%s", "1022")));
		templates.put(
				4,
				Arrays.asList(new PageUrlTemplate(
						"^http://tv\\.weibo\\.com/tv/([0-9]+)", "101313%s",
						"1022")));
		templates.put(
				5,
				Arrays.asList(
						new PageUrlTemplate(
								"^http://vip\\.book\\.sina\\.com\\.cn/book/index_([a-xA-Z0-9]{1,})\\.html",
								"100202%s", "1022"),
						new PageUrlTemplate(
								"^http://vip\\.book\\.sina\\.com\\.cn/books/([a-xA-Z0-9]{1,})\\.html",
								"100202%s", "1022"),
						new PageUrlTemplate(
								"^http://book\\.weibo\\.com/book/([0-9]{1,})/([0-9]{1,})\\?union=([0-9]{1,})&union_uid=([0-9]{1,})",
								"100202vread%s", "1022"),
						new PageUrlTemplate(
								"^http://book\\.weibo\\.com/book/([0-9]{1,})\\?union=([0-9]{1,})&union_uid=([0-9]{1,})",
								"100202vread%s", "1022"),
						new PageUrlTemplate(
								"^http://book\\.weibo\\.com/book/(\\d+)/(\\d+)",
								"100202vread%s", "1022"),
						new PageUrlTemplate(
								"^http://book\\.weibo\\.com/book/(\\d+)",
								"100202vread%s", "1022")));
		// App detail ids get "100404" and catalogue ids get "100404s"; the group takes at most
		// eight digits and any text that follows is ignored.
		templates.put(
				6,
				Arrays.asList(
						new PageUrlTemplate(
								"^http://app\\.sina\\.cn/appdetail\\.php\\?appID=(\\d{1,8})",
								"100404%s", "1022"),
						new PageUrlTemplate(
								"^http://app\\.sina\\.com\\.cn/subject\\.php\\?catID=(\\d{1,8})",
								"100404s%s", "1022")));
	}

	/**
	 * url must be non-null; returns null when it starts with none of the listed prefixes.
	 */
	public static PageUrlInfo match(String url) {
		for (Map.Entry<Integer, List<String>> entry : templateClasses.entrySet()) {
			for (String prefix : entry.getValue()) {
				if (url.startsWith(prefix)) {
					return match(url, entry.getKey());
				}
			}
		}
		return null;
	}

	/**
	 * Only the selected class is searched, so a miss here ends the whole lookup with null.
	 */
	private static PageUrlInfo match(String url, int classes) {
		List<PageUrlTemplate> pageUrlTemplates = templates.get(classes);
		for (PageUrlTemplate pageUrlTemplate : pageUrlTemplates) {
			PageUrlInfo info = pageUrlTemplate.match(url);
			if (info != null) {
				return info;
			}
		}
		return null;
	}
}
