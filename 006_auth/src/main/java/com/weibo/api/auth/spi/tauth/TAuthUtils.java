/*
 * Static helpers for TAuth tokens: random six-digit token generation, Blowfish encryption of a
 * token for delivery, and the md5 header digest that TAuthServiceImpl compares and TAuthSpi
 * decodes from the header.
 */
package com.weibo.api.auth.spi.tauth;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class TAuthUtils {
	
	static final String SIM_AUTH_PATERN = "%s:%s";
	/**
	 * Returns six decimal digits whose first is never 0 (a draw of 0 becomes 1), so the string
	 * never starts with 0.
	 */
	public static String createToken(){
		String token = "" ;
		Random ran = new SecureRandom();
		int firstRandom = ran.nextInt(10);
		firstRandom = firstRandom == 0 ? 1:firstRandom;
		token += firstRandom;
		for(int i = 0; i < 5; i++){
			int k = ran.nextInt(10);
			token += k;
		}
		return token;
	}
	
	/**
	 * Keys Blowfish with randomKey + preToken, falling back to randomKey alone when preToken is
	 * null; NoPadding mode needs input in whole 8-byte blocks, hence fill8Byte first.
	 */
	public static String encrypt(String token , String randomKey, String preToken){
		if(preToken == null)
			return encrypt(token,randomKey);
		BelowFish below = new BelowFish();
		below.setKeyword(randomKey + preToken);
		below.setMod("Blowfish/ECB/NoPadding");
		below.init();
		String encode = below.encode(below.fill8Byte(token));
		return encode;
	}
	
	public static String encrypt(String token , String randomKey){
		BelowFish below = new BelowFish();
		below.setKeyword(randomKey);
		below.setMod("Blowfish/ECB/NoPadding");
		below.init();
		String encode = below.encode(below.fill8Byte(token));
		return encode;
	}
	
	/**
	 * Counterpart of the three-argument encrypt; decoding failures are rethrown as unchecked
	 * RuntimeException.
	 */
	public static String decrypt(String encryptToken , String randomKey, String preToken){
		BelowFish below = new BelowFish();
		below.setKeyword(randomKey + preToken);
		below.setMod("Blowfish/ECB/NoPadding");
		below.init();
		try {
			String decode = below.decode(encryptToken);
			return decode;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Produces "Token " + base64(uid:md5Hex(uid + token)), the format parseTAuthHeader splits and
	 * checkUserWhitToken compares.
	 */
	public static String generateTAuthHeader(long uid,String token){
		String headerToken = String.format(SIM_AUTH_PATERN,uid,generateHeaderToken(uid , token));
		return TAuthSpi.TAUTH_HEADER_PREFIX + " " + new String(Base64.encodeBase64(headerToken.getBytes(),false));
	}
	
	public static String generateHeaderToken(long uid,String token){
		String digest = uid+token;
		digest = DigestUtils.md5Hex(digest.getBytes());
		return digest ;
	}
}
