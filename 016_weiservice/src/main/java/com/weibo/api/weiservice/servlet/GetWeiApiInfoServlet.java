/*
 * Serves interface-record reads in four shapes chosen by the id and groupId parameters: everything
 * paged with a total, one group's records paged with that group's count, a batch from a
 * comma-separated id string, or one record. Each branch sets resultStr, and a single
 * printResultInfo call writes it afterwards.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiInfo;
import com.weibo.api.weiservice.servlet.checker.GetWeiApiInfoParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 平台管理：获取接口信息
 * 
 * 【请求方式】
 * POST
 * 
 * 【请求参数】
 * id: 数据库中的ID，可批量
 * groupId:接口所属的接口分组
 * page_size:页面数目,可选
 * page_cur:当前页面,可选
 * 
 * 【输出说明】
 * 如果存在的话，会输出4个参数。成功的话直接输出格式化的字符串。
 * 如果是有id或者groupId的话，输出id、groupId、apiName、description 4个参数。
 * 如下所示：
 * 2, 1, weibo.common.time, common interfaces
 * 
 *如果啥参数都没的话，会输出 totalCount 和 totalRecords 两个参数。其中 totalRecords 有和上面一样的四个参数。如下所示：
 * {"totalCount":1,"totalRecords":[{"id":2,"description":"common interfaces","groupId":1,"apiName":"weibo.common.time"}]}
 *
 * 【应用说明】
 * 其他服务可通过本服务，获得接口信息。
 * 
 */
public class GetWeiApiInfoServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Stores the interface-query checker in the inherited paramChecker once super.init has
	 * finished.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		paramChecker = new GetWeiApiInfoParamChecker();
	}
	
	@ResponseBody
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Both parameters are read before branching, so their null or non-null state alone picks
		// the branch. Every exception raised below is reported through printErrorInfo.
		try {
			// 获取参数
			String idStr = request.getParameter("id");
			String groupIdStr = request.getParameter("groupId");
			
			// 获取接口信息
			String resultStr = "";
			// The branches are tested in order. No id and no groupId gives the full list. A
			// groupId without an id gives that group's list. Any non-null id wins over groupId, so
			// id=2&groupId=1 looks up record 2 alone and ignores the group.
			if (idStr == null && groupIdStr == null) {
				// 获取总接口信息数目
				int count = weiApiInfoService.getTotalWeiApiInfoListCount();
				
				// 获取搜索参数
				SearchParam searchParam = getSearchParam(request);
				
				// 获取接口信息列表
				List<WeiApiInfo> apiInfoList = weiApiInfoService.getTotalWeiApiInfoList(searchParam);
				
				// 打印结果
				resultStr = WeiserviceJsonUtil.convertWeiApiInfoToJson(count, apiInfoList);
			} else if (idStr == null && groupIdStr != null) {
				// groupId is parsed only in this branch. A bad value such as "g1" throws here,
				// before either service call is made.
				int groupId = Integer.valueOf(groupIdStr);

				// 获取搜索参数
				SearchParam searchParam = getSearchParam(request);

				// 获取接口信息
				List<WeiApiInfo> apiInfoList = weiApiInfoService.getWeiApiInfoList(groupId, searchParam);
				// The count covers the whole group, not just the page. For example, a group of 25
				// records with page_size 10 returns 10 records and a count of 25.
				int count = weiApiInfoService.getWeiApiInfoListCount(groupId);
				resultStr = WeiserviceJsonUtil.convertWeiApiInfoToJson(count, apiInfoList);
			} else if (idStr.contains(",")) {
				// 批量获取接口信息
				List<WeiApiInfo> apiInfoList = weiApiInfoService.getBatchWeiApiInfoList(idStr);
				// By this point id is non-null. A comma in it, as in "2,3", sends the raw string
				// to getBatchWeiApiInfoList, and the count-free overload formats the result.
				resultStr = WeiserviceJsonUtil.convertWeiApiInfoToJson(apiInfoList);
			} else {
				// Only an id without commas gets here. It must parse as an int, or the catch takes
				// over.
				int id = Integer.valueOf(idStr);
				WeiApiInfo weiApiInfo = weiApiInfoService.getWeiApiInfo(id);

				// 打印结果
				resultStr = WeiserviceJsonUtil.convertWeiApiInfoToJson(weiApiInfo);
			}
			
			printResultInfo(request, response, resultStr);
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
