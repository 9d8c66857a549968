/*
 * Holds one page of timeline statuses with its paging data: a total count, the cursors for the
 * previous and next pages, and an interval. The one-argument constructor leaves these at zero
 * until setCursor fills them, and the id and ad arrays are plain public fields with no setter
 * here.
 */
package cn.galvevio.api;

import java.util.List;

public class Feed {
	public List<Status> statuses;
	public int totalNumber;
	public long previousCursor;
	public long nextCursor;
	public int interval;
	public long[] filterdId;
	public long[] advertises;
	
	public long[] adId;
	public String[] adMark;
	
    public Feed(List<Status> statuses) {
        this.statuses = statuses;
    }

    /**
     * Argument order puts nextCursor before previousCursor, the reverse of the field order, so
     * callers must pass them in this order.
     */
    public Feed(List<Status> statuses, int totalNumber, long nextCursor, long previousCursor, int interval) {
        this.statuses = statuses;
        this.totalNumber =totalNumber;
        this.previousCursor =previousCursor;
        this.nextCursor =nextCursor;
        this.interval=interval;
    }
    
    public void setCursor(int totalNumber, long nextCursor, long previousCursor, int interval) {
        this.totalNumber =totalNumber;
        this.previousCursor =previousCursor;
        this.nextCursor =nextCursor;
        this.interval=interval;
    }
}
