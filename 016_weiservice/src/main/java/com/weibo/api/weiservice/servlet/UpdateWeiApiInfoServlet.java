/*
 * Updates one interface record: it parses id and groupId, defaults a missing description to "",
 * builds a WeiApiInfo, and passes it to weiApiInfoService.updateWeiApiInfo. The boolean result is
 * returned as JSON, and any exception goes to printErrorInfo.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.model.WeiApiInfo;
import com.weibo.api.weiservice.servlet.checker.UpdateWeiApiInfoParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 平台管理：更新接口信息
 * 
 * 【请求方式】
 * POST
 * 
 * 【请求参数】
 * id: 数据库中的ID
 * groupId: 接口所属的分组ID
 * description: 接口描述，可以为空
 * 
 * 【输出说明】
 * 成功的话返回true，失败的话返回false。或者返回异常。
 *
 * 【应用说明】
 * 其他服务可通过本服务，更新接口信息。
 * 
 */
public class UpdateWeiApiInfoServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Puts the interface-update checker into the inherited paramChecker after super.init(config).
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		paramChecker = new UpdateWeiApiInfoParamChecker();
	}
	
	@ResponseBody
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// Both integers are parsed before anything else. For example, groupId="x" throws here,
			// and updateWeiApiInfo is never called.
			int id = Integer.valueOf(request.getParameter("id"));
			int groupId = Integer.valueOf(request.getParameter("groupId"));

			String description = request.getParameter("description");
			// An omitted description becomes "", so the object passed on never carries a null
			// description.
			if (description == null) {
				description = "";
			}

			// Only id, groupId and description are set on the new object. Its other fields stay as
			// its constructor leaves them.
			WeiApiInfo weiApiInfo = new WeiApiInfo();
			weiApiInfo.setId(id);
			weiApiInfo.setGroupId(groupId);
			weiApiInfo.setDescription(description);

			// 更新接口信息
			boolean result = weiApiInfoService.updateWeiApiInfo(weiApiInfo);

			// 打印结果
			String resultStr = WeiserviceJsonUtil.convertBooleanToJson(result);
			printResultInfo(request, response, resultStr);
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
