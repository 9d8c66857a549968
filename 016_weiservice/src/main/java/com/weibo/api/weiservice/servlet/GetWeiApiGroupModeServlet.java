/*
 * Finds the group that an interface belongs to by the interface's name and prints that group's
 * name and current mode id as plain comma-separated text, not JSON. Any exception from the lookup
 * or from building the text goes to printErrorInfo.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.model.WeiApiGroupMode;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 平台管理：通过接口名称获取接口所属分组当前模式
 * 
 * 【请求方式】
 * POST
 * 
 * 【请求参数】
 * apiName:API名称
 * 
 * 【输出说明】
 * 如果存在的话，会输出groupName、modeId两个参数。
 * 
 * 如下所示：
 * weibo.shequ.list, 1
 *
 * 【应用说明】
 * 其他服务可通过本服务，获得接口分组的当前模式。
 * 
 */
public class GetWeiApiGroupModeServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Only delegates to super.init. No checker is assigned here, so paramChecker keeps whatever
	 * value the base class gives it.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	@ResponseBody
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// 获取参数
			String apiName = request.getParameter("apiName");
			
			// apiName is passed exactly as received, and may be null if the parameter is absent.
			// The two getters on the returned object are joined with ", ".
			WeiApiGroupMode weiApiGroupMode = weiApiInfoService.getWeiApiGroupMode(apiName);
			String result = weiApiGroupMode.getGroupName() + ", " + weiApiGroupMode.getModeId();
			
			printResultInfo(request, response, result);
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}
	
}
