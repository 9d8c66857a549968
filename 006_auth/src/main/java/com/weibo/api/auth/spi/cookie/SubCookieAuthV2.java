/*
 * Checks and decrypts a binary cookie laid out as one leading byte, an RC4-encrypted body and a
 * 20-byte trailing signature. decryptCipherCookie drops the first byte and the signature, then
 * RC4-decrypts the rest with a key fetched from CookieKeysStorage and converted by
 * ByteConvertUtils.hexStringToBytes. validCookieMd5 hashes every byte except the signature and
 * decrypts the signature with an RSA public key through decryptByPublicKey. The cookie counts as
 * unmodified only when the decrypted text equals the first nine characters of that hash. All
 * methods are static, fetch their keys on each call and share one BouncyCastle provider instance.
 */
package com.weibo.api.auth.spi.cookie;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.MD5Utils;

import com.weibo.api.auth.util.RSAUtils;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SubCookieAuthV2 {

    public static final int KEY_VERSION_OFFSET = 0;

    public static final int SUB_COOKIE_CONTENT_OFFSET = 1;

    /**
     * Length of the trailing signature; both methods subtract it from the total length to find
     * where the signed or encrypted bytes end.
     */
    public static final int SUB_COOKIE_SIGNATURE_LENGTH = 20;

    private static final String METHOD_NAME = "SUB_COOKIE_V2";

    private static final int MAX_DECRYPT_BLOCK = 128;

    private static BouncyCastleProvider bouncycastleprovider = new BouncyCastleProvider();

    /**
     * Stream cipher with a 256-entry state permutation; the output is the input XORed with a
     * keystream derived only from the key, so decrypt simply calls encrypt.
     */
    private static class RC4 {

        public static byte[] encrypt(byte[] plaintext, byte[] key) {

            byte[] ciphertext = new byte[plaintext.length];
            int[] s = new int[256];

            int i;
            for (i = 0; i < 256; i++) {
                s[i] = i;
            }

            int key_len = key.length;
            // An empty key or one over 256 bytes throws IllegalArgumentException, which
            // decryptCipherCookie catches and turns into a null result.
            if (key_len < 1 || key_len > 256) {
                throw new IllegalArgumentException(
                        "key must be between 1 and 256 bytes");
            }
            int j = 0;

            for (i = 0; i < 256; i++) {
                // Masking with 0xFF reads key bytes as 0..255 instead of negative values, and the
                // key repeats through i % key_len.
                j = (j + s[i] + (key[i % key_len] & 0xFF)) % 256;

                int tmp = s[i];
                s[i] = s[j];
                s[j] = tmp;
            }
            j = 0;
            i = 0;

            for (int k = 0; k < plaintext.length; k++) {
                i = (i + 1) % 256;
                j = (j + s[i]) % 256;

                int tmp = s[i];
                s[i] = s[j];
                s[j] = tmp;

                ciphertext[k] = (byte) (plaintext[k] ^ ((byte) (s[(s[i] + s[j])
                        % 256] & 0xFF)));
            }
            return ciphertext;
        }

        public static byte[] decrypt(byte[] ciphertext, byte[] key) {
            return encrypt(ciphertext, key);
        }
    }

    /**
     * Decodes the Base64 X.509 public key, then decrypts in chunks of MAX_DECRYPT_BLOCK bytes and
     * joins the outputs; e.g. 300 input bytes are decrypted as 0-127, 128-255 and 256-299, while a
     * 20-byte signature is a single chunk. Any failure propagates to the caller.
     */
    public static byte[] decryptByPublicKey(byte[] encryptedData,
            String publicKey) throws Exception {
        byte[] keyBytes = RSAUtils.decodeBase64(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA",
                bouncycastleprovider);
        Key publicK = keyFactory.generatePublic(x509KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
                bouncycastleprovider);
        cipher.init(Cipher.DECRYPT_MODE, publicK);
        int inputLen = encryptedData.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher
                        .doFinal(encryptedData, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();

        return decryptedData;
    }

    /**
     * Input shorter than 21 bytes makes cookieContentLength negative, and the array allocation
     * throws outside the try block. E.g. 61 bytes give a 40-byte body copied from indexes 1 to 40.
     */
    public static byte[] decryptCipherCookie(byte[] encryptBytes) {
        int cookieContentLength = encryptBytes.length
                - SUB_COOKIE_SIGNATURE_LENGTH - 1;
        byte[] decryptingBytes = new byte[cookieContentLength];
        System.arraycopy(encryptBytes, 1, decryptingBytes, 0,
                cookieContentLength);
        byte[] rc4key = ByteConvertUtils.hexStringToBytes(CookieKeysStorage
                .getCookieKey("sub_des_private_key"));
        byte[] decrypted = null;
        try {
            decrypted = RC4.decrypt(decryptingBytes, rc4key);
        } catch (Exception ex) {
            ApiLogger.warn(new StringBuilder(128).append(METHOD_NAME)
                    .append(" decrypt the cookie failed."), ex);
        }
        return decrypted;
    }

    /**
     * Takes the whole cookie including its signature; cookiePlainText only appears in log
     * messages. False means the signature failed to decrypt or did not match.
     */
    public static boolean validCookieMd5(byte[] cookie, String cookiePlainText) {
        boolean isNotModified = true;

        int cookieBytesLength = cookie.length;
        byte[] dest = new byte[cookieBytesLength - SUB_COOKIE_SIGNATURE_LENGTH];
        System.arraycopy(cookie, 0, dest, 0, cookieBytesLength
                - SUB_COOKIE_SIGNATURE_LENGTH);
        String cookieMD5 = MD5Utils.md5(dest);
        String cookieMD5_digest = null;
        try {
            // If the hash string has fewer than nine characters the digest stays null and the
            // comparison below fails.
            cookieMD5_digest = cookieMD5.substring(0, 9);
        } catch (Exception e) {
            ApiLogger
                    .warn("SubCookieAuthSpi.authCookie cookieMD5 too short (not enough 9), ! SUB COOKIE is "
                            + cookiePlainText, e);
        }

        byte[] signature = new byte[SUB_COOKIE_SIGNATURE_LENGTH];
        int signaturepos = cookieBytesLength - SUB_COOKIE_SIGNATURE_LENGTH;
        System.arraycopy(cookie, signaturepos, signature, 0,
                SUB_COOKIE_SIGNATURE_LENGTH);
        dest = null;
        try {
            dest = SubCookieAuthV2.decryptByPublicKey(signature,
                    CookieKeysStorage
                            .getCookieKey("sub_rsa_public_key_v2"));
        } catch (Exception e) {
            ApiLogger.warn(
                    "SubCookieAuthSpi.authCookie decrypt signurate failed! SUB COOKIE is "
                            + cookiePlainText, e);
        }
        // 签名无法解密时视为被篡改
        if (dest == null) {
            return false;
        }
        // Decrypted bytes become text in the platform default charset before the comparison.
        String destStr = new String(dest);
        boolean checkmd5 = StringUtils.equals(destStr, cookieMD5_digest);
        if (!checkmd5) {
            ApiLogger.warn(new StringBuilder(128).append(METHOD_NAME)
                    .append(" compare md5 failed, signature = ").append(destStr)
                    .append(", cookie's md5 digest = ")
                    .append(cookieMD5_digest));
            isNotModified = false;
        }
        return isNotModified;
    }
}
