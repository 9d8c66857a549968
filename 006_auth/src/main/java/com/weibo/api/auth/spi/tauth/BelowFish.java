package com.weibo.api.auth.spi.tauth;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * blow fish Can encrypt / decrypt
 */
public class BelowFish {
    /**
     * Call setKeyword and setMod, then init; encode and decode use the key and cipher that init
     * builds.
     */
    private String keyword = null;
    private String mod = null;
    private SecretKeySpec key = null;
    private Cipher cipher = null;
    private String defaultCharacter = "utf-8";

    public void init() {
        try {
            // Key bytes use the platform default charset. A null keyword or bad mode is only
            // printed, and cipher stays null.
            byte[] kbytes = keyword.getBytes();
            key = new SecretKeySpec(kbytes, "Blowfish");
            // a new instance of Cipher with extra info in the string
            cipher = Cipher.getInstance(mod);
            // initialise the cipher with a key and a mode of use
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ecrypt the cleartext with the key generated above and return the encrypted result
    public String encode(String secret) {
        try {
            // Re-initialised on every call because decode leaves the shared cipher in decrypt
            // mode.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String encodStr = fill8Byte(secret);// blowfish 只能加密8个字节的倍数
            byte[] encoding = cipher.doFinal(encodStr.getBytes(defaultCharacter));
            return bytesToHex(encoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" instead of throwing when encryption fails.
        return "";
    }

    // 补齐byte[] 的长度为8的倍数
    public String fill8Byte(String s) {
        // Counts default-charset bytes: "123456" is 6 bytes, so two spaces are added to reach 8.
        int len = s.getBytes().length;
        if (len % 8 != 0) {
            len = 8 - len % 8;
            for (int i = 0; i < len; i++) {
                s = s + " ";
            }
        }
        return s;
    }

    // decrypt the encoded cleartext and return the decrypted cleartext
    public String decode(String secret) throws Exception {
        byte[] encoding = hexToBytes(secret);

        // initialise the cipher with the key and a mode of use
        cipher.init(Cipher.DECRYPT_MODE, key);

        // decrypt the encrypted text
        byte[] decode = cipher.doFinal(encoding);
        String result = new String(decode, defaultCharacter);// 解密后还原
        // trim strips the space padding, and also any whitespace the plain text itself began or
        // ended with.
        return result.trim();
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two uppercase hex digits per byte, so the output is twice the ciphertext length.
            buf.append(String.format("%02X", b));
        }
        return buf.toString();
    }

    private byte[] hexToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        // "0AFF" becomes {0x0A, 0xFF}; an odd trailing char is ignored.
        byte[] bts = new byte[hexString.length() / 2];
        int len = bts.length;
        for (int i = 0; i < len; i++) {
            bts[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bts;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SecretKeySpec getKey() {
        return key;
    }

    public void setKey(SecretKeySpec key) {
        this.key = key;
    }

    public String getMod() {
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public String getDefaultCharacter() {
        return defaultCharacter;
    }

    public void setDefaultCharacter(String defaultCharacter) {
        this.defaultCharacter = defaultCharacter;
    }

    // test this class
    public static void main(String[] args) throws Exception {
        String token = "123456";
        String randomKey = "YOUR_KEY_HERE";
        BelowFish below = new BelowFish();
        below.setKeyword(randomKey);
        // NoPadding mode is why the plain text must be padded to a multiple of 8 bytes first.
        below.setMod("Blowfish/ECB/NoPadding");
        below.init();
        String encode = below.encode(below.fill8Byte(token));
        System.out.println("tokenStr: " + encode);
        String tokenStr = "{\"tokenStr\":\"" + encode + "\"}";
        System.out.println("tokenStr: " + tokenStr);
        System.out.println("token: " + below.decode(encode));

    }
}
