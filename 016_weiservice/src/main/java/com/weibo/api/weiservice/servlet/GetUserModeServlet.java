/*
 * Returns a user's current mode id as JSON. The uid is parsed as a long, passed to
 * weiApiUserService.getUserMode, and the resulting int is formatted together with that uid by
 * convertUserModeToJson.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.servlet.checker.GetUserModeParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 用户权限：获取用户当前的模式
 * 
 * 【请求方式】
 * POST
 * 
 * 【请求参数】
 * uid:用户ID
 * 
 * 【输出说明】
 * 用户当前的模式ID，通过JSON格式输出。
 *
 * 【应用说明】
 * 其他服务可通过本服务，获取用户当前的模式。
 * 
 */
public class GetUserModeServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Sets the user-mode checker into the inherited paramChecker after super.init(config)
	 * completes.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		paramChecker = new GetUserModeParamChecker();
	}

	@ResponseBody
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// The uid must parse as a long: "42" gives 42, while "" or "4x" throws before getUserMode
		// is called. The catch then sends that exception to printErrorInfo.
		try {
			// 获取参数
			long uid = Long.valueOf(request.getParameter("uid"));
			
			// 获取用户当前的模式ID
			int modeId = weiApiUserService.getUserMode(uid);
			
			// 打印结果
			String resultStr = WeiserviceJsonUtil.convertUserModeToJson(uid, modeId);
			printResultInfo(request, response, resultStr);
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}
	
}
