package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.TextUtils;
import cn.galvevio.api.data.model.CardInfo;
import cn.galvevio.api.data.service.CardService;
import cn.galvevio.api.data.service.CardServiceContext;
import cn.galvevio.api.wbobject.PageUrlInfo;
import cn.galvevio.api.wbobject.PageUrlService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 链接转卡片：按 PageUrlService 的页面模板把链接解析为页面 id 与对象 id。
 * 没有模板认得的链接不出卡片。
 */
public class CardServiceImpl implements CardService {

	/**
	 * Same as getCardInfoByText with a null context: each entry of urls is scanned as text for
	 * links.
	 */
	@Override
	@Deprecated
	public Map<String, Map<String, CardInfo>> aggregate(List<String> urls) {
		return getCardInfoByText(urls, null);
	}

	/**
	 * 每段文本一项（无卡片的文本不出现），值为文本中各链接的卡片，按链接排。
	 */
	@Override
	public Map<String, Map<String, CardInfo>> getCardInfoByText(List<String> texts, CardServiceContext context) {
		Map<String, Map<String, CardInfo>> result = new LinkedHashMap<String, Map<String, CardInfo>>();
		if (texts == null) {
			return result;
		}
		for (String text : texts) {
			Map<String, CardInfo> cards = getCards(TextUtils.collectUrl(text, false));
			if (!cards.isEmpty()) {
				// Equal texts share one key, so the later one replaces the earlier.
				result.put(text, cards);
			}
		}
		return result;
	}

	/**
	 * appkeys, others and context do not change the result; only urls decide the cards.
	 */
	@Override
	public Map<String, CardInfo> getCardInfo(List<String> urls, List<String> appkeys, List<String> others,
			CardServiceContext context) {
		return getCards(urls);
	}

	/**
	 * uid and context do not change the result.
	 */
	@Override
	public Map<String, CardInfo> getCardInfo(List<String> urls, long uid, CardServiceContext context) {
		return getCards(urls);
	}

	/**
	 * Null entries and repeated urls are skipped, so each url maps to one card, in first-seen
	 * order.
	 */
	private Map<String, CardInfo> getCards(List<String> urls) {
		Map<String, CardInfo> cards = new LinkedHashMap<String, CardInfo>();
		if (urls == null) {
			return cards;
		}
		for (String url : urls) {
			if (url == null || cards.containsKey(url)) {
				continue;
			}
			PageUrlInfo page = PageUrlService.match(url);
			if (page != null) {
				CardInfo card = new CardInfo();
				card.urlOriginal = url;
				card.pageId = page.pageId;
				card.objectId = page.objectId;
				cards.put(url, card);
			}
		}
		return cards;
	}
}
