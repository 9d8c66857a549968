/*
 * Jersey servlet container that wires the API's Spring context, per-request hooks and providers
 * into Jersey. init hands the Spring web application context to ApplicationContextHolder for later
 * lookups and registers two hooks: the request thread-local first, then the thread manager.
 * initiate adds the exception mapper, serialization, injection and multipart providers, plus the
 * two filters, to whatever resource config is in use. service runs each hook's before in order,
 * passes the request to Jersey, then runs the afters in reverse order, while
 * ComponentProviderFactory resolves resource instances.
 */
package com.weibo.api.servlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import cn.galvevio.api.commons.util.ApiLogger;

import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProvider;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProviderFactory;
import com.sun.jersey.core.spi.component.ioc.IoCManagedComponentProvider;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import com.weibo.api.ApiVersion;
import com.weibo.api.WeiboApiException;
import com.weibo.api.container.ContainerThreadCountProviderFactory;
import com.weibo.api.core.ApplicationContextHolder;
import com.weibo.api.filter.WeiboResourceFilterFactory;
import com.weibo.api.jersey.WeiboExceptionMapper;
import com.weibo.api.spi.ApiSerializationProvider;
import com.weibo.api.spi.AuthResponseProvider;
import com.weibo.api.spi.MediaTypeRequestFilter;
import com.weibo.api.spi.MultipartParamInjectableProvider;
import com.weibo.api.spi.SerializationContextProvider;
import com.weibo.api.util.RequestUtils;

/**
 * 接口的Jersey servlet：每个请求前后依次调用WeiboServletFilter（请求线程变量、资源线程数管理），
 * 资源对象先取CustomeComponentProviderFactory中登记的，再取Spring容器中的bean，都没有时由Jersey创建
 */
public class WeiboServlet extends ServletContainer {

	private static final long serialVersionUID = 1L;

	private final List<WeiboServletFilter> filters = new ArrayList<WeiboServletFilter>();

	public WeiboServlet() {
		super();
	}

	public WeiboServlet(ResourceConfig rc) {
		super(rc);
	}

	@Override
	public void init() throws ServletException {
		// With no Spring context for this servlet context, the holder is left as it is, and
		// resources fall back to registered or Jersey-created instances.
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		if (context != null) {
			ApplicationContextHolder.setContext(context);
		}
		// Order matters here: the thread-local hook runs before the thread manager on entry and
		// after it on exit.
		filters.add(new RequestThreadLocal());
		filters.add(new WebThreadManager(ContainerThreadCountProviderFactory.getContainerThreadCountProvider()));
		// super.init runs last, so resource lookups made while Jersey starts can already see the
		// Spring context.
		super.init();
	}

	@Override
	protected void initiate(ResourceConfig rc, WebApplication wa) {
		// 接口的provider与过滤器总是加上：ResourceConfig（如ResourceTestBase的）只需给出资源类
		rc.getClasses().addAll(Arrays.asList(WeiboExceptionMapper.class, ApiSerializationProvider.class,
				SerializationContextProvider.class, AuthResponseProvider.class, MultipartParamInjectableProvider.class));
		addOnce(rc.getContainerRequestFilters(), MediaTypeRequestFilter.class);
		addOnce(rc.getResourceFilterFactories(), WeiboResourceFilterFactory.class);
		wa.initiate(rc, new ComponentProviderFactory());
	}

	private static void addOnce(List<Object> filters, Class<?> filter) {
		// A filter may already be configured either as the class or as its class name string; both
		// forms are checked so it isn't added twice.
		if (!filters.contains(filter) && !filters.contains(filter.getName())) {
			// Inserted at index 0, ahead of any filters already configured.
			filters.add(0, filter);
		}
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// If one before throws, later befores are skipped, yet the finally block still calls
			// after on every registered hook.
			for (WeiboServletFilter filter : filters) {
				filter.before(request);
			}
			super.service(request, response);
		} catch (WeiboApiException e) {
			// before拒绝的请求（如资源忙）不经过Jersey，在这里按接口版本输出错误
			ApiVersion version = RequestUtils.getVersion(request);
			// The status code comes from the exception's factor, and the body is formatted by the
			// API version read from the request.
			response.setStatus(e.getFactor().getStatus().getStatusCode());
			// Uses the suffix-derived media type if one was stored for this thread, otherwise
			// JSON, always with UTF-8.
			response.setContentType(RequestThreadLocal.getMediaType() == null ? "application/json;charset=UTF-8"
					: RequestThreadLocal.getMediaType().toString() + ";charset=UTF-8");
			version.formatException(e, request.getRequestURI(), response.getWriter());
		} finally {
			// Reverse order pairs each after with its before; each after is guarded, so a failing
			// hook is logged and the rest still run.
			for (int i = filters.size() - 1; i >= 0; i--) {
				try {
					filters.get(i).after(request);
				} catch (RuntimeException e) {
					ApiLogger.error("WeiboServlet filter after error:" + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 资源对象：测试登记的 > Spring容器中唯一的该类型bean > Jersey创建
	 */
	static class ComponentProviderFactory implements IoCComponentProviderFactory {

		@Override
		public IoCComponentProvider getComponentProvider(Class<?> c) {
			// Instances registered for tests take precedence over Spring beans.
			IoCComponentProvider provider = CustomeComponentProviderFactory.getInstance().getComponentProvider(c);
			if (provider != null) {
				return provider;
			}
			ApplicationContext context = ApplicationContextHolder.getApplicationContext();
			if (context == null) {
				return null;
			}
			Map<String, ?> beans = context.getBeansOfType(c);
			// Zero or several matching beans return null, as does a missing context; Jersey then
			// creates and manages the resource itself.
			if (beans.size() != 1) {
				return null;
			}
			final Object bean = beans.values().iterator().next();
			return new IoCManagedComponentProvider() {
				public Object getInstance() {
					return bean;
				}

				public ComponentScope getScope() {
					// Singleton scope means the same bean serves every request, so it must
					// tolerate concurrent use.
					return ComponentScope.Singleton;
				}

				public Object getInjectableInstance(Object o) {
					// The bean is handed back unchanged, without Jersey injecting anything into
					// it.
					return o;
				}
			};
		}

		@Override
		public IoCComponentProvider getComponentProvider(ComponentContext cc, Class<?> c) {
			// The component context is ignored, so lookup is by class alone.
			return getComponentProvider(c);
		}
	}
}
