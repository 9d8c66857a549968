/*
 * Helpers for TAuth2: Base64 and URL encoding, HMAC signing, seed-file generation with RSA, array
 * joining, background scheduling and building the Authorization header. encrypt signs text with a
 * key and returns the Base64 result. buildAuthorizationHeader writes URL-encoded token, param and
 * sign fields behind "TAuth2 ", the prefix TAuth2Spi accepts. generateSeedConfig writes 1000
 * numbered random seeds, each RSA-encrypted with a built-in public key. decodeRSA Base64-decodes
 * and RSA-decrypts content with a private key string. Every task given to scheduleAtFixedRate
 * shares one scheduler thread.
 */
package com.weibo.api.tauth2.utils;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.tauth2.domain.TAuth2Message;

import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * TAuth2 tool class.
 * 
 */
public class TAuth2Utils {
	
	/**
	 * One thread runs all scheduled tasks in turn, so a slow task delays the others.
	 */
	protected static ScheduledExecutorService scheduledExecutorService =  Executors.newScheduledThreadPool(1);
	
	/**
	 * Blank input gives null, not an empty array; sp is a regex, so split on "|" needs SP_REGEX,
	 * not SP.
	 */
	public static String[] string2Array(String str, String sp) {
		if (StringUtils.isNotBlank(str)) {
			return str.split(sp);
		}
		return null;
	}
	
	/**
	 * 解码
	 * @param base64String
	 * @return
	 */
	public static String decodeBase64(String base64String) {
		return new String(Base64.decodeBase64(base64String), TAuth2Constants.DEFAULT_CHARSET);
	}
	
	/**
	 * Base64编码
	 * @param str
	 * @return	Base64
	 */
	public static String encodeBase64(String str) {
		// The string's bytes come from the platform default charset, while decodeBase64 reads its
		// result as UTF-8.
		return encodeBase64(str.getBytes());
	}

	/**
	 * Base64编码
	 * @param bytes
	 * @return	Base64
	 */
	public static String encodeBase64(byte[] bytes) {
		// Passing false disables chunking, so the output has no line breaks.
		return new String(Base64.encodeBase64(bytes, false), TAuth2Constants.DEFAULT_CHARSET);
	}
	
	public static String urlEncode(String msg) {
		try {
			// URLEncoder turns spaces into "+"; if encoding throws, the error is logged and the
			// input is returned unchanged.
			return URLEncoder.encode(msg, TAuth2Constants.ENCODING);
		} catch (Exception e) {
			ApiLogger.error("urlEncode error, msg=" + msg, e);
		}
		return msg;
	}
	
	public static String urlDecode(String msg) {
		try {
			return URLDecoder.decode(msg, TAuth2Constants.ENCODING);
		} catch (Exception e) {
			ApiLogger.error("urlDecode error, msg=" + msg, e);
		}
		return msg;
	}

	/**
	 * 加密
	 * @param encryptText	待加密的字符串
	 * @param privateKey	秘钥
	 * @param method		加密方法
	 * @return	加密后的Base64字符串
	 */
	public static String encrypt(String encryptText, String privateKey, String method) {
		Mac mac = null;
        try {
        	// method is a JCA Mac algorithm name such as "HmacSHA1" and also names the key spec;
        	// an unknown algorithm or a rejected key is logged and rethrown as RuntimeException.
        	mac = Mac.getInstance(method);
        } catch (NoSuchAlgorithmException ex) {
        	ApiLogger.error("Tauth2Util encrypt error", ex);
        	throw new RuntimeException("Tauth2Util encrypt error", ex);
        }
        SecretKey macKey = new SecretKeySpec(privateKey.getBytes(TAuth2Constants.DEFAULT_CHARSET), method);
        try {
			mac.init(macKey);
		} catch (InvalidKeyException e) {
			ApiLogger.error("Tauth2Util encrypt error", e);
			throw new RuntimeException("Tauth2Util encrypt error", e);
		}
        mac.update(encryptText.getBytes(TAuth2Constants.DEFAULT_CHARSET));
        return encodeBase64(mac.doFinal());
	}
	
	/**
	 * 生成 seed配置文件
	 * @param filePath	seed 配置文件地址，为空时使用默认路径
	 */
	public static void generateSeedConfig(String filePath) {
		try {
			if (StringUtils.isBlank(filePath)) {
				filePath = "/data2/confs/tauth2_seed_list.txt";
			}
			// A path ending in "/" names only a directory, so it is rejected.
			if (filePath.lastIndexOf("/") + 1 == filePath.length()) {
				throw new RuntimeException("Need seed config file name");
			}
			File file = new File(filePath);
			
			File fileDirectory = file.getParentFile();
			if (!fileDirectory.exists()) {
				if (!fileDirectory.mkdirs()) {
					throw new RuntimeException("Can not create the directory, please check the permission for mkdir.");
				}
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileWriter truncates the file, so each run replaces all earlier seeds.
			FileWriter fw = new FileWriter(file);
			for (int i = 0; i < 1000; i++) {
				String seed = randomString(TAuth2Constants.TOKEN_SECRET_LENGTH - 5);
				// Each line is the Base64 RSA ciphertext of "n=seed" with n from 1 to 1000, e.g. i
				// = 0 encrypts "1=" followed by 15 random characters.
				String seedConfigValue = encodeRSA((i + 1 + "" + "=" + seed).getBytes()) + "\n";
				fw.write(seedConfigValue);
			}
			fw.close();
		} catch (Exception e) {
			// Failures are only printed: the caller gets no signal, and the file may hold fewer
			// than 1000 lines.
			e.printStackTrace();
		}
	}
	
	private static String encodeRSA(byte[] decryptContent) {
		String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC62YRPpG1T6jPy0MJ2u/gZxziKzJA/FfX0gY2GjRdsKGbrDdA5XvDwuZ5OB6zcDqS8tQRC2hgHP+aVor8zfi0bgAAwpOodRyQ9/lGITro42pD/YFEgA0o0Ie+EKzh95spDYCDUIWBM7HVfyea3pi0yCGAVm/9xdH5YdL7gFXVcFQIDAQAB";
		String seed = null;
		try {
			// On any RSA or encoding error the stack trace is printed and null is returned.
			seed = new String(Base64.encodeBase64(RSAUtils.encryptByPublicKey(decryptContent, publicKey)), TAuth2Constants.DEFAULT_CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seed;
	}
	
	public static String decodeRSA(byte[] encryptContent) {
		String privateKey = "YOUR_RSA_PRIVATE_KEY";
		String seed = null;
		try {
			// The input is Base64 text as bytes; it is decoded before decryption, and any failure
			// returns null.
			seed = new String(RSAUtils.decryptByPrivateKey(Base64.decodeBase64(encryptContent), privateKey), TAuth2Constants.DEFAULT_CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seed;
	}
	
	/**
	 * A length below 1 returns null; each character is drawn with SecureRandom from a table of
	 * digits and letters.
	 */
	private static String randomString(int length){
		Random randGen = null;
		char[] numbersAndLetters = null;
        if (length < 1) {
            return null;
        }
        if (randGen == null) {
            randGen = new SecureRandom();
            numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz"
            + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
        }
        char [] randBuffer = new char[length];
        for (int i=0; i<randBuffer.length; i++) {
            randBuffer[i] = numbersAndLetters[randGen.nextInt(71)];
        }
        return new String(randBuffer);
    }
	
	/**
	 * delay and period are both in unit; the task runs on the shared single scheduler thread.
	 */
	public static void scheduleAtFixedRate(Runnable runnable, long delay, long period, TimeUnit unit) {
		scheduledExecutorService.scheduleAtFixedRate(runnable, delay, period, unit);
	}
	
	public static String arrToString(String[] objs) {
		return arrToString(objs, TAuth2Constants.COMMA);
	}
	
	/**
	 * Null gives null and an empty array gives "", e.g. {"a", "b"} with "," gives "a,b".
	 */
	public static String arrToString(String[] objs,String split) {
		if (objs == null) {
			return null;
		}
		if (objs.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(objs[0]);
		for (int i = 1; i < objs.length; i++) {
			sb.append(split).append(objs[i]);
		}
		return sb.toString();
	}
	
	
	/**
	 * Produces TAuth2 token="...",param="...",sign="..."; URL-encoding keeps quotes and commas
	 * inside values from breaking the fields.
	 */
	public static String buildAuthorizationHeader(TAuth2Message message){
        StringBuilder sb = new StringBuilder();
        sb.append("TAuth2 ");
        sb.append(buildHeaderField("token", message.getTokenString()));
        sb.append(TAuth2Constants.COMMA);
        sb.append(buildHeaderField("param", message.getAuthParam()));
        sb.append(TAuth2Constants.COMMA);
        sb.append(buildHeaderField("sign", message.getSignature()));

        return sb.toString();
    }

    private static String buildHeaderField(String key, String value){
        return key + "=\"" + urlEncode(value) + "\"";
    }

}
