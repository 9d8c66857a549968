/*
 * Records a score one user gives another and reads a user's FeedbackScore, both as stored and
 * decayed.
 */
package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.FeedbackScore;

public interface FeedbackScoreService {
	public boolean operateScore(long evaluator, long evaluatuee, int score, boolean feedback);
	public FeedbackScore getFeedbackScores(long uid);
	public FeedbackScore getDecayedScores(long uid);
}
