package com.weibo.api.tauth2.utils;

/**
 * TAuth2用的RSA加解密，与认证的RSAUtils相同
 */
public class RSAUtils extends com.weibo.api.auth.util.RSAUtils {
}
