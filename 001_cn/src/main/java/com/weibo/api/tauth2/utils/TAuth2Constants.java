/*
 * Shared TAuth2 settings: key cache durations in seconds, charset, default signature method and
 * token version, separators, switcher names and length limits.
 */
package com.weibo.api.tauth2.utils;

import com.weibo.api.tauth2.domain.en.TAuth2SignatureMethod;
import com.weibo.api.tauth2.domain.en.TAuth2TokenVersion;

import java.nio.charset.Charset;

public class TAuth2Constants {
	
	public static final long MAX_EXPIRES_TIME = 172800L;  // appkey秘钥遗失后 秘钥最长缓冲时间 s
	public static final long SHORT_EXPIRES_TIME = 300L;   //  appkey秘钥遗失 秘钥缓冲期内 最短秘钥缓存时间 s
	
	public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
	public static final String ENCODING = "utf-8";
	
	// 默认的加密方法：HMAC-SHA1
	public static final TAuth2SignatureMethod DEFAULT_SIGNATURE_METHOD = TAuth2SignatureMethod.HmacSHA1;	// 使用HmacSHA1加密方法
	
	public static final String SP = "|";	// 一级分隔符
	public static final String COMMA = ",";	// 二级分隔符
	public static final int MAX_IPS_LENGTH = 3;	// IP列表最大长度限制
	/**
	 * String.split takes a regex, and an unescaped "|" would match the empty string and split
	 * between every character.
	 */
	public static final String SP_REGEX = "\\|";	// 一级分隔符在正则表达式中的转义字符
	
	public static final TAuth2TokenVersion DEFAULT_TOKEN_VERSION = TAuth2TokenVersion.V0;	// 默认版本为 V0
	public static final long DEFAULT_UID = 0;	// 默认用户微博id
    public static final long DEFAULT_WEIBO_USER_ID = 0;
	
	public static final String DEFAULT_PUBLIC_KEY = "tauth2_key";
	public static final String DEFAULT_WHITE_IP_ADDRESS = "";
	/**
	 * Not final: it is one process-wide value that any code can reassign.
	 */
	public static long BUFFER_TIME = 0L; // 秘钥缓冲期time point （上次秘钥遗失时间time point +秘钥缓冲期）
	
	public static final String tauth2PassSwitcher = "feature.auth.tauth2.authpass";
	/**
	 * TAuth2Spi registers this switcher closed and logs raw Authorization headers only while it is
	 * open.
	 */
	public static final String tauth2LogSwitcher = "feature.auth.tauth2.log";
	public static final int TAUTH2_TOKEN_CHECKSUM = 10;
	/**
	 * Seed generation in TAuth2Utils uses this minus 5, i.e. 15-character seeds.
	 */
	public static final int TOKEN_SECRET_LENGTH = 20;

}
