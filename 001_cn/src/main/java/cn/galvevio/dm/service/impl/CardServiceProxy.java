/*
 * Fetches card information for direct-message texts from a CardService, either straight through an
 * RPC or through a local Guava cache keyed by the whole list of texts. init() must run after the
 * setters: it builds the size- and time-bounded cache from cacheSize and expireSeconds and parses
 * the uid whitelist, and getCard's cached path needs that cache. The remaining public methods let
 * callers pick which texts to send and whether the senders allow the cached path.
 */
package cn.galvevio.dm.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.CardInfo;
import cn.galvevio.api.data.service.CardService;
import cn.galvevio.api.data.service.CardServiceContext;
import cn.galvevio.api.util.ExposureType;
import cn.galvevio.dm.constant.ProxyAppKey;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.util.CommonUtil;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class CardServiceProxy {

	private String cacheUidWhiteList;
	/**
	 * Parsed from cacheUidWhiteList by init(); stays null when that string is blank, which
	 * isCardParseNeedFromCache treats as an empty whitelist.
	 */
	private List<Long> cacheUidWhite;
	private int cacheSize;
	private int expireSeconds;
	// 本地缓存
	private Cache<List<String>, Map<String, Map<String, CardInfo>>> cache;
	private CardService cardService;

	public void init() {
		// At most cacheSize entries, each a whole list of texts, and each expires expireSeconds
		// after it is written.
		cache = CacheBuilder.newBuilder().maximumSize(cacheSize).expireAfterWrite(expireSeconds, TimeUnit.SECONDS)
				.build();
		ApiLogger.info("[cardcache:info:cacheinit]:card cache finish init!cacheSize:" + cacheSize + ",expireSeconds:"
				+ expireSeconds);

		// 初始化白名单用户
		if (!StringUtils.isBlank(cacheUidWhiteList)) {
			String[] cacheWhiteUid = cacheUidWhiteList.split(",");
			if (cacheWhiteUid != null) {
				cacheUidWhite = new ArrayList<Long>();
				for (String uid : cacheWhiteUid) {
					long uidLong = CommonUtil.parseLong(uid);
					if (uidLong != 0L) {
						cacheUidWhite.add(uidLong);
					}
				}
				ApiLogger.info("[cardcache:info:cacheinit]:cache uid_white_list finish init!white_list:"
						+ StringUtils.join(cacheUidWhite, ","));
			}
		}
	}

	/**
	 * With isFetchFromCache false, each call goes to the RPC with the caller's appkey. With it
	 * true, the result comes from the cache, and on a miss the loader calls the RPC with the
	 * WIRELESS appkey instead of appkey. Returns null if the cached lookup throws
	 * ExecutionException.
	 */
	public Map<String, Map<String, CardInfo>> getCard(final long uid, final String appkey,
			final List<String> shorturlList, boolean isFetchFromCache) {
		Map<String, Map<String, CardInfo>> resultCardInfos = null;
		if (!isFetchFromCache) {
			resultCardInfos = getCardInfoFromCardRPC(uid, appkey, shorturlList, false);

		} else {
			ApiLogger.info("[cardcache:info:getcard]:shorturl is:" + StringUtils.join(shorturlList, ","));
			try {

				resultCardInfos = cache.get(shorturlList, new Callable<Map<String, Map<String, CardInfo>>>() {

					@Override
					public Map<String, Map<String, CardInfo>> call() throws Exception {
						ApiLogger.info("[cardcache:info:getcard:misscache]:shorturl is:"
								+ StringUtils.join(shorturlList, ","));
						return getCardInfoFromCardRPC(uid, ProxyAppKey.WIRELESS.getType(), shorturlList, false);
					}
				});

				// An empty result is removed from the cache right after loading, so the next
				// identical request retries the RPC instead of reusing the empty map for
				// expireSeconds.
				if (MapUtils.isEmpty(resultCardInfos)) {
					ApiLogger.warn("[cardcache:info:getcard:invalidcache]:shorturl is:"
							+ StringUtils.join(shorturlList, ","));
					cache.invalidate(shorturlList);
				}

			} catch (ExecutionException e) {
				ApiLogger.error("[cardcache:error:getcard]:card cache get Card failed!", e);
			}
		}
		return resultCardInfos;
	}

	/**
	 * Returns an empty map when the RPC throws, because cardInfos keeps its initial value; it
	 * returns null only if getCardInfoByText itself returns null.
	 */
	private Map<String, Map<String, CardInfo>> getCardInfoFromCardRPC(long uid, String appkey,
			List<String> shortUrls, boolean htmlEscape) {
		Map<String, Map<String, CardInfo>> cardInfos = new HashMap<String, Map<String, CardInfo>>();
		CardServiceContext context = new CardServiceContext(uid, appkey, ExposureType.CARDS_OBJECT_DM, htmlEscape);

		try {
			long t1 = System.currentTimeMillis();
			cardInfos = cardService.getCardInfoByText(shortUrls, context);
			long t2 = System.currentTimeMillis();
			if (MapUtils.isEmpty(cardInfos)) {
				String before_cardService = StringUtils.join(shortUrls, ",");
				ApiLogger.error("[cardparse:error:rpc]:details:" + before_cardService + " ,cost=" + ((t2 - t1) + ""));
			}

		} catch (Exception e) {
			ApiLogger.error("[cardparse:error:rpc]:cardService RPC error!", e);
		}

		return cardInfos;

	}

	public List<String> extractDMText(List<DirectMessage> dms) {
		List<String> dmContents = new LinkedList<String>();
		for (DirectMessage dm : dms) {
			if (StringUtils.isNotBlank(dm.text) && isNeedTransferToCard(dm.text)) {
				dmContents.add(dm.text);
			}
		}
		return dmContents;
	}

	/**
	 * Returns true only when every message that would become a card was sent by a whitelisted uid,
	 * and stops at the first sender that is not. An empty list, or one with no convertible text,
	 * returns true.
	 */
	public boolean isCardParseNeedFromCache(List<DirectMessage> dms) {
		boolean isInWhileList = true;
		for (DirectMessage dm : dms) {
			if (StringUtils.isNotBlank(dm.text) && isNeedTransferToCard(dm.text)) {
				// 提取用户id
				long senUid = dm.getSendId();
				if (cacheUidWhite == null || !cacheUidWhite.contains(senUid)) {
					isInWhileList = false;
					break;
				}
			}
		}
		return isInWhileList;
	}
	
	  public  boolean isNeedTransferToCard(String dm_content)
	    {
	        boolean isNeedTransferToCard = false;
	        if ((dm_content.trim().toLowerCase().startsWith("http://") || dm_content.trim().toLowerCase()
	                .startsWith("https://"))
	                && !dm_content.trim().toLowerCase().contains(" "))
	            isNeedTransferToCard = true;
	        return isNeedTransferToCard;
	    }

	public void setCacheUidWhiteList(String cacheUidWhiteList) {
		this.cacheUidWhiteList = cacheUidWhiteList;
	}

	public void setCardService(CardService cardService) {
		this.cardService = cardService;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public int getExpireSeconds() {
		return expireSeconds;
	}

	public void setExpireSeconds(int expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

}
