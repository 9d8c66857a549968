/*
 * Extracts a numeric user id from a gsid whose parts are base-62 numbers over the key alphabet.
 * getUid decodes the first two characters, keeps the low four bits as the length of a uid field at
 * the end of the gsid, and passes that field to decodeUid to rebuild the decimal id. Empty input
 * or any failure becomes an AuthException.
 */
package com.weibo.api.auth.spi.gsid;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;

public class GsidDecode {
	private String key = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private String encode(String str){
		long keylen = key.length();
		String out = "";
		for (; Long.parseLong(str)>0;) {
			 long idx = Long.parseLong(str)%keylen;
			 out = key.substring((int)idx, (int)idx+1) + out;
			 str = new Long((long) Math.floor(Long.parseLong(str)/keylen)).toString();
		}
		return out;
	}

	/**
	 * Reads the string as base-62 digits, most significant first, where each digit's value is its
	 * index in key; "1z" gives 1*62+35 = 97.
	 */
	public String decode(String str){
		long keylen = key.length();
		long out = 0;
		long base = 1;
		for (int i=str.length()-1; i>=0; i--) {
			out += base*key.indexOf(str.substring(i, i+1));
			base *= keylen;
		}
		return new Long(out).toString();
	}

	/**
	 * The last two characters decode to the low three decimal digits, zero-padded; "a10" gives
	 * "10" and "062", so the result is "10062".
	 */
	private String decodeUid(String uid){
		String str1 = decode(uid.substring(0, uid.length()-2));
		String str2 = decode(uid.substring(uid.length()-2, uid.length()));

		while (str2.length()<3) {
			str2 = "0"+str2;
		}

		return str1+str2;
	}

	public Long getUid(String gsid) {

		if (null == gsid || gsid.isEmpty()) {
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Gsid is empty!");
		}

		String tokenheader,uid,param;
		int uidlen;

		try{
			tokenheader = decode(gsid.substring(0, 2));
			uidlen = Integer.parseInt(tokenheader)&0xf;
			param = gsid.substring(gsid.length()-uidlen, gsid.length());
			uid = decodeUid(param);
			return Long.parseLong(uid);
		}catch(Exception e){
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Gsid decode failed!");
		}

	}


	public static void main(String[] args) {
		String gsid = "4uSge7771jcQKBXHkdySR9dg9d8";
		GsidDecode gsiddecode = new GsidDecode();
		
		Long result = gsiddecode.getUid(gsid);
		
		System.out.println("result: "+result);
	}
}
