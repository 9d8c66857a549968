/*
 * Reads and writes flags and a 16-bit number packed into the upper half of a long state word,
 * leaving the lower 32 bits to callers. The number occupies bits 32 to 47, the same bits the flag
 * constants address, so setting the number 40 (binary 101000) turns on bits 35 and 37. Every
 * predicate is built on check, and the Status-based ones read the status's weiboState field.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.Status;

/**
 * 判断微博、评论等的状态
 **/

public class WeiboStateUtil {
	public static final int MAINSITE_STATE = 32;
	public static final int RUMOR_BIT = 33;
	
	public static final int FORBID_REPOST_BIT = 34;
	public static final int REPOST_AUDIT_BEFORE_BIT = 35;
	public static final int REPOST_AUDIT_AFTER_BIT = 36;	
	public static final int FORBID_COMMENT_BIT = 37;
	public static final int COMMENT_AUDIT_BEFORE_BIT = 38;
	public static final int COMMENT_AUDIT_AFTER_BIT = 39;
	
	public static final int FORBID_STATUS_DELETE_BIT = 40;
	public static final int FORBID_AD_COMMENT = 41;	
	public static final int FORBID_ATTITUDE = 42;
	public static final int GREEN_TAG = 43;
	
	public static final int FORBID_REPOST_SHOW_ALL_BIT = 44;
	public static final int FORBID_REPOST_SHOW__VERIFIED_BIT = 45;
	public static final int FORBID_COMMENT_SHOW_ALL_BIT = 46;
	public static final int FORBID_COMMENT_SHOW_VERIFIED_BIT = 47;
	
	public static final int MLEVEL_MAX_VALUE = 65535;
	
	
	/*************************以上是状态位**********************************/
	
	public static long setWeiboState(long state, int mainSiteState){
		// ORs the value into the upper 32 bits without clearing what is already there; the lower
		// 32 bits are never touched, because the shift moves even a sign-extended negative value
		// entirely above bit 31.
		return (state | ((long)mainSiteState << MAINSITE_STATE));
	}
	
	// 返回高32位
	public static int getMainSiteState(long state){
		// Unlike getRumor, this keeps all 32 upper bits, because the int cast keeps exactly the 32
		// bits left after the shift.
		return (int)(state >> MAINSITE_STATE) ;
	}
	
	// 32-47bit, 获取16位谣言数字
	public static int getRumor(long state){
		// Only bits 32 to 47 count here; bits 48 to 63 are masked away, so an upper half holding
		// 0x10005 reads as 5.
		int rumor = (int)(state >> MAINSITE_STATE) & MLEVEL_MAX_VALUE;
		return rumor;
	}
	
	// 微博是否可删除，true代表不可删除
	public static boolean isDeleteForbid(long weiboState){
		
		boolean audit_after_forbid = check(weiboState, COMMENT_AUDIT_AFTER_BIT);
		boolean mobile_forbid = check(weiboState, MAINSITE_STATE);
		
		boolean self_delete = check(weiboState, FORBID_ATTITUDE);
		
		if (audit_after_forbid || mobile_forbid || self_delete) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// 设置16位谣言数字
	public static long setRumor(long state, int rumor){
		// Values above 65535 keep only their low 16 bits, so 65537 is stored as 1; negative values
		// are not masked and fill all 32 upper bits, which getRumor then reads as 65535.
		if(rumor >MLEVEL_MAX_VALUE){
			rumor = rumor&MLEVEL_MAX_VALUE;
		}
		// The mask keeps the lower 32 bits and clears the whole upper half before the new number
		// goes in, so bits 48 to 63 set by setWeiboState are lost; state 0xC with rumor 2 gives
		// 0x20000000C.
		return ((state & 0XFFFFFFFFL )| ((long)rumor << MAINSITE_STATE));
	}
	
	// 判断第n个二进制位置是否为1
	public static boolean check(long state, int N) {
		int rs = (int)(state >> N) & 1;
		return rs ==1;
	}
	
	
	// 禁止点赞
	public static boolean isForbidAttitude(Status status) {
		
		return check(status.weiboState,FORBID_AD_COMMENT);
	}
	// 禁止评论
	public static boolean isForbidComment(Status status) {
		return check(status.weiboState, REPOST_AUDIT_AFTER_BIT)
				|| check(status.weiboState, FORBID_COMMENT_BIT);
	}
	
	/**
	 * Reposts count as hidden when bits 43 and 44 are both set, so at most one of isShowAllRepost
	 * and isShowVerifiedUserRepost is true for a given state.
	 */
	public static boolean isShowAllRepost(Status status) {
		return !isNotShowRepost(status) && check(status.weiboState, GREEN_TAG);
	}
	public static boolean isShowVerifiedUserRepost(Status status) {
		return !isNotShowRepost(status) && check(status.weiboState, FORBID_REPOST_SHOW_ALL_BIT);
	}
	public static boolean isNotShowRepost(Status status) {
		// && binds tighter than ||: reposts are hidden when bits 43 and 44 are both set, or when
		// isForbidComment holds and neither bit is set.
		return check(status.weiboState, GREEN_TAG)
				&& check(status.weiboState, FORBID_REPOST_SHOW_ALL_BIT)
				|| (isForbidComment(status)
						&& !check(status.weiboState, GREEN_TAG)
						&& !check(status.weiboState, FORBID_REPOST_SHOW_ALL_BIT));
	}
	/**
	 * Comments count as hidden when bits 45 and 46 are both set, so bit 45 alone selects this
	 * method and bit 46 alone selects the next one; the two are never true together.
	 */
	public static boolean isShowAllComment(Status status) {
		return !isNotShowComment(status) && check(status.weiboState, FORBID_REPOST_SHOW__VERIFIED_BIT);
	}
	public static boolean isShowVerifiedUserComment(Status status) {
		return !isNotShowComment(status) && check(status.weiboState, FORBID_COMMENT_SHOW_ALL_BIT);
	}
	public static boolean isNotShowComment(Status status) {
		return check(status.weiboState, FORBID_REPOST_SHOW__VERIFIED_BIT)
				&& check(status.weiboState, FORBID_COMMENT_SHOW_ALL_BIT);
	}
	
	
	/**
	 * Prints results of setRumor and check calls for inspection by eye; it asserts nothing.
	 */
	public static void main(String args[]) {
		long state = 0;
		System.out.println("get Rumor :" + getRumor(state));
		System.out.println("first :" + Long.toBinaryString(state));
		state = setRumor(state, 40);
		System.out.println("get Rumor1:" + getRumor(state));
		
		
		System.out.println("second :" + Long.toBinaryString(state));
		System.out.println("check:" + check(state, 37));
		state = setRumor(state, 0);
		System.out.println("get Rumor0:" + getRumor(state));
		System.out.println("third :" + Long.toBinaryString(state));
		
		System.out.println("test extend rumor..");
		state = 0xC;  // 2^2 + 2^3 = 12
		// 2
		state = setRumor(state, 2);
		System.out.println("get Rumor 2:" + getRumor(state));
		// 4
		state = setRumor(state, 4);
		System.out.println("get Rumor 4:" + getRumor(state));
		// 8
		state = setRumor(state, 8);
		System.out.println("get Rumor 8:" + getRumor(state));
		// 16
		state = setRumor(state, 16);
		System.out.println("get Rumor 16:" + getRumor(state));
		
		
		System.out.println("get Rumor 0:" + check(state, REPOST_AUDIT_AFTER_BIT));
		System.out.println("get Rumor 0:" + check(state, 33));
		
		
		state = setRumor(state, 32);
			
		System.out.println("get Rumor 32:" + getRumor(state));
		
		
		System.out.println("get Rumor 0:" + check(state, 37));
		
		// 64
		state = setRumor(state, 0x40);
		System.out.println("get Rumor 64:" + getRumor(state));
		System.out.println("get Rumor 64:" + Long.toBinaryString(getRumor(state)));
		 
		// 1
		state = setRumor(state, 1);
		System.out.println("get Rumor 0:" + getRumor(state));
		
		System.out.println("isDeletable:" + isDeleteForbid(state));
		
		state = setRumor(state, 40);
		
		System.out.println("get Rumor 0:" + getRumor(state));
		
		System.out.println("get Rumor 0:" + check(state, 37));
		
		state = setRumor(state, 37);
		
		System.out.println("get Rumor 0:" + getRumor(state));
		
		System.out.println("isDeletable:" + (state));
		
		
		int []states = {14370,26644,14404,30756,18450,10280,10308};
		
		for(int i=0;i<states.length;i++){
			state = setRumor(0,states[i]);
			
			int m = 1;
			StringBuilder bld = new StringBuilder();
			// Walks bit positions 0 through 16 of the raw value, doubling m on each pass, and
			// lists each set position with its power of two; position j corresponds to state bit
			// 32 plus j.
			for(int j=0;j<=16;j++){
				if((m&states[i])>0){
					bld.append(j + ",").append(m&states[i]).append("|");
				}
				m *= 2;
			}
			System.out.println(bld.toString());
			
			
			System.out.println("get Rumor FORBID_COMMENT_SHOW_ALL_BIT:" + check(state, 45));
			System.out.println("get Rumor FORBID_COMMENT_SHOW_VERIFIED_BIT:" + check(state, 46));
			
			System.out.println("get Rumor comment not all:" + (check(state, 45) && check(state, 46)));
			
			System.out.println("get Rumor FORBID_REPOST_SHOW_ALL_BIT:" + check(state, 43));
			System.out.println("get Rumor FORBID_REPOST_SHOW__VERIFIED_BIT:" + check(state, 44));	
			System.out.println("get Rumor repost not all:" + (check(state, 43) && check(state, 44)));
		}
		 
	}
}
