/*
 * Shared base for the admin servlets. init pulls the service beans from the web application's
 * Spring context, and every GET, POST or DELETE goes through doService. doService sets the
 * response headers, runs the subclass's paramChecker if one was set, then calls execute.
 * Subclasses assign paramChecker after super.init and write output with printResultInfo or
 * printErrorInfo, both of which close the writer.
 */
package com.weibo.api.weiservice.servlet;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ExcepFactor;
import com.weibo.api.weiservice.auth.AuthService;
import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.service.WeiApiGroupService;
import com.weibo.api.weiservice.service.WeiApiGroupServiceImpl;
import com.weibo.api.weiservice.service.WeiApiInfoService;
import com.weibo.api.weiservice.service.WeiApiInfoServiceImpl;
import com.weibo.api.weiservice.service.WeiApiModeService;
import com.weibo.api.weiservice.service.WeiApiModeServiceImpl;
import com.weibo.api.weiservice.service.WeiApiUserService;
import com.weibo.api.weiservice.service.WeiApiUserServiceImpl;
import com.weibo.api.weiservice.servlet.checker.ParamChecker;
import com.weibo.api.weiservice.util.WeiserviceException;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public abstract class AbstractServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled once in init and shared by all requests handled by this servlet instance.
	 */
	protected ApplicationContext context;
	protected WeiApiInfoService weiApiInfoService;
	protected WeiApiGroupService weiApiGroupService;
	protected WeiApiModeService weiApiModeService;
	protected WeiApiUserService weiApiUserService;
	/**
	 * Null here; a subclass sets it after calling super.init, and while it stays null doService
	 * skips all checks.
	 */
	protected ParamChecker paramChecker;
	protected AuthService authService;
	protected static int DEFAULT_PAGE = 1;
	protected static int DEFAUTL_PAGE_NUM = 20;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// getRequiredWebApplicationContext throws IllegalStateException when no root context is
		// registered, so the servlet fails to start instead of running with null services.
		this.context = WebApplicationContextUtils.getRequiredWebApplicationContext(config.getServletContext());
		// Beans are looked up by their implementation classes and cast to the service interfaces
		// the subclasses call.
		this.weiApiInfoService = (WeiApiInfoService) this.context.getBean(WeiApiInfoServiceImpl.class);
		this.weiApiGroupService = (WeiApiGroupService) this.context.getBean(WeiApiGroupServiceImpl.class);
		this.weiApiModeService = (WeiApiModeService) this.context.getBean(WeiApiModeServiceImpl.class);
		this.weiApiUserService = (WeiApiUserService) this.context.getBean(WeiApiUserServiceImpl.class);
		this.authService = new AuthService();
	}

	public void doService(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			// Encodings are set before any parameter is read or the writer is obtained, because
			// the servlet API ignores them once those have happened.
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;utf-8");
			request.setCharacterEncoding("UTF-8");
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setHeader("Api-Server-IP", request.getLocalAddr());
			// Parameters are checked before the signature; a failure in either throws, skips
			// execute and ends in printErrorInfo.
			if(this.paramChecker != null) {
				this.paramChecker.checkParam(request);
				this.paramChecker.checkSign(request);
			}
			execute(request, response);
		} catch(Exception e) {
			printErrorInfo(request, response, e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doService(req, resp);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException  {
		doService(request, response);
	}
	
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException  {
		doService(request, response);
	}
	
	public abstract void execute(HttpServletRequest request, HttpServletResponse response) throws Exception;

	protected void printErrorInfo(HttpServletRequest request,
			HttpServletResponse response, Exception e) throws IOException {
		// Exceptions that are not WeiserviceException are logged and replaced by a default one, so
		// the HTTP status and JSON body always come from a WeiserviceException factor.
		WeiserviceException problem;
		if (e instanceof WeiserviceException) {
			problem = (WeiserviceException)e;
		} else {
			problem = new WeiserviceException(ExcepFactor.E_DEFAULT);
			ApiLogger.error("AuthServlet error:" + e.getMessage(), e);
		}
		response.setStatus(problem.getFactor().getStatus().getStatusCode());
		PrintWriter out = response.getWriter();
		String resultStr = WeiserviceJsonUtil.convertExceptionToJson(problem);
		out.write(resultStr);
		out.flush();
		out.close();
	}
	
	protected void printResultInfo(HttpServletRequest request,
			HttpServletResponse response, String resultStr) throws Exception {
		PrintWriter out = response.getWriter();
		out.write(resultStr);
		out.flush();
		out.close();
	}
	
	protected SearchParam getSearchParam(HttpServletRequest request) {
		SearchParam searchParam = new SearchParam();
		// page defaults to 1 and pageNum to 20 when absent; a non-numeric value such as page=abc
		// throws NumberFormatException.
		if (request.getParameter("page") != null) {
			searchParam.setPage(Integer.valueOf(request.getParameter("page")));
		} else {
			searchParam.setPage(DEFAULT_PAGE);
		}
		if (request.getParameter("pageNum") != null) {
			searchParam.setPageNum(Integer.valueOf(request.getParameter("pageNum")));
		} else {
			searchParam.setPageNum(DEFAUTL_PAGE_NUM);
		}
		return searchParam;
	}

}
