/*
 * Pairs a uid with its access count, ordered so that a sort puts the highest count first.
 */
package com.weibo.graph.util.Monitor;

/**
 * 
 *  Compare user with  useNum
 */
public class UserCompare implements Comparable{

	private long uid;
	private int useNum;
	
	public UserCompare(Long uid,int useNum)
    {
        this.uid=uid;
        this.useNum=useNum;
    }

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getUseNum() {
		return useNum;
	}

	public void setUseNum(int useNum) {
		this.useNum = useNum;
	}

	@Override
	public int compareTo(Object o) {
		// The reversed subtraction gives descending order; monitor counts are positive, so the
		// difference cannot overflow.
		return ((UserCompare) o).getUseNum() - this.useNum;
	}
}
