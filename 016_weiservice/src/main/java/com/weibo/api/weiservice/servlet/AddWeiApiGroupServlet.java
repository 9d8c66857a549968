/*
 * Creates an API group from the groupName, optional modeId and optional description parameters,
 * then writes the boolean insert result as JSON. Any error is turned into an error response by
 * printErrorInfo.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.model.WeiApiGroupInfo;
import com.weibo.api.weiservice.servlet.checker.AddWeiApiGroupParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/** 新建api组 */
public class AddWeiApiGroupServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Installed after super.init so that doService checks this endpoint's parameters first.
		this.paramChecker = new AddWeiApiGroupParamChecker();
	}

	@ResponseBody
	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try{
			WeiApiGroupInfo weiApiGroupInfo = new WeiApiGroupInfo();
			String groupName = request.getParameter("groupName");
			// modeId is set only when supplied, so a group can be created without a mode; a
			// non-numeric value throws NumberFormatException.
			if(request.getParameter("modeId") != null) {
				int modeId = Integer.valueOf(request.getParameter("modeId"));
				weiApiGroupInfo.setModeId(modeId);
			}
			String description = request.getParameter("description");
			// A missing description is stored as an empty string rather than null.
			if(description == null) {
				description = "";
			}
			weiApiGroupInfo.setGroupName(groupName);
			weiApiGroupInfo.setDescription(description);
			boolean result = this.weiApiGroupService.insertWeiApiGroup(weiApiGroupInfo);
			String resultStr = WeiserviceJsonUtil.convertBooleanToJson(result);
			printResultInfo(request, response, resultStr);
		} catch(Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
