/*
 * Serializable result holder for one account timeline page: a list of cards, two sets of user ids,
 * the id bounds and a cursor. Every field is public and is also exposed through getters and
 * setters. The setters store the given collection reference as it is.
 */
package com.weibo.graph.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountTimelineResultModel implements Serializable {

	private static final long serialVersionUID = -1913316471594967218L;

	/**
	 * The collections start empty rather than null, so callers can add to them at once. A setter
	 * given null replaces them with null.
	 */
	public List<AccountTimelineCardModel> cardList = new ArrayList<AccountTimelineCardModel>();
	public Set<Long> userForInfo = new HashSet<Long>();
	public Set<Long> userForRemark = new HashSet<Long>();
	/**
	 * maxId and minId stay -1 unless something sets them.
	 */
	public long maxId = -1;
	public long minId = -1;
	/**
	 * nextCursor stays null until it is set.
	 */
	public String nextCursor;


    public List<AccountTimelineCardModel> getCardList() {
        return cardList;
    }
    public void setCardList(List<AccountTimelineCardModel> cardList) {
        this.cardList = cardList;
    }
    public Set<Long> getUserForInfo() {
        return userForInfo;
    }
    public void setUserForInfo(Set<Long> userForInfo) {
        this.userForInfo = userForInfo;
    }
    public Set<Long> getUserForRemark() {
        return userForRemark;
    }
    public void setUserForRemark(Set<Long> userForRemark) {
        this.userForRemark = userForRemark;
    }
    public long getMaxId() {
        return maxId;
    }
    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }
    public long getMinId() {
        return minId;
    }
    public void setMinId(long minId) {
        this.minId = minId;
    }
    public String getNextCursor() {
        return nextCursor;
    }
    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }
}
