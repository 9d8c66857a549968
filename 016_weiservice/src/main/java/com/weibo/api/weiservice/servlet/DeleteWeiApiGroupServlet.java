/*
 * Deletes one interface group by its numeric id and writes the service's boolean result as JSON
 * through printResultInfo. Any failure, including a missing or non-numeric id, goes to
 * printErrorInfo instead.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.servlet.checker.DeleteWeiApiGroupParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 平台管理：删除接口分组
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
 * 其他服务可通过本服务，删除该分组。
 * 
 */
public class DeleteWeiApiGroupServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * super.init runs first, then this endpoint's checker is stored in the inherited paramChecker
	 * field, so it replaces anything the base init may have put there.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		paramChecker = new DeleteWeiApiGroupParamChecker();
	}

	@ResponseBody
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			// Integer.valueOf throws NumberFormatException for a missing id, for text such as
			// "abc", or for a value past int range such as "3000000000". The catch below turns
			// that into an error response, and no delete is attempted.
			int id = Integer.valueOf(request.getParameter("id"));

			// 删除接口分组
			boolean result = weiApiGroupService.deleteWeiApiGroup(id);

			// 返回结果
			String resultStr = WeiserviceJsonUtil.convertBooleanToJson(result);
			printResultInfo(request, response, resultStr);
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
