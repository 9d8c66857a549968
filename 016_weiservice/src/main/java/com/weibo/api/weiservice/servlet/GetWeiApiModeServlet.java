/*
 * Reads interface modes: with no id, a page of all modes together with the total count; otherwise
 * the single mode with that numeric id. Both branches set resultStr, which one printResultInfo
 * call then writes.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiMode;
import com.weibo.api.weiservice.servlet.checker.GetWeiApiModeParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 平台管理：获取接口模式信息
 * 
 * 【请求方式】
 * POST
 * 
 * 【请求参数】
 * id: 数据库中的ID
 * page_size:页面数目,可选
 * page_cur:当前页面,可选
 * 
 * 【输出说明】
 * 如果存在的话，会输出3个参数。成功的话直接输出格式化的字符串。
 * 如果是有id的话，输出id、modeName、description 3个参数。如下所示：
 * 1, common, common mode
 * 
 *如果啥参数都没的话，会输出 totalCount 和 totalRecords 两个参数。其中 totalRecords 有和上面一样的三个参数。如下所示：
 * {"totalCount":1,"totalRecords":[{"id":2,"modeName":"common","description":"common mode"}]}
 *
 * 【应用说明】
 * 其他服务可通过本服务，获得接口模式信息。
 * 
 */
public class GetWeiApiModeServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Installs the mode-query checker into the inherited paramChecker after the base init.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		paramChecker = new GetWeiApiModeParamChecker();
	}
	
	@ResponseBody
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Unlike the group and interface queries, there is no comma branch here. An id such as
		// "1,2" reaches Integer.valueOf, throws NumberFormatException and ends in printErrorInfo.
		try {
			String idStr = request.getParameter("id");
			String resultStr = "";
			// The total comes from getWeiApiModeListCount and is independent of paging. The list
			// itself is limited by the page_size and page_cur values that getSearchParam reads.
			if (idStr == null) {
				// 获取总记录数
				int count = weiApiModeService.getWeiApiModeListCount();
				
				// 获取搜索参数
				SearchParam searchParam = getSearchParam(request);
				
				// 获取接口模式信息列表
				List<WeiApiMode> apiModeList = weiApiModeService.getTotalWeiApiModeList(searchParam);			

				// 打印结果
				resultStr = WeiserviceJsonUtil.convertWeiApiModeToJson(count, apiModeList);
			} else {
				// A numeric id such as "1" selects a single mode, which the single-object overload
				// of convertWeiApiModeToJson formats.
				int id = Integer.valueOf(idStr);
				WeiApiMode weiApiMode = weiApiModeService.getWeiApiMode(id);
				
				// 打印结果
				resultStr = WeiserviceJsonUtil.convertWeiApiModeToJson(weiApiMode);
			}
			
			printResultInfo(request, response, resultStr);
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
