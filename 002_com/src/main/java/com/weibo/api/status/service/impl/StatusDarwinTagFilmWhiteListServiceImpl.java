/*
 * Builds the film white list that the base class refreshes on a schedule. The response from the
 * configured URL is parsed into a map from film id to FilmBean, which holds a short ticket link, a
 * price text and a per-city price map. Only items carrying film_oid, ticket_short_url, price_text
 * and all_city_price are kept, and a feature switch decides isEnable, which governs both refresh
 * and reads.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;

import com.google.common.collect.Maps;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.springframework.stereotype.Service;

@Service("statusDarwinTagFilmWhiteListService")
public class StatusDarwinTagFilmWhiteListServiceImpl extends StatusDarwinTagWhiteListServiceImpl<StatusDarwinTagFilmWhiteListServiceImpl.FilmBean> {

    /**
     * Static and not final: setWhiteListUrl replaces it for every instance, and each refresh reads
     * it again through getUrl.
     */
    private static String WHITE_LIST_URL = "http://film-list.example/movie/Port_Ticketfilmrelat/getRelats";
        
    // 电影darwin标签的白名单开关 key的名称叫feature.status.darwinTag.film.whitelist
    private static Switcher darwinTagWhiteListSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.status.darwinTag.film.whitelist", true);
            
    @Override
    protected Map<String, FilmBean> parseWhiteListFromResponse(String response) {        

        // An empty response returns null, which the base class treats like a failed fetch, keeping
        // the previous list.
        if (StringUtils.isEmpty(response)) {
            ApiLogger.error("[StatusDarwinTagFilmWhiteListService]->getWhiteList error, please check the url:"
                    + WHITE_LIST_URL + " is ok.");
            return null;
        }

        Map<String, FilmBean> whiteListMap = Maps.newHashMap();
        try {
            JsonWrapper json = new JsonWrapper(response);            
            JsonNode dataNode = json.getJsonNode("data");
            
            // A missing or JSON-null "data" node logs the code field and returns the empty map,
            // which the base class also ignores.
            if (dataNode != null && !dataNode.isNull()) {               
                Iterator<JsonNode> iterDataNode = dataNode.iterator();
                while (iterDataNode.hasNext()) {
                    JsonNode itemNode = iterDataNode.next();
                    // 判断是否包括这些字段
                    if(itemNode.has("film_oid") && itemNode.has("ticket_short_url") && itemNode.has("price_text") 
                            && itemNode.has("all_city_price")){
                        // Values are trimmed before use; getTextValue on a non-text node gives
                        // null, and the resulting exception ends parsing with the items gathered
                        // so far.
                        String filmOid = itemNode.get("film_oid").getTextValue().trim();
                        String ticketShortUrl = itemNode.get("ticket_short_url").getTextValue().trim();
                        String priceText = itemNode.get("price_text").getTextValue().trim();
                        Iterator<Map.Entry<String, JsonNode>> city_price = itemNode.get("all_city_price").getFields();
                        
                        FilmBean filmItem = new FilmBean();                     
                        // Blank strings are not stored, so the matching bean field stays null.
                        if (StringUtils.isNotBlank(filmOid)) {
                            filmItem.setFilmOid(filmOid);  
                        }         
                        if (StringUtils.isNotBlank(ticketShortUrl)) {
                            filmItem.setTicketShortUrl(ticketShortUrl);  
                        }        
                        if (StringUtils.isNotBlank(priceText)) {
                            filmItem.setPriceText(priceText);  
                        }
                        HashMap<String,String> city_price_map = new HashMap<String,String>();
                        // Each field of all_city_price becomes one city-to-price entry, and pairs
                        // with a blank city or price are dropped, so {"c1":"35","c2":""} keeps
                        // only c1.
                        while (city_price.hasNext()) {
                            Map.Entry<String, JsonNode> priceInfo = city_price.next();
                            String city = priceInfo.getKey();
                            String price = priceInfo.getValue().getTextValue();
                            
                            if (StringUtils.isNotBlank(city) && StringUtils.isNotBlank(price)) {
                                city_price_map.put(city, price); 
                            }
                        }               
                        if (city_price_map != null) {
                            filmItem.setAllCityPrice(city_price_map);
                        }
                        // Keyed by the trimmed film_oid even when it is blank; a later item with
                        // the same id replaces an earlier one.
                        whiteListMap.put(filmOid, filmItem);
                    }
                }
            } else {
                ApiLogger.warn("[StatusDarwinTagWhiteListService] parseWhiteListFromResponse fails, response:"
                        + response + ", code:" + json.getString("code"));                
            }          
        } catch (Exception e) {
            // The error is logged, and whatever was collected before it is still returned below.
            ApiLogger.warn("[StatusDarwinTagWhiteListService] parseWhiteListFromResponse error, response:"
                    + response, e);
        }
        
        return whiteListMap;
    }

    @Override
    protected String getUrl() {
        return WHITE_LIST_URL;
    }

    public void setWhiteListUrl(String url) {
        WHITE_LIST_URL = url;
    }
    
    /**
     * Value type of the film map; each field stays null when its source value was blank.
     */
    public static class FilmBean {
        private String filmOid;
        private String priceText;
        private String ticketShortUrl;
        private Map<String, String> allCityPrice;

        public String getFilmOid() {
            return filmOid;
        }

        public void setFilmOid(String filmOid) {
            this.filmOid = filmOid;
        }

        public String getPriceText() {
            return priceText;
        }

        public void setPriceText(String priceText) {
            this.priceText = priceText;
        }

        public String getTicketShortUrl() {
            return ticketShortUrl;
        }

        public void setTicketShortUrl(String ticketShortUrl) {
            this.ticketShortUrl = ticketShortUrl;
        }

        public Map<String, String> getAllCityPrice() {
            return allCityPrice;
        }

        public void setAllCityPrice(Map<String, String> allCityPrice) {
            this.allCityPrice = allCityPrice;
        }
    }

    @Override
    protected boolean isEnable() {
      return darwinTagWhiteListSwitcher.isOpen();
    }
}
