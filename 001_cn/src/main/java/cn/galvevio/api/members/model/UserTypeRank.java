/*
 * Holds one user's member type, rank and top-comment flag, and converts it to and from text. It
 * has two storage forms: "type|rank" from toDBString, read back by the long-uid constructor, and
 * "1,type;2,rank;3,top_comment" from toString, read back by the String-info constructor that
 * MembersServiceImpl applies to Redis values. toJsonString leaves out top_comment. The int
 * constructors raise negative values to 0, and the type tests decide member status.
 */
package cn.galvevio.api.members.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class UserTypeRank implements Serializable {
	private static final long serialVersionUID = -6572563973955165096L;
	private String uid;
	private int type;
	private int rank;
	private int top_comment;

	public int getTop_comment() {
		return top_comment;
	}

	public void setTop_comment(int top_comment) {
		this.top_comment = top_comment;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String toDBString() {
		return type + "|" + rank;
	}

	public String toString() {
		return "1," + type + ";" + "2," + rank + ";" + "3," + top_comment;
	}

	public String toJsonString() {
		JsonBuilder builder = new JsonBuilder();
		builder.append("uid", uid);
		builder.append("type", type);
		builder.append("rank", rank);
		return builder.flip().toString();
	}

	public static UserTypeRank getDefaultInstance(String uid) {
		return new UserTypeRank(uid, 0, 0, 0);
	}

	/**
	 * top_comment stays 0 here; negative type and rank are raised to 0.
	 */
	public UserTypeRank(String uid, int type, int rank) {
		setUid(uid);
		if (type < 0) {
			type = 0;
		}
		if (rank < 0) {
			rank = 0;
		}
		this.type = type;
		this.rank = rank;
	}

	/**
	 * Parses "type|rank", so "11|6" gives type 11 and rank 6. Blank input, or input without '|',
	 * becomes 0|0, and unparsable numbers become 0 through NumberUtils. Negatives are not clamped
	 * here.
	 */
	public UserTypeRank(long uid, String sepValue) {
		setUid(String.valueOf(uid));
		if (StringUtils.isBlank(sepValue) || !sepValue.contains("|")) {
			sepValue = "0|0";
		}
		String str[] = sepValue.split("\\|");
		type = NumberUtils.toInt(str[0]);
		rank = NumberUtils.toInt(str[1]);
	}

	public UserTypeRank(String uid, String info) {
		this.uid = uid;
		if (StringUtils.isBlank(info)) {
			this.type = 0;// 默认是0（普通用户)
			this.rank = 0; // 默认0（无序号）
			this.top_comment = 0;
			return;
		}
		// Each segment is cut after the first comma of the whole info, so every key prefix must be
		// one character. For "1,11;2,6;3,0" the cut is at index 2, giving type 11, rank 6 and top
		// 0. Non-numeric text makes Integer.valueOf throw.
		String[] tmp = info.split(";");
		String strType = "0";
		String strRank = "0";
		String srtTopComment = "0";

		if (tmp.length > 0 && tmp[0] != null) {
			strType = tmp[0].substring(info.indexOf(",") + 1);
		}
		type = Integer.valueOf(strType);
		if (tmp.length > 1 && tmp[1] != null) {
			strRank = tmp[1].substring(info.indexOf(",") + 1);
		}
		rank = Integer.valueOf(strRank);

		// The third segment counts only for member types 11–13. A member with no third segment
		// gets top_comment 1; any other type keeps 0.
		if (tmp.length > 2 && tmp[2] != null) {
			if (isMember()) {
				srtTopComment = tmp[2].substring(info.indexOf(",") + 1);
			}
		} else {
			if (isMember()) {
				srtTopComment = "1";
			}
		}
		top_comment = Integer.valueOf(srtTopComment);
	}

	public UserTypeRank(String uid, int type, int rank, int top_comment) {

		setUid(uid);
		if (type < 0) {
			type = 0;
		}
		if (rank < 0) {
			rank = 0;
		}
		if (top_comment < 0) {
			top_comment = 0;
		}
		this.type = type;
		this.rank = rank;
		this.top_comment = top_comment;
	}

	public boolean isMember() {
		return type == 11 || type == 12 || type == 13;
	}
	public boolean isExpectantMember() {
		return type == 14;
	}
	
	public boolean isFullYearMember(){
		return type == 12;
	}

	/** for test */
	public static void main(String args[]) {
		UserTypeRank utr = new UserTypeRank(12345L, "11|6");
		System.out.println(utr.getType());
		System.out.println(utr.getRank());
	}
}
