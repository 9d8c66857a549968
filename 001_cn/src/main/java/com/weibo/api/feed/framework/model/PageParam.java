/*
 * Serializable bag of paging inputs: a page number and count, id bounds (sinceId, maxId, maxAid,
 * minAid), block paging, and four flags set only by the boolean constructor or by setters. The
 * numeric constructors chain downward into the nine-argument one that assigns the fields. Each
 * step pads the missing trailing arguments with 0, and reload finally with false.
 * needFixMobilePagination starts true in every case.
 */
package com.weibo.api.feed.framework.model;

import java.io.Serializable;

/**
 * 分页参数
 * 
 */
public class PageParam implements Serializable {
    private static final long serialVersionUID = -8657770707150909522L;
	
	private int page;
	private int count;
	private long sinceId;
	private long maxId;
	private long maxAid;
    private long minAid;
	private int blockPage;
	private int blockCount;
	/**
	 * True by default and set by no constructor, so only setNeedFixMobilePagination(false) turns
	 * it off.
	 */
	private boolean needFixMobilePagination = true;


	// PC端的分页参数
    private boolean reload;
    private boolean pageUp;
    private boolean pageDown;
    private boolean loadMode;
    
	public PageParam(){
	}
	
	/**
	 * Sets only page, count and the four flags, leaving all ids and block fields at 0. Because int
	 * literals widen to long but not to boolean, new PageParam(1, 20, 0, 0, 0, 0) picks the long
	 * overload, not this one.
	 */
	public PageParam(int page, int count, boolean reload,boolean pageUp ,boolean pageDown,boolean loadMode){
	    this.page = page;
        this.count = count;
        this.reload = reload;
        this.pageUp = pageUp;
        this.pageDown = pageDown;
        this.loadMode = loadMode;
	}

	/**
	 * Example: new PageParam(2, 20) gives page 2, count 20, all four ids 0, blockPage and
	 * blockCount 0, and reload false.
	 */
	public PageParam(int page, int count) {
        this(page, count, 0, 0, 0, 0);
	}
	
	public PageParam(int page, int count, long sinceId, long maxId) {
        this(page, count, sinceId, maxId, 0, 0);
	}

    public PageParam(int page, int count, long sinceId, long maxId, long maxAid, long minAid) {
        this(page, count, sinceId, maxId, maxAid, minAid, 0, 0);
    }
	
	public PageParam(int page, int count, long sinceId, long maxId, long maxAid,long minAid, int blockPage, int blockCount) {
	    this(page, count, sinceId, maxId, maxAid, minAid, blockPage, blockCount, false);
	}
	
	/**
	 * Only constructor that assigns the id and block fields; pageUp, pageDown and loadMode are
	 * left false here.
	 */
	public PageParam(int page, int count, long sinceId, long maxId, long maxAid,long minAid, int blockPage, int blockCount,boolean reload) {
		this.page = page;
		this.count = count;
		this.sinceId = sinceId;
		this.maxId = maxId;
		this.maxAid = maxAid;
		this.minAid = minAid;
		this.blockCount = blockCount;
		this.blockPage = blockPage;
		this.reload=reload;
	}

	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getSinceId() {
		return sinceId;
	}

	public void setSinceId(long sinceId) {
		this.sinceId = sinceId;
	}

	public long getMaxId() {
		return maxId;
	}

	public void setMaxId(long maxId) {
		this.maxId = maxId;
	}
	
	public void setMaxAid(long maxAid) {
		this.maxAid = maxAid;
	}
	
	public long getMaxAid() {
		return maxAid;
	}
	
	public void setMinAid(long minAid) {
		this.minAid = minAid;
	}
	
	public long getMinAid() {
		return minAid;
	}

	public int getBlockPage() {
		return blockPage;
	}

	public void setBlockPage(int blockPage) {
		this.blockPage = blockPage;
	}

	public int getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
	}

	public boolean isNeedFixMobilePagination() {
		return needFixMobilePagination;
	}

	public void setNeedFixMobilePagination(boolean needFixMobilePagination) {
		this.needFixMobilePagination = needFixMobilePagination;
	}
	   public boolean isReload() {
	        return reload;
	    }

	    public void setReload(boolean reload) {
	        this.reload = reload;
	    }

	    public boolean isPageUp() {
	        return pageUp;
	    }

	    public void setPageUp(boolean pageUp) {
	        this.pageUp = pageUp;
	    }

	    public boolean isPageDown() {
	        return pageDown;
	    }

	    public void setPageDown(boolean pageDown) {
	        this.pageDown = pageDown;
	    }

	    public boolean isLoadMode() {
	        return loadMode;
	    }

	    public void setLoadMode(boolean loadMode) {
	        this.loadMode = loadMode;
	    }
	

}
