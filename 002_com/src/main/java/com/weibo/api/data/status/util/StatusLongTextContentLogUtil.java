/*
 * Writes one tab-separated line per long text to the statusLongTextContent log4j logger: a leading
 * tab, then local time, status id, user id and the text with newlines escaped, each field followed
 * by a tab. Blank text is not logged, and formatting errors are logged as warnings and not thrown.
 */
package com.weibo.api.data.status.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.net.URLDecoder;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class StatusLongTextContentLogUtil {
	
	private static Logger statusLongTextContentLog = Logger.getLogger("statusLongTextContent");
	
	private static final String pattern = "yyyy-MM-dd HH:mm:ss";
	
	public static void log(long mid, long uid, String text) {
		if (StringUtils.isBlank(text)) {
			return;
		}
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("\t");
			// time
			sb.append(DateFormatUtils.format(new Date(), pattern)).append("\t");

			// status id
			sb.append(mid).append("\t");
			// user id
			sb.append(uid).append("\t");
			
			// Escaping newlines keeps each entry on a single log line, so line-based readers split
			// fields correctly.
			sb.append(convertSpecialChar(text)).append("\t");
			
			statusLongTextContentLog.info(sb.toString());
		} catch (Exception e) {
			ApiLogger.warn("statusLongTextContentLog error!", e);
		}
	}
	
	/**
	 * Only '\n' is replaced, by the two characters backslash and n; carriage returns and tabs stay
	 * as they are. Example: "a\nb" becomes "a\\nb" as a Java literal. Blank input returns an empty
	 * string.
	 */
	public static String convertSpecialChar(String text){
		if(StringUtils.isBlank(text)){
			return "";
		}
		
		StringBuilder result = new StringBuilder();
		for(int i = 0; i < text.length(); i++){
			char ch = text.charAt(i);
			if(ch == '\n'){
				result.append("\\n");
			}else{
				result.append(ch);
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Manual check: URL-decodes a sample string, prints it before and after newline escaping, and
	 * sends it through log.
	 */
	public static void main(String[] argc){
		String encodeStr = "%E4%BD%A0%E5%A5%BDhahah%0Ani%E4%BD%A0%E5%A5%BD%0A";
		encodeStr = URLDecoder.decode(encodeStr);
		System.out.println(encodeStr);
		System.out.println(convertSpecialChar(encodeStr));
		System.out.println(encodeStr);
		
		log(111,1111,encodeStr);
	}
	
}
