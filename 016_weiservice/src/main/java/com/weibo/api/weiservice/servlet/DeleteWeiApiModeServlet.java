/*
 * Removes one interface mode by its numeric id and reports the boolean outcome as JSON. Bad input
 * and service exceptions both end in printErrorInfo, because every step runs inside a single try
 * block.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.servlet.checker.DeleteWeiApiModeParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 平台管理：删除接口模式
 * 
 * 【请求方式】
 * POST
 * 
 * 【请求参数】
 * id:数据库中的ID
 * 
 * 【输出说明】
 * 成功的话返回true，失败的话返回false。或者返回异常。
 *
 * 【应用说明】
 * 其他服务可通过本服务，删除接口模式。
 * 
 */
public class DeleteWeiApiModeServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Installs the mode-deletion checker into the inherited paramChecker after the base
	 * initialisation has finished.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		paramChecker = new DeleteWeiApiModeParamChecker();
	}

	@ResponseBody
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// An id such as "5" parses to 5 and is passed to deleteWeiApiMode. A missing id makes
		// Integer.valueOf throw, so the service is never called and the catch prints the error.
		try {
			// 获取参数
			int id = Integer.valueOf(request.getParameter("id"));

			// 删除接口模式
			boolean ret = weiApiModeService.deleteWeiApiMode(id);

			// 打印结果
			String resultStr = WeiserviceJsonUtil.convertBooleanToJson(ret);
			printResultInfo(request, response, resultStr);
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
