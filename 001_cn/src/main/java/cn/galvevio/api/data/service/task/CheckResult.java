package cn.galvevio.api.data.service.task;

import java.util.Set;

/**
 * 一个fromuid的批量检查结果
 */
public class CheckResult {
	private final long fromUid;
	/**
	 * Null until setResultSet is called.
	 */
	private Set<Long> resultSet;

	public CheckResult(long fromUid) {
		this.fromUid = fromUid;
	}

	/**
	 * Boxes the primitive fromUid, so this is never null.
	 */
	public Long getFromUid() {
		return fromUid;
	}

	public Set<Long> getResultSet() {
		return resultSet;
	}

	public void setResultSet(Set<Long> resultSet) {
		this.resultSet = resultSet;
	}
}
