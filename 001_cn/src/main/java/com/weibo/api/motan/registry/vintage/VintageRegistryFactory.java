/*
 * An SPI factory, registered as "vintage", that creates a VintageRegistry for a registry URL.
 * getRegistryUri builds the URI string the base factory uses for a URL: the URL's URI followed by
 * the excise and registrySessionTimeout values, with defaults filled in. Two registry URLs that
 * differ only in these settings therefore produce different strings, while other parameters do not
 * change the result.
 */
package com.weibo.api.motan.registry.vintage;

import com.weibo.api.motan.core.extension.SpiMeta;
import com.weibo.api.motan.registry.Registry;
import com.weibo.api.motan.registry.support.AbstractRegistryFactory;
import com.weibo.api.motan.rpc.URL;
import com.weibo.api.motan.rpc.URLParamType;
import com.weibo.api.motan.util.LoggerUtil;

/**
 * 创建vintage注册中心的工厂类
 *
 */
@SpiMeta(name = "vintage")
public class VintageRegistryFactory extends AbstractRegistryFactory {

    @Override
    protected Registry createRegistry(URL url) {
        return new VintageRegistry(url);
    }
    
    @Override
    protected String getRegistryUri(URL url) {
        StringBuilder builder = new StringBuilder();
        // The '?' is always added, because getBaseString always returns at least the two pairs.
        builder.append(url.getUri()).append("?");
        builder.append(getBaseString(url));
        LoggerUtil.info(builder.toString());
        return builder.toString();
    }
    
    
    public String getBaseString(URL url) {
        StringBuilder builder = new StringBuilder();
        // Example: excise=dynamic&registrySessionTimeout=...& appears with defaults filled in. A
        // trailing '&' is always present.
        builder.append(appendKeyAndValue(URLParamType.excise.getName(),url.getParameter(URLParamType.excise.getName()),URLParamType.excise.getValue()));
        builder.append(appendKeyAndValue(URLParamType.registrySessionTimeout.getName(),url.getParameter(URLParamType.registrySessionTimeout.getName()),URLParamType.registrySessionTimeout.getValue()));
        return builder.toString();
    }

    /**
     * Only a null value falls back to the default, so an empty string is kept as "name=&". Every
     * pair ends with '&', so pairs can be joined without any separator logic.
     */
    protected String appendKeyAndValue(String name, String value, String defaultValue) {
        StringBuilder builder = new StringBuilder();
        if (value == null) {
            value = defaultValue;
        }
        builder.append(name).append("=").append(value).append("&");
        return builder.toString();
    }

}
