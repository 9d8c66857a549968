/*
 * Decides whether a user is in an A/B rollout. A uid passes when it is in the white list, or when
 * its bucket is in the on-list; the bucket is uid mod 100, with 0 counted as 100. Both lists are
 * static and change at runtime through the add and remove methods, which report each call on
 * standard output.
 */
package cn.galvevio.api.data.utils;

import java.util.ArrayList;
import java.util.List;

public class ABStrategy {
	
	private static List<Long> whiteUser = new ArrayList<Long>();
	private static int MAX_NUMBER = 100;
	private static int MIN_NUMBER = 1;
	private static List<Integer> onList = new ArrayList<Integer>();
	static{
		whiteUser.add( 2597571501l );
		whiteUser.add( 2598342317l );
	}
	
	public static boolean isABValid(long uid){
		if(whiteUser.contains(uid))
			return true;
		// Bucket is uid mod 100, giving 0 to 99; for example uid 2597571501 falls in bucket 1.
		// Bucket 0 is counted as 100, since addOnNumber needs 1 to 100.
		int onNumber = (int) (uid % MAX_NUMBER);
		if(onNumber == 0)
			onNumber = MAX_NUMBER;
		if(onList.contains(onNumber))
			return true;
		return false;
	}
	
	/**
	 * Only the first uid decides; null or an empty array gives false.
	 */
	public static boolean isABValid(long[] uids){
		if(uids != null && uids.length > 0){
			return isABValid(uids[0]);
		}
		return false;
	}

	public static String getWhiteUsers(){
		return whiteUser.toString();
	}
	public static String getOnList(){
		return onList.toString();
	}
	
	/**
	 * Non-positive ids and ids already present are rejected with false.
	 */
	public static boolean addWhiteUser(long uid){
		if(uid > 0 && !whiteUser.contains(uid)){
			System.out.println("abstrategy add white user :" + uid);
			return whiteUser.add(Long.valueOf(uid));
		}
		System.out.println("abstrategy invalid(or existed) white user :" + uid);
		return false;
	}
	
	public static boolean removeWhiteUser(long uid){
		if(whiteUser.contains(uid)){
			System.out.println("abstrategy remove white user :" + uid);
			// Boxing selects List.remove(Object), so the id is removed by value.
			return whiteUser.remove(Long.valueOf(uid));
		}
		System.out.println("abstrategy not existed user :" + uid);
		return false;
	}
	
	
	public static boolean addOnNumber(int number){
		// The range check allows 100, which stands for uid bucket 0. Duplicates are not checked,
		// so a number can be added twice.
		if(number <= MAX_NUMBER && number >= MIN_NUMBER){
			System.out.println("abstrategy add on number :" + number);
			return onList.add(Integer.valueOf(number));
		} 
		System.out.println("abstrategy number must between "+ MIN_NUMBER +" and " + MAX_NUMBER );
		return false;
	}
	
	public static boolean removeOnNumber(int number){
		if(number <= MAX_NUMBER && number >= MIN_NUMBER){
			System.out.println("abstrategy remove on number :" + number);
			if(onList.contains(number))
				return onList.remove(Integer.valueOf(number));
		} else {
			System.out.println("abstrategy number must between "+ MIN_NUMBER +" and " + MAX_NUMBER );
		}
		return false;
	}

}
