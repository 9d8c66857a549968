/*
 * Page and page size holder with no checks; both default to 0.
 */
package com.weibo.api.weiservice.model;

/**
 * 分页参数：page从1开始，pageNum为每页条数。
 */
public class SearchParam {

	private int page;
	private int pageNum;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

}
