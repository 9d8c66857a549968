/*
 * Sets a user's current mode from uid and modeId and writes the boolean result of
 * weiApiUserService.setUserMode as JSON. Both values are parsed before the update, so a bad value
 * in either means no change is attempted.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.servlet.checker.UpdateUserModeParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 用户权限：更新用户模式
 * 
 * 【请求方式】
 * POST
 * 
 * 【请求参数】
 * uid:用户ID
 * modeId:更新后的模式ID
 * 
 * 【输出说明】
 * 成功的话返回大写的TRUE，失败的话返回大写的FALSE。
 *
 * 【应用说明】
 * 其他服务可通过本服务，来更新用户当前的模式。
 * 
 */
public class UpdateUserModeServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sets the update-user-mode checker into the inherited paramChecker after super.init.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		paramChecker = new UpdateUserModeParamChecker();
	}

	@ResponseBody
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// uid is parsed as a long and modeId as an int. For uid="1001" and modeId="abc", the
		// second parse throws, setUserMode is skipped, and the catch reports the error.
		try {
			// 获取参数
			long uid = Long.valueOf(request.getParameter("uid"));
			int modeId = Integer.valueOf(request.getParameter("modeId"));
	
			// 更新用户当前的模式
			boolean result = weiApiUserService.setUserMode(uid, modeId);
			
			// 打印结果
			String resultStr = WeiserviceJsonUtil.convertBooleanToJson(result);
			printResultInfo(request, response, resultStr);
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}
	
}
