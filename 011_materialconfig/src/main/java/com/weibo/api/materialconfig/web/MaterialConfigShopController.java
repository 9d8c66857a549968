/*
 * Serves the material config list over HTTP as JSON: a fixed test reply, a read of the current
 * configs and a refresh that reloads them through the injected shop. Show and refresh both time
 * the shop call with a stopwatch and pass the list to composeResult, which builds the reply with
 * cost, success and, when the list has entries, size and details.
 */
package com.weibo.api.materialconfig.web;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Stopwatch;
import com.weibo.api.materialconfig.MaterialConfigShop;
import com.weibo.api.materialconfig.beans.MaterialConfig;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用于显示商品配置表内容、手动刷新
 */
@RestController
@RequestMapping("materials")
public class MaterialConfigShopController {

    private static final Logger log = LoggerFactory.getLogger(MaterialConfigShopController.class);

    /**
     * Injected by the container; show and refresh both delegate to this one shared instance.
     */
    @Resource
    private MaterialConfigShop materialConfigShop;

    @RequestMapping(value = "/test.json", method = {RequestMethod.GET})
    public String test(){
        log.info("request test.json");
        JSONObject resultJson = new JSONObject();
        // Cost here is a fixed string, since nothing is timed in this method.
        resultJson.put("cost", "0ms");
        resultJson.put("success", true);
        resultJson.put("details", "test");
        String result = resultJson.toJSONString();
        log.info("request test.json, result:{}", result);
        return result;
    }

    @RequestMapping(value = "/show.json", method = {RequestMethod.GET})
    public String show(){
        log.info("request show.json");
        // Passing true makes the JSON keep keys in insertion order, so cost is written before
        // success, size and details.
        JSONObject resultJson = new JSONObject(true);
        Stopwatch stopwatch = Stopwatch.createStarted();
        List<MaterialConfig> materialConfigs = materialConfigShop.getMaterialConfigs();
        // Stopped before composing the reply, so only the shop call is counted, not serialization.
        stopwatch.stop();
        String result = composeResult(resultJson, stopwatch, materialConfigs);
        log.info("request show.json, result:{}", result);
        return result;
    }

    @RequestMapping(value = "/refresh.json", method = {RequestMethod.GET})
    public String refresh(){
        log.info("request refresh.json");
        JSONObject resultJson = new JSONObject(true);
        Stopwatch stopwatch = Stopwatch.createStarted();
        List<MaterialConfig> materialConfigs = materialConfigShop.refreshMaterialConfigs();
        stopwatch.stop();
        String result = composeResult(resultJson, stopwatch, materialConfigs);
        log.info("request refresh.json, result:{}", result);
        return result;
    }

    private String composeResult(JSONObject resultJson, Stopwatch stopwatch, List<MaterialConfig> materialConfigs) {
        // Stopwatch.toString gives the elapsed time with a unit, such as "3.512 ms".
        resultJson.put("cost", stopwatch.toString());
        // A null or empty list gives success false with no size or details, e.g. {"cost":"1.2
        // ms","success":false}.
        if(CollectionUtils.isNotEmpty(materialConfigs)){
            resultJson.put("success", true);
            resultJson.put("size", materialConfigs.size());
            resultJson.put("details", materialConfigs);
        } else {
            resultJson.put("success", false);
        }
        return resultJson.toJSONString();
    }


}
