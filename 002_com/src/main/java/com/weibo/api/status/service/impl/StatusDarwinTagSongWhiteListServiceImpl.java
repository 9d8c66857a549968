/*
 * Builds the song white list that the base class refreshes on a schedule. The response from the
 * configured URL is parsed into a map from song id to SongBean, which holds a short sell link.
 * Only items that have both song_oid and sell_short_url are used, and the feature switch behind
 * isEnable governs refresh and reads.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;

import com.google.common.collect.Maps;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.springframework.stereotype.Service;

@Service("statusDarwinTagSongWhiteListService")
public class StatusDarwinTagSongWhiteListServiceImpl extends StatusDarwinTagWhiteListServiceImpl<StatusDarwinTagSongWhiteListServiceImpl.SongBean> {

    /**
     * Static and not final, so setWhiteListUrl changes it for all instances and for the next
     * scheduled fetch.
     */
    private static String WHITE_LIST_URL = "http://song-list.example/port/songdigtag/songsellwhitelist";
        
    // 音乐darwin标签的白名单开关 key的名称叫feature.status.darwinTag.Song.whitelist
    private static Switcher darwinTagMusicWhiteListSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.status.darwinTag.Song.whitelist", true);
            
    @Override
    protected Map<String, SongBean> parseWhiteListFromResponse(String response) {        

        // A null or empty response gives null, so the base class keeps its current map.
        if (StringUtils.isEmpty(response)) {
            ApiLogger.error("[StatusDarwinTagSongWhiteListService]->getWhiteList error, please check the url:"
                    + WHITE_LIST_URL + " is ok.");
            return null;
        }

        Map<String, SongBean> whiteListMap = Maps.newHashMap();
        try {
            JsonWrapper json = new JsonWrapper(response);            
            JsonNode dataNode = json.getJsonNode("data");
            
            // Without a usable "data" node, the code field is logged and an empty map is returned.
            if (dataNode != null && !dataNode.isNull()) {               
                Iterator<JsonNode> iterDataNode = dataNode.iterator();
                while (iterDataNode.hasNext()) {
                    JsonNode itemNode = iterDataNode.next();
                    // 判断是否包括这些字段
                    if(itemNode.has("song_oid") && itemNode.has("sell_short_url")){
                        // Values are trimmed; a non-text song_oid or sell_short_url makes
                        // getTextValue return null and the trim throw, which ends the loop and
                        // returns the entries gathered before it.
                        String songOid = itemNode.get("song_oid").getTextValue().trim();
                        String sellShortUrl = itemNode.get("sell_short_url").getTextValue().trim();

                        SongBean songItem = new SongBean();                     
                        // Blank values leave the bean field null.
                        if (StringUtils.isNotBlank(songOid)) {
                            songItem.setSongOid(songOid);  
                        }         
                        if (StringUtils.isNotBlank(sellShortUrl)) {
                            songItem.setSellShortUrl(sellShortUrl);  
                        }   
                        // A duplicate song_oid overwrites the earlier entry, and a blank id is
                        // stored under the blank key.
                        whiteListMap.put(songOid, songItem);
                    }
                }
            } else {
                ApiLogger.warn("[StatusDarwinTagWhiteListService] parseWhiteListFromResponse fails, response:"
                        + response + ", code:" + json.getString("code"));                
            }          
        } catch (Exception e) {
            // The error is logged, and the partial map is returned below.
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
     * Value type of the song map; a field stays null when its source value was blank.
     */
    public static class SongBean {
        private String songOid;
        private String sellShortUrl;

        public String getSongOid() {
            return songOid;
        }

        public void setSongOid(String songOid) {
            this.songOid = songOid;
        }

        public String getSellShortUrl() {
            return sellShortUrl;
        }

        public void setSellShortUrl(String sellShortUrl) {
            this.sellShortUrl = sellShortUrl;
        }
    }

    @Override
    protected boolean isEnable() {
      return darwinTagMusicWhiteListSwitcher.isOpen();
    }
}
