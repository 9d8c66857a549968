/*
 * Immutable value object built in one constructor call and read through getters only; uid and
 * count are fixed once built.
 */
package cn.galvevio.api.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户收到的评分：评分人 tids、对应的分数 scores 和评分时间 uptimes 按下标一一对应，
 * count 为评分次数（字段与 FeedbackScoreWrap 一致）
 */
public class FeedbackScore implements Serializable {

	private static final long serialVersionUID = 1912618005478713504L;

	private final long uid;

	private final int count;

	private final List<Long> tids;

	private final List<Float> scores;

	private final List<Long> uptimes;

	public FeedbackScore(long uid, int count, List<Long> tids, List<Float> scores, List<Long> uptimes) {
		this.uid = uid;
		this.count = count;
		// The three lists are kept as passed, not copied, so later changes made through the
		// caller's references show here too; nothing checks that their sizes agree with each other
		// or with count.
		this.tids = tids;
		this.scores = scores;
		this.uptimes = uptimes;
	}

	public long getUid() {
		return uid;
	}

	public int getCount() {
		return count;
	}

	public List<Long> getTids() {
		return tids;
	}

	public List<Float> getScores() {
		return scores;
	}

	public List<Long> getUptimes() {
		return uptimes;
	}
}
