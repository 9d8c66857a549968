/*
 * Turns Base64 key text into RSA keys and runs data through an RSA/ECB/PKCS1Padding cipher block
 * by block, so input longer than one RSA block can be handled. Each public encrypt or decrypt
 * method decodes its key (X509 for public, PKCS8 for private) and hands it to doFinal with a mode.
 * No state is kept between calls.
 */
package com.weibo.api.auth.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import com.weibo.api.auth.spi.cookie.SubpCookieBase64;

import org.apache.commons.codec.binary.Base64;

/**
 * RSA加解密（密钥为Base64的X509公钥、PKCS8私钥），按块处理长数据
 */
public class RSAUtils {

	private static final String KEY_ALGORITHM = "RSA";

	/**
	 * Null text returns null instead of throwing. getBytes() uses the platform default charset.
	 */
	public static byte[] decodeBase64(String data) {
		if (data == null) {
			return null;
		}
		return Base64.decodeBase64(data.getBytes());
	}

	/** The SUBP cookie's Base64, in the key version that SubpCookieBase64.setkeyversion chose. */
	public static byte[] subpCookieDecodeBase64(String data) {
		return SubpCookieBase64.decode(data);
	}

	public static String encodeBase64(byte[] data) {
		return new String(Base64.encodeBase64(data));
	}

	public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, publicKey(publicKey), data);
	}

	public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, publicKey(publicKey), data);
	}

	public static byte[] encryptByPrivateKey(byte[] data, String privateKey) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, privateKey(privateKey), data);
	}

	public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, privateKey(privateKey), data);
	}

	private static Key publicKey(String key) throws Exception {
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodeBase64(key)));
	}

	private static Key privateKey(String key) throws Exception {
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(decodeBase64(key)));
	}

	private static byte[] doFinal(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		// Modulus length in whole bytes, rounded up: a 1024-bit key gives (1024+7)/8 = 128.
		int keyBytes = (((java.security.interfaces.RSAKey) key).getModulus().bitLength() + 7) / 8;
		// PKCS#1 v1.5 padding takes 11 bytes, so each plaintext block holds at most keyBytes-11
		// (117 for a 128-byte key). Each ciphertext block is exactly keyBytes long.
		int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += block) {
			// doFinal resets the cipher after every block, so one init serves all of them. For
			// example, 300 bytes under a 128-byte key encrypt as 117+117+66 and give 3*128 = 384
			// bytes. Empty data skips the loop and returns an empty array.
			out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
		}
		return out.toByteArray();
	}
}
