/*
 * Declares card info lookups for URLs: a deprecated aggregate, a per-text lookup giving nested
 * maps, and two per-URL lookups that take a CardServiceContext.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.CardInfo;

import java.util.List;
import java.util.Map;

public interface CardService {

    @Deprecated
    Map<String, Map<String, CardInfo>> aggregate(List<String> urls);

    Map<String, Map<String, CardInfo>> getCardInfoByText(
            List<String> texts, CardServiceContext context);

    Map<String, CardInfo> getCardInfo(List<String> urls,
            List<String> appkeys, List<String> others, CardServiceContext context);
    
    Map<String, CardInfo> getCardInfo(List<String> urls,
            long uid, CardServiceContext context);
}
