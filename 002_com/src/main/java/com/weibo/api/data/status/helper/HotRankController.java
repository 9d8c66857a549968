/*
 * Declares a contract for admitting an id by score and for deriving a new score from a created
 * value and the current score.
 */
package com.weibo.api.data.status.helper;

public interface HotRankController {
	public boolean haveAccess(long id, double score);
	
	public double genNewScore(long created, double score);
}
