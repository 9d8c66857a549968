/*
 * Serves interface-group reads in three shapes chosen by the id parameter: all groups paged with a
 * total count, several groups from a comma-separated id string, or a single group. Each branch
 * fills resultStr through a different WeiserviceJsonUtil overload, and a single printResultInfo
 * call writes it at the end.
 */
package com.weibo.api.weiservice.servlet;

import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiGroupInfo;
import com.weibo.api.weiservice.servlet.checker.GetWeiApiGroupParamChecker;
import com.weibo.api.weiservice.util.WeiserviceJsonUtil;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 【接口描述】
 * 平台管理：获取接口分组信息
 * 
 * 【请求方式】
 * POST
 * 
 * 【请求参数】
 * id:数据库中的ID，可批量
 * page_size:页面数目,可选
 * page_cur:当前页面,可选
 * 
 * 【输出说明】
 * 如果存在的话，会输出4个参数。成功的话直接输出格式化的字符串。
 * 如果是有id的话，输出id、groupName、modeId、description 4个参数。如下所示：
 * 1, weibo.common, 1, common interfaces
 * 
 *如果没有id的话，会输出 totalCount 和 totalRecords 两个参数。其中 totalRecords 有和上面一样的四个参数。如下所示：
 * {"totalCount":1,"totalRecords":[{"modeId":1,"id":1,"groupName":"weibo.common","description":"common interfaces"}]}
 *
 * 【应用说明】
 * 其他服务可通过本服务，获得接口分组信息。
 * 
 */
public class GetWeiApiGroupServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Puts the group-query checker into the inherited paramChecker after the base init.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		paramChecker = new GetWeiApiGroupParamChecker();
	}

	@ResponseBody
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Any exception in any of the three branches, including a NumberFormatException from a bad
		// single id, ends in printErrorInfo.
		try {
			// 获取参数
			String idStr = request.getParameter("id");

			// 获取接口分组
			String resultStr = "";
			// Branch choice traced: with no id parameter the first branch runs; with id="1,2,3"
			// the comma sends it to the batch branch; with id="7" it reaches the single lookup. In
			// the first branch, count is the total number of groups, while the list holds only the
			// page described by getSearchParam's page_size and page_cur.
			if (idStr == null) {
				// 获取接口分组总条数
				int count = weiApiGroupService.getTotalWeiApiGroupListCount();

				// 获取搜索参数
				SearchParam searchParam = getSearchParam(request);

				// 获取接口分组列表
				List<WeiApiGroupInfo> apiGroupInfoList = weiApiGroupService.getTotalWeiApiGroupList(searchParam);

				// 打印结果
				resultStr = WeiserviceJsonUtil.convertWeiApiGroupToJson(count, apiGroupInfoList);
			} else if (idStr.contains(",")) {
				// 批量获取接口分组
				List<WeiApiGroupInfo> apiGroupInfoList = weiApiGroupService.getWeiApiGroupList(idStr);

				// The batch branch hands the raw id string, such as "1,2,3", straight to
				// getWeiApiGroupList without splitting it here. Its output comes from the
				// list-only overload, which takes no count.
				resultStr = WeiserviceJsonUtil.convertWeiApiGroupToJson(apiGroupInfoList);
			} else {
				// Reached only when id has no comma. Input like "7," contains one, so it takes the
				// batch branch instead of failing to parse here.
				int id = Integer.valueOf(idStr);
				WeiApiGroupInfo weiApiGroupInfo = weiApiGroupService.getWeiApiGroup(id);

				// 打印结果
				resultStr = WeiserviceJsonUtil.convertWeiApiGroupToJson(weiApiGroupInfo);
			}
			
			printResultInfo(request, response, resultStr);
		} catch (Exception e) {
			printErrorInfo(request, response, e);
		}
	}

}
