/*
 * Lets Jersey inject resource-method parameters annotated with MultipartParam from a map of parsed
 * multipart fields that is stored on the request as the "multPart" attribute. getInjectable turns
 * the annotation's value into the lookup name. The nested injectable resolves that name on each
 * request by casting the attribute to a map and fetching the entry. An earlier step in request
 * handling has to place the map there; if it is absent, every such parameter receives null.
 */
package com.weibo.api.spi;

import com.sun.jersey.api.model.Parameter;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;
import com.weibo.api.jersey.AbstractHttpRequestInjectable;
import com.weibo.api.jersey.MultipartParam;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Multipart Form params.
 */
public class MultipartParamInjectableProvider implements InjectableProvider<MultipartParam, Parameter> {

    public MultipartParamInjectableProvider() {
    }

    @Override
    public ComponentScope getScope() {
        // Declares per-request scope for the injectables this provider hands out.
        return ComponentScope.PerRequest;
    }

    @Override
    public Injectable<Object> getInjectable(final ComponentContext ic, final MultipartParam mp,
            final Parameter p) {
        return new MultipartInjectable(mp.value());
    }

    /**
     * multipart param.
     */
    public static class MultipartInjectable extends AbstractHttpRequestInjectable<Object> {

        /**
         * param name.
         */
        private String paramName;

        /**
         * <code>MultipartParam</code> construct.
         * 
         * @param paramName name of the multipart param.
         */
        public MultipartInjectable(String paramName) {
            this.paramName = paramName;
        }

        /**
         * get value from the "multPart" request attribute.
         * 
         * @param request request.
         * 
         * @return the param value, or null if absent.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected Object getValue(final HttpServletRequest request) {
            Map<String, Object> paramMap = (Map<String, Object>) request.getAttribute("multPart");
            // No attribute means the request carried no parsed multipart data, so null is returned
            // instead of failing.
            if (paramMap == null) {
                return null;
            }
            return paramMap.get(paramName);
        }
    }
}
