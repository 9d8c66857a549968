/*
 * Updates one interface group from request parameters. It fills a new WeiApiGroupInfo with the id,
 * modeId and description, passes it to weiApiGroupService.updateWeiApiGroup, and returns the
 * boolean outcome as JSON. Parsing errors and service exceptions go to printErrorInfo.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.model.WeiApiGroupInfo;
import com.weibo.api.weiservice.servlet.checker.UpdateWeiApiGroupParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 平台管理：更新接口分组
 * 
 * 【请求方式】
 * POST
 * 
 * 【请求参数】
 * id: 数据库中的ID
 * modeId: 支持的模式ID
 * description: 接口分组的描述，可以为空
 * 
 * 【输出说明】
 * 成功的话返回true，失败的话返回false。或者返回异常。
 *
 * 【应用说明】
 * 其他服务可通过本服务，更新接口分组。
 * 
 */
public class UpdateWeiApiGroupServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Replaces the inherited paramChecker with the group-update checker once the base init has
	 * run.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		paramChecker = new UpdateWeiApiGroupParamChecker();
	}

	@ResponseBody
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		// id and modeId must both parse as ints before any object is built. A missing value in
		// either throws and ends in printErrorInfo.
		try {
			// 获取参数
			int id = Integer.valueOf(request.getParameter("id"));
			int modeId = Integer.valueOf(request.getParameter("modeId"));
			
			String description = request.getParameter("description");
			// A request without a description sends "" rather than null, so the service always
			// receives a non-null string.
			if (description == null) {
				description = "";
			}
			
			// 接口参数
			WeiApiGroupInfo weiApiGroupInfo = new WeiApiGroupInfo();
			// Only id, modeId and description are set. Every other field of the new object keeps
			// whatever value its constructor gives it when it reaches updateWeiApiGroup.
			weiApiGroupInfo.setId(id);
			weiApiGroupInfo.setModeId(modeId);
			weiApiGroupInfo.setDescription(description);
			
			// 更新接口分组
			boolean result = weiApiGroupService.updateWeiApiGroup(weiApiGroupInfo);
	
			// 返回结果
			String resultStr = WeiserviceJsonUtil.convertBooleanToJson(result);
			printResultInfo(request, response, resultStr);
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
