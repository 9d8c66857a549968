package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.json.Jsonable;
import cn.galvevio.api.commons.util.xml.Xmlable;

import java.io.Serializable;

/**
 * 针对某一条微博信息的各项计数,包含转发数,评论数，表态数<br>
 * <p>
 * JSON格式: {"id":1612197403,"comments":0,"rt":1} </p>
 *
 */
public class StatusCount implements Jsonable, Xmlable, Serializable {

    private long          id;
	private int           repost;
	private int		        comment;
	private int           like;
	private int           read;



	/** 输出格式进行兼容 **/
	private boolean 		countsFormat = true;

	private boolean         isRead = false;


	/**
	 * Counts start at zero, and countsFormat starts true.
	 */
	public StatusCount() {

	}

	public StatusCount(long id) {
		this.id = id;
	}

	@Override
	public String toJson() {
		JsonBuilder jsonBuilder = new JsonBuilder();
		jsonBuilder.append("id", id);
		jsonBuilder.append("comments", comment);
		// The default (true) writes only "rt" and leaves out likes. False writes "reposts" and
		// "attitudes" as well, so callers choose the key set through setCountsFormat.
		if (countsFormat) {
			jsonBuilder.append("rt", repost);
		} else {
			jsonBuilder.append("reposts", repost);
			jsonBuilder.append("attitudes", like);
		}
		// "reads" appears only after setIsRead(true); setting the read count alone does not output
		// it.
		if (isRead) {
			jsonBuilder.append("reads",read);
		}
		return jsonBuilder.flip().toString();
	}

	/**
	 * 返回XML格式<br>
	 * <p>
	 * 如: </p>
	 * <count> <id>1609119757</id> <comments>0</comments> <rt>1</rt> </count>
	 */
	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<count>");
		sb.append("<id>").append(id).append("</id>");
		sb.append("<comments>").append(comment).append("</comments>");
		sb.append("<rt>").append(repost).append("</rt>");
		sb.append("</count>");
		String result = sb.toString();
		return result;
	}

	public long getId() {
		return id;
	}

	public int getRepost() {
		return repost;
	}

	public int getComment() {
		return comment;
	}

	public int getLike() {
		return like;
	}

	public int getRead() {
		return read;
	}

	public boolean isCountsFormat() {
		return countsFormat;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param repost the repost to set
	 */
	public void setRepost(int repost) {
		this.repost = repost;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(int comment) {
		this.comment = comment;
	}

	/**
	 * @param like the like to set
	 */
	public void setLike(int like) {
		this.like = like;
	}

	/**
	 * @param read the read to set
	 */
	public void setRead(int read) {
		this.read = read;
	}

	/**
	 * @param countsFormat the countsFormat to set
	 */
	public void setCountsFormat(boolean countsFormat) {
		this.countsFormat = countsFormat;
	}

	/**
	 * @param isRead the isRead to set
	 */
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

}
