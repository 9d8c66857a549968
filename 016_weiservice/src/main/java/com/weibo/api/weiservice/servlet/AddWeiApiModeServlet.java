/*
 * Creates a mode from the mode parameter via WeiApiModeService and writes the boolean insert
 * result as JSON; failures are reported by printErrorInfo.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.model.WeiApiMode;
import com.weibo.api.weiservice.servlet.checker.AddWeiApiModeParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/** 新增统一模式 */
public class AddWeiApiModeServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Assigned after super.init, which leaves it null, so that doService validates this
		// endpoint.
		this.paramChecker = new AddWeiApiModeParamChecker();
	}

	@ResponseBody
	public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try{
			// The raw parameter becomes the mode name; setUserMode later derives list names such
			// as "weiapi_<mode>_wl" from it.
			String mode = request.getParameter("mode");
			WeiApiMode weiApiMode = new WeiApiMode();
			weiApiMode.setMode(mode);
			boolean result = this.weiApiModeService.insertWeiApiMode(weiApiMode);
			String resultStr = WeiserviceJsonUtil.convertBooleanToJson(result);
			printResultInfo(request, response, resultStr);
		} catch(Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
