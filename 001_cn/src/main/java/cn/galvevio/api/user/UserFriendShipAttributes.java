/*
 * Describes one friendship edge: the other user's uid, a relationship kind, the source IP held as
 * a number, an app id and an add time. The nested enum maps kinds to and from byte codes, and
 * picks a storage type and a size limit per kind. The IP is kept as a long and converted to and
 * from dotted form through a table of place values. Equality and hashing look at the uid only, so
 * two edges to the same user with different kinds compare equal.
 */
package cn.galvevio.api.user;

import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.data.storage.StorageAble;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserFriendShipAttributes implements Serializable {
	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 628583390697494510L;

	public enum FriendShipType {
		normal((byte) 0), filtered((byte) 1), secret((byte) 2), close_initiate(
				(byte) 3), close((byte) 4), close_reverse((byte) 5), mix(
				(byte) 6), none((byte) 7), tourist_attention((byte) 8);

		private final byte value;

		private static final Map<Byte, FriendShipType> reflection;
		static {
			// Every constant is registered by its byte code.
			reflection = new HashMap<Byte, UserFriendShipAttributes.FriendShipType>();
			reflection.put((byte) 0, normal);
			reflection.put((byte) 1, filtered);
			reflection.put((byte) 2, secret);
			reflection.put((byte) 3, close_initiate);
			reflection.put((byte) 4, close);
			reflection.put((byte) 5, close_reverse);
			reflection.put((byte) 6, mix);
			reflection.put((byte) 7, none);
			reflection.put((byte) 8, tourist_attention);
		}

		private FriendShipType(byte value) {
			this.value = value;
		}

		public final byte getValue() {
			return value;
		}

		/**
		 * Looks the byte up in the map filled at class load. An unknown code such as 9 or -1 falls
		 * back to normal instead of failing.
		 */
		public static final FriendShipType getValueRepresentFriendShipType(byte value){
			FriendShipType t = reflection.get(value);
			if(null == t){
				return normal;
			}
			return t;
		}

		/**
		 * Only close_initiate and close have a storage type, and every other kind gives null. A
		 * null argument makes the switch throw NullPointerException.
		 */
		public static StorageAble.Type lookUpCacheSuffix(FriendShipType type) {
			switch(type){
			case close_initiate:
				return StorageAble.Type.ties_close_friends_initiate;
			case close:
				return StorageAble.Type.ties_close_friends;
			default:
				return null;
			}
		}
		
		private static final int CLOSE_INIT_LIMIT = 140;
		private static final int CLOSE_LIMIT = 140;
		private static final int DEFAULT_LIMIT = 2000;
		
		/**
		 * close_initiate and close are capped at 140 and every other kind at 2000. A null argument
		 * throws, as in lookUpCacheSuffix.
		 */
		public static int lookUpTiesLimit(FriendShipType type) {
			switch(type){
			case close_initiate:
				return CLOSE_INIT_LIMIT;
			case close:
				return CLOSE_LIMIT;
			default:
				return DEFAULT_LIMIT;
			}
		}
	}
	
	/**
	 * Place values of the first three octets of a dotted address, used by both conversions. The
	 * last octet has place value 1 and is handled after each loop.
	 */
	private static final int[] ipConvertableTable = new int[] { 16777216,
																65536,
																256 };
	private static final int DEFAULT_APPID = 1;
	private static final long DEFAULT_IP = 0L;
	
	private long uid;
	private FriendShipType attribute;
	private long ip;
	private int appId;
	private long addTime;

	/**
	 * Defaults are kind normal, IP 0 and app id 1; uid and addTime stay 0.
	 */
	public UserFriendShipAttributes() {
		this.attribute = FriendShipType.normal;
		this.ip = DEFAULT_IP;
		this.appId = DEFAULT_APPID;
	}

	public UserFriendShipAttributes(long uid, FriendShipType attribute,
			long ip, int appId, long addTime) {
		this.uid = uid;
		// The given kind is stored as is, so a null kind stays null.
		this.attribute = attribute;
		this.ip = ip;
		this.appId = appId;
		this.addTime = addTime;
	}

	public UserFriendShipAttributes(long uid, long addTime) {
		this.uid = uid;
		this.addTime = addTime;

		this.attribute = FriendShipType.normal;
		this.ip = DEFAULT_IP;
		this.appId = DEFAULT_APPID;
	}

	public UserFriendShipAttributes(long uid, int appId, long addTime) {
		this.uid = uid;
		this.addTime = addTime;
		this.appId = appId;

		this.attribute = FriendShipType.normal;
		this.ip = DEFAULT_IP;
	}

	public UserFriendShipAttributes(long uid, FriendShipType attribute,
			long addTime) {
		this.uid = uid;
		this.attribute = attribute;
		this.addTime = addTime;

		this.ip = DEFAULT_IP;
		this.appId = DEFAULT_APPID;
	}
	
	private String toDecimalIPAddress(){
		StringBuilder ipStr = new StringBuilder(15);
		for(int i = 0; i != ipConvertableTable.length; i++){
			// Each step divides by the octet's place value and keeps the remainder mod 256. For
			// example, 167772161 gives 10, 0 and 0, then 1 from the final step, so 10.0.0.1.
			ipStr.append((this.ip / ipConvertableTable[i]) % 256).append(".");
		}
		ipStr.append(this.ip % 256);
		return ipStr.toString();
	}
	
	private long toIntegerIPAddress(String ipStr){
		long ip = 0;
		// A string that fails the check gives 0, the same value as DEFAULT_IP.
		if(isDecimalIpAddress(ipStr)){
			String[] octals = ipStr.split("\\.");
			for(int i = 0; i != ipConvertableTable.length; i++){
				ip += Long.parseLong(octals[i]) * ipConvertableTable[i];
			}
			ip = ip + Long.parseLong(octals[octals.length - 1]);
		}
		return ip;
	}
	
	private boolean isDecimalIpAddress(String ipStr){
		if(null == ipStr || ipStr.isEmpty()){
			return false;
		}
		
		// Scans from the last character down to index 1, rejecting any character that is neither a
		// digit nor a dot. The number of parts and the octet ranges are not checked here.
		for(int i = ipStr.length(); --i > 0; ){
			char temp = ipStr.charAt(i);
			if(!Character.isDigit(temp) && '.' != temp){
				return false;
			}
		}
		
		return true;
	}

	@Override
	public boolean equals(Object object){
		// Equality uses uid only. Null or a non-matching type is not equal. hashCode uses uid to match.
		if(!(object instanceof UserFriendShipAttributes)){
			return false;
		}
		UserFriendShipAttributes target = (UserFriendShipAttributes)object;
		if(this.uid == target.getUid()){
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		// Folds the two halves of uid together, the same result as Long.hashCode, so objects equal
		// by uid hash alike.
		return (int) (this.uid ^ (this.uid >>> 32));
	}
	
	@Override
	public String toString() {
		StringBuilder string = new StringBuilder();
		string.append(getClass().getSimpleName());
		string.append("{");
		string.append("@attribute=").append(this.getAttribute()).append(",");
		string.append("@targetId=").append(this.uid).append(",");
		string.append("@appId=").append(this.appId).append(",");
		// The IP is shown in dotted form through getIpString.
		string.append("@IP=").append(this.getIpString()).append(",");
		string.append("@addTime=").append(this.getAddTime());
		string.append("}");
		return string.toString();
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getUid() {
		return uid;
	}

	public FriendShipType getAttribute() {
		return attribute;
	}

	public void setAttribute(FriendShipType attribute) {
		this.attribute = attribute;
	}

	public long getIp() {
		return ip;
	}

	public String getIpString() {
		return toDecimalIPAddress();
	}

	public void setIp(long ip) {
		this.ip = ip;
	}
	
	public void setIp(String ip){
		this.ip = toIntegerIPAddress(ip);
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	
	public static void main(String[] args){
		UserFriendShipAttributes usa = new UserFriendShipAttributes(1234, System.currentTimeMillis()/1000);
		usa.setIp("255.255.255.255");
		System.out.println(usa.getIpString());
        System.out.println(IpConvert.ipToInt("255.255.255.254"));
        System.out.println(IpConvert.intToIp(IpConvert.ipToInt("255.255.255.254")));
	}
}
