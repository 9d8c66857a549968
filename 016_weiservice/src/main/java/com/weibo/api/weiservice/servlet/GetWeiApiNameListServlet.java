/*
 * Lists every interface name known to the service as one plain string with each name followed by
 * ", ". It reads no request parameters, and any exception from the service goes to printErrorInfo.
 */
package com.weibo.api.weiservice.servlet;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 平台管理：获取所有的接口名称
 * 
 * 【请求方式】
 * POST
 * 
 * 【请求参数】
 * 无
 * 
 * 【输出说明】
 * 列表形式
 *
 * 【应用说明】
 * 其他服务可通过本服务，获得系统已有的所有接口名称。
 * 
 */
public class GetWeiApiNameListServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Only runs the base init. No paramChecker is assigned, which fits an endpoint that takes no
	 * parameters.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	@ResponseBody
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// 获取所有的接口名称列表
			List<String> weiApiNameList = weiApiInfoService.getTotalWeiApiNameList();
			
			// 拼接结果
			StringBuilder sb = new StringBuilder();
			// Every name, the last one included, gets a trailing ", ". ["a", "b"] becomes "a, b,
			// ", and an empty list prints an empty string.
			for (String weiApiName : weiApiNameList) {
				sb.append(weiApiName).append(", ");
			}
			
			// 打印结果
			printResultInfo(request, response, sb.toString());
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}
	
}
