/*
 * Takes a uid and a comma-separated groupId list, asks WeiApiUserService.addUserGroup to grant
 * those groups, and writes the boolean result as JSON.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.servlet.checker.AddUserGroupParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/** 批量添加用户组权限 */
public class AddUserGroupServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Set after super.init so that doService checks this endpoint's parameters and signature
		// before execute.
		this.paramChecker = new AddUserGroupParamChecker();
	}


	@ResponseBody
	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try{
			// A missing or non-numeric uid throws here and is reported through printErrorInfo.
			long uid = Long.valueOf(request.getParameter("uid"));
			String groupStr = request.getParameter("groupId");
			boolean result = this.weiApiUserService.addUserGroup(uid, groupStr);
			String resultStr = WeiserviceJsonUtil.convertBooleanToJson(result);
			printResultInfo(request, response, resultStr);
		} catch(Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
