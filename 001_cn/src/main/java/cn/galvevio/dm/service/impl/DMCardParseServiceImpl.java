/*
 * Attaches card information to direct messages, or to plain strings, whose whole text is one
 * http(s) URL, using CardServiceProxy to pick those texts and fetch cards keyed by text. Nothing
 * happens unless the SwitchController.GET_URL_OBJECT switch is on and the input is non-empty.
 * Every lookup uses the WIRELESS appkey whatever the caller passes, and only the four-argument
 * message variant can use the proxy's cache.
 */
package cn.galvevio.dm.service.impl;

import cn.galvevio.api.data.model.CardInfo;
import cn.galvevio.dm.constant.ProxyAppKey;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.service.DMCardParseService;
import cn.galvevio.dm.util.SwitchController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class DMCardParseServiceImpl implements DMCardParseService {

	private CardServiceProxy cardServiceProxy;

	@Override
	public boolean transferText2Card(long currentUid, String appkey, List<DirectMessage> dms,
			boolean isLocalCacheSwitchON) {
		boolean isRPCAccessOK = true;

		if (!isNeedContinue(dms)) {
			return isRPCAccessOK;
		}
		// The caller's appkey is overwritten here, and getCard below is given WIRELESS directly as
		// well.
		appkey = ProxyAppKey.WIRELESS.getType();

		List<String> dmContents = cardServiceProxy.extractDMText(dms);
		if (dmContents.isEmpty()) {
			return isRPCAccessOK;
		}
	 
		boolean isCardPareNeedFromCache = false;
		
	 
		
		if(isLocalCacheSwitchON)
		{
			// The cache is used only when this switch is on and every sender of a convertible
			// message is whitelisted.
			isCardPareNeedFromCache = cardServiceProxy.isCardParseNeedFromCache(dms);
		}
		
		Map<String, Map<String, CardInfo>> cardInfos = cardServiceProxy.getCard(currentUid,
				ProxyAppKey.WIRELESS.getType(), dmContents, isCardPareNeedFromCache);

		if (!MapUtils.isEmpty(cardInfos)) {
			for (DirectMessage dm : dms) {
				// Results are keyed by full message text, so messages with the same text get the
				// same cards. Messages that were not sent, or that got no cards, keep their
				// existing cardInfos.
				Map<String, CardInfo> cardsAndTopics = cardInfos.get(dm.text);
				if (!MapUtils.isEmpty(cardsAndTopics)) {
					// Collecting into a HashSet drops the topic keys and any duplicate CardInfo
					// values.
					Set<CardInfo> values = new HashSet<CardInfo>();
					for (Map.Entry<String, CardInfo> entry : cardsAndTopics.entrySet()) {
						values.add(entry.getValue());
					}
					dm.cardInfos = values;
				}
			}
		}

		// card rpc有返回结果，但为空，则认为整个请求OK
		if (cardInfos == null) {
			// cardInfos is null when the cached lookup threw ExecutionException or the card
			// service returned null.
			isRPCAccessOK = false;
		}
		return isRPCAccessOK;
	}

	@Override
	public boolean transferText2Card(long currentUid, String appkey, List<DirectMessage> dms) {

		return transferText2Card(currentUid, appkey, dms, false);
	}

	@Override
	public boolean transferText2Card(long currentUid, String proxykey, DirectMessage dm) {

		boolean isRPCAccessOK = true;
		// A null dm returns true without any call.
		if (dm != null) {
			List<DirectMessage> dmList = new ArrayList<DirectMessage>();
			dmList.add(dm);
			isRPCAccessOK = transferText2Card(currentUid, proxykey, dmList);
		}
		return isRPCAccessOK;
	}

	/**
	 * Never uses the cache. The result holds only texts that got a non-empty card map; blank
	 * texts, texts that are not a lone URL and texts without cards are absent.
	 */
	@Override
	public Map<String, Set<CardInfo>> transferTexts2Card(long currentUid,
			String proxykey, List<String> contents) {

		Map<String, Set<CardInfo>> retCards = new HashMap<String, Set<CardInfo>>();

		if (!isNeedContinue(contents)) {
			return retCards;
		}

		proxykey = ProxyAppKey.WIRELESS.getType();

		List<String> tmpContents = new ArrayList<String>();
		for (String content : contents) {
			if (StringUtils.isNotBlank(content) && cardServiceProxy.isNeedTransferToCard(content)) {
				tmpContents.add(content);
			}
		}
		if(tmpContents.isEmpty())
		{
			return retCards;
		}
		Map<String, Map<String, CardInfo>> cardInfos = cardServiceProxy.getCard(
				currentUid, ProxyAppKey.WIRELESS.getType(), tmpContents, false);
		if(!MapUtils.isEmpty(cardInfos))
		{
			for(String content : contents)
			{
				Map<String, CardInfo> cardsAndTopics = cardInfos.get(content);
				if(!MapUtils.isEmpty(cardsAndTopics))
				{
					Set<CardInfo> values = new HashSet<CardInfo>();
					for (Map.Entry<String, CardInfo> entry : cardsAndTopics
							.entrySet()) {
						values.add(entry.getValue());
					}
					retCards.put(content, values);
				}
			}
		}
		return retCards;
	}

	private boolean isNeedContinue(List<?> dms) {
		// False when the global switch is off or the list is null or empty.
		if (!SwitchController.GET_URL_OBJECT.get() || CollectionUtils.isEmpty(dms)) {
			return false;
		}
		return true;
	}

	public void setCardServiceProxy(CardServiceProxy cardServiceProxy) {
		this.cardServiceProxy = cardServiceProxy;
	}

}
