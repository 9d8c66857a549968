package com.weibo.api.andes.log;

/**
 * weibo-andes log util.
 * 
 */
public class AndesLogUtil {
}
