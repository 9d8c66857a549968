/*
 * Turns a raw HTTP response body into a JsonWrapper for ApiHttpClient, logging the url and post
 * params and throwing an E_SINA MblogException when the body is empty or unparsable.
 */
package com.weibo.api.common.util.json;

import cn.galvevio.api.commons.util.ApiHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;

import com.weibo.api.ExcepFactor;
import com.weibo.api.MblogException;

import org.apache.commons.lang.StringUtils;

public class JsonConvert implements ApiHttpClient.ResultConvert<JsonWrapper> {

    @Override
    public JsonWrapper convert(String url, String param, String ret) {
        // Null and "" count as empty, but a whitespace-only body goes on to parsing.
        if (StringUtils.isEmpty(ret)) {
            ApiLogger.warn(String.format("empty from server url:%s post:%s", url, param));
            throw new MblogException(ExcepFactor.E_SINA, "empty from server!");
        }
        try {
            return new JsonWrapper(ret);
        } catch (final Exception e) {
            ApiLogger.warn(String.format("wrong json format url:%s post:%s ret:%s", url, param, ret), e);
            throw new MblogException(ExcepFactor.E_SINA, "wrong json format!");
        }
    }
}
