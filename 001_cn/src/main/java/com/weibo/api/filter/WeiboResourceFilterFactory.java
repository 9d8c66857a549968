/*
 * Builds the filter list for each Jersey resource method. Methods with @BaseInfo get a fixed chain
 * whose settings come from that annotation, plus optional log filters from @RequestLog and
 * @StatLog, a POST-only log filter and a GET-only cache filter. The switch filter and the block
 * filter are also handed to ApiInfoFactory and BlockApiFilterFactory, so they can be reached by
 * URI after startup.
 */
package com.weibo.api.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.POST;
import javax.ws.rs.QueryParam;

import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.api.model.Parameter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;
import com.weibo.api.ApiInfo;
import com.weibo.api.ApiInfoFactory;
import com.weibo.api.ExcepFactor;
import com.weibo.api.annotations.BaseInfo;
import com.weibo.api.annotations.RequestLog;
import com.weibo.api.annotations.StatLog;
import com.weibo.api.util.JerseyUtils;

/**
 * 按资源方法上的 @BaseInfo、@RequestLog、@StatLog 组装该方法的资源过滤器（请求过滤器按此顺序执行）：
 * 接口开关、MediaType、JSONP、XML头、认证、封禁、频次限制、资源限制、参数校验、日志、Web缓存。
 * 没有 @BaseInfo 的方法不是接口，不加过滤器
 */
public class WeiboResourceFilterFactory implements ResourceFilterFactory {

	@Override
	public List<ResourceFilter> create(AbstractMethod am) {
		BaseInfo baseInfo = am.getAnnotation(BaseInfo.class);
		// Returning null rather than a list leaves the method with no filters from this factory.
		if (baseInfo == null) {
			return null;
		}
		String uri = JerseyUtils.getApi(am);
		// Only resource methods carry an HTTP method. For other kinds it stays null, and the GET
		// and POST checks below fall back to the method's annotations.
		String httpMethod = am instanceof AbstractResourceMethod ? ((AbstractResourceMethod) am).getHttpMethod() : null;
		List<ResourceFilter> filters = new ArrayList<ResourceFilter>();

		ProtectApiFilter protectApiFilter = new ProtectApiFilter();
		// The registered instance is the one placed in the chain, which is what lets a later
		// switch call affect this method's live requests.
		ApiInfoFactory.getInstance().registerApiInfo(new ApiInfo(uri, httpMethod, baseInfo.status(), protectApiFilter));
		filters.add(protectApiFilter);

		filters.add(new MediaTypeResourceFilter(am));
		filters.add(new JsonpFilter());
		filters.add(new XmlHeaderFilter());
		filters.add(new AuthResourceFilter(baseInfo.skipAuthSource(), baseInfo.needAuth(), Collections.<ExtAuthChecker> emptyList(), false));

		BlockApiFilter blockApiFilter = new BlockApiFilter(uri, false, ExcepFactor.E_SERVICE_UNAVAILABLE);
		// Here too, the registered instance is the same object that runs in the chain.
		BlockApiFilterFactory.getInstance().registerBlockApiFilter(blockApiFilter);
		filters.add(blockApiFilter);

		filters.add(new RateLimitResourceFilter(baseInfo.rateLimit(), baseInfo.apiLimit(), baseInfo.limitCalculator()));
		filters.add(new ResLimitResourceFilter(baseInfo.resLimit()));
		filters.add(new ParameterValidatorResourceFilter(am));

		RequestLog requestLog = am.getAnnotation(RequestLog.class);
		if (requestLog != null) {
			filters.add(new RequestLogFilter(requestLog, am));
		}
		StatLog statLog = am.getAnnotation(StatLog.class);
		if (statLog != null) {
			filters.add(new ActionLogFilter(statLog));
		}
		// StatLogFilter is added for every annotated method, with or without @StatLog.
		filters.add(new StatLogFilter());
		if (HttpMethod.POST.equals(httpMethod) || am.isAnnotationPresent(POST.class)) {
			filters.add(new PostLogFilter());
		}
		if (HttpMethod.GET.equals(httpMethod) || am.isAnnotationPresent(GET.class)) {
			// The cache filter receives the names of the method's @QueryParam parameters.
			filters.add(new WebCacheFilter(uri, queryParamNames(am)));
		}
		return filters;
	}

	private static List<String> queryParamNames(AbstractMethod am) {
		List<String> names = new ArrayList<String>();
		if (am instanceof AbstractResourceMethod) {
			for (Parameter p : ((AbstractResourceMethod) am).getParameters()) {
				if (p.getAnnotation(QueryParam.class) != null) {
					names.add(p.getSourceName());
				}
			}
		}
		return names;
	}
}
