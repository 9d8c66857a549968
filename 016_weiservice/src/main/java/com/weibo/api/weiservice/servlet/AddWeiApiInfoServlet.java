/*
 * Registers an API name under a group id, with an optional description, through WeiApiInfoService,
 * and writes the boolean insert result as JSON.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.model.WeiApiInfo;
import com.weibo.api.weiservice.servlet.checker.AddWeiApiInfoParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/** 新增apiInfo */
public class AddWeiApiInfoServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Replaces the null checker left by AbstractServlet so that parameters and signature are
		// checked before execute.
		this.paramChecker = new AddWeiApiInfoParamChecker();
	}

	@ResponseBody
	public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try{
			String apiName = request.getParameter("apiName");
			// groupId must be numeric; a missing or malformed value throws here and goes to
			// printErrorInfo.
			int groupId = Integer.valueOf(request.getParameter("groupId"));
			String description = request.getParameter("description");
			WeiApiInfo weiApiInfo = new WeiApiInfo();
			weiApiInfo.setApiName(apiName);
			weiApiInfo.setGroupId(groupId);
			// A missing description becomes an empty string, so the model does not hold null here.
			if(description == null) {
				description = "";
			}
			weiApiInfo.setDescription(description);
			boolean result = this.weiApiInfoService.insertWeiApiInfo(weiApiInfo);
			String resultStr = WeiserviceJsonUtil.convertBooleanToJson(result);
			printResultInfo(request, response, resultStr);
		} catch(Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
