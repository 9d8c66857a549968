/*
 * Formats a Date as text, with a fixed "yyyy-MM-dd HH:mm:ss" pattern or a caller-given one. Each
 * call builds its own formatter, and any exception returns null.
 */
package cn.galvevio.dm.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertUtil {
	public static String formateDateTime( Date d ){
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sdf.format(d);
			return date;
		}catch(Exception ex){
			return null;
		}
	}
	public static String formatDate( Date d ,String formatStr){
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			String date = sdf.format(d);
			return date;
		}catch(Exception ex){
			return null;
		}
	}
}
