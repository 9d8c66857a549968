/*
 * Turns a SinaUrlInfo into a JSON string. Safe links get the full set of fields, while unsafe ones
 * get blanked fields. The title comes from parseTitle, which looks in the ext JSON and then in the
 * meta JSON. Annotations are added only when isNewsInfoUrl accepts the type and the shared switch
 * is open. The switch is a static field, registered once when the class loads and read on each
 * call.
 */
package com.weibo.api.common.shorturl.service;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.common.shorturl.model.SinaUrlInfo;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Arrays;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.springframework.util.StringUtils;

/**
 * 
 * SinaUrlInfo格式化
 * 
 */
public class SinaUrlInfoFormatter {
    
    /**
     * Registered under feature.sinaurl.card.news.annotations with a default of true. While it is
     * closed, isNewsInfoUrl returns false, so safe links get no annotations key.
     */
    public static Switcher newsInfoAnnotationSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
            .getSwitcherManager().registerSwitcher("feature.sinaurl.card.news.annotations", true);

    public static String formateSinaUrlToJson(final SinaUrlInfo sinaUrl) {
        JSONObject ret = new JSONObject();
        try {
            if (sinaUrl.isSafe()) {
                ret.put("url_short", sinaUrl.getShortUrl());
                ret.put("url_long", sinaUrl.getLongUrl());
                ret.put("type", sinaUrl.getType());
                ret.put("result", true);
                ret.put("title", parseTitle(sinaUrl));
                ret.put("description", "");
                // 新闻资讯类短链且ext有内容时，把ext作为annotations输出
                if (isNewsInfoUrl(sinaUrl) && StringUtils.hasText(sinaUrl.getExt())) {
                    ret.put("annotations", Arrays.asList(new String[]{sinaUrl.getExt()}));
                }
                // createTime is divided by 1000 using integer division, so for example 12345
                // becomes 12.
                ret.put("last_modified", sinaUrl.getCreateTime() / 1000);
                ret.put("transcode", sinaUrl.getTranscodeState());
            } else {
                ret.put("url_short", sinaUrl.getShortUrl());
                ret.put("url_long", "");
                ret.put("type", 0);
                ret.put("result", false);
                ret.put("title", "");
                ret.put("description", "");
                ret.put("annotations", new JSONArray());
                ret.put("last_modified", sinaUrl.getCreateTime() / 1000);
                ret.put("transcode", 0);
            }
        } catch (JSONException e) {
            ApiLogger.warn("toJSON error:", e);
        }
        return ret.toString();
    }

    /**
     * Lookup order: a title key in the ext JSON wins, then webtitle from meta, and otherwise an
     * empty string. An ext that parses but has no title falls through to meta, and a JSONException
     * from either parse returns an empty string.
     */
    private static String parseTitle(SinaUrlInfo info) {
        try {
            // 直接使用ext
            if (info.getExt() != null && !"".equals(info.getExt())) {
                JSONObject ext = JSONObject.fromObject(info.getExt());
                if (ext.has("title")) {
                    return ext.getString("title");
                }
            }
            // 用sinaUrl的meta
            if (info.getMeta() == null || "".equals(info.getMeta()) || "null".equals(info.getMeta())) {
                return "";
            } else {
                JSONObject meta;
                meta = JSONObject.fromObject(info.getMeta());
                if (!meta.has("webtitle")) {
                    return "";
                } else {
                    return meta.getString("webtitle");
                }
            }
        } catch (JSONException e) {
            return "";
        }
    }

    private static boolean isNewsInfoUrl(SinaUrlInfo sinaUrl) {
        if (newsInfoAnnotationSwitcher.isClose()) {
            return false;
        }
        // Only types 7, 13 and 10 count as news here.
        return sinaUrl.getType() == 7 || sinaUrl.getType() == 13
                || sinaUrl.getType() == 10;
    }
}
