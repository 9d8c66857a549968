/*
 * Mutable bean linking a uid to a temporary nick and the time it was given; each field reads 0 or
 * null until its setter runs.
 */
package cn.galvevio.api.user.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 系统临时赠送给用户的昵称
 */
public class TmpNick implements Serializable {

	private static final long serialVersionUID = -1736720318937146425L;

	private long uid;

	private String nick;

	/**
	 * 赠送时间
	 */
	private Date createTime;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// createTime is printed through Date.toString, or as "null" when unset.
		return "TmpNick [uid=" + uid + ", nick=" + nick + ", createTime=" + createTime + "]";
	}
}
