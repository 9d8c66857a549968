/*
 * Reads the profile completion properties resource once, when the class is initialized, and keeps
 * one string value per AccountProfileInfo constant. loadProfileInfoValue hands out copies of that
 * map. The same step derives STUDENT_VAL_DIFF from the education entry, so that field holds its
 * value only once the class has loaded.
 */
package cn.galvevio.api.user.util;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AccountProfileInfoUtil {

	private static final String propLoc = "spring/profile_completion_level.properties";

	public enum AccountProfileInfo {
		gender, region, desc, birthday, single, realname, avatar, tag, education, career, mobile, qq, deliver_address
	}

	/**
	 * Written only by the static block below.
	 */
	private static final Map<AccountProfileInfo, String> profileInfoValue;
	// education配置中两个值之差的绝对值
	public static int STUDENT_VAL_DIFF = 0;

	static {
		profileInfoValue = new HashMap<AccountProfileInfo, String>(AccountProfileInfo.values().length);
		try {
			InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(propLoc);
			Properties prop = new Properties();
			prop.load(is);
			for (AccountProfileInfo profileInfo : AccountProfileInfo.values()) {
				String value = prop.getProperty(profileInfo.name());
				// The exception is unchecked and is not caught below, so a missing key aborts
				// class initialization and the class cannot be used.
				if (value == null) {
					throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR,
							"Invalid key occured in profile completion level configuration file! Invalid key:"
									+ profileInfo.name());
				}
				profileInfoValue.put(profileInfo, prop.getProperty(profileInfo.name()));
			}
			// The education value must hold two integers separated by '|'; for "10|15" the
			// difference is |10 - 15| = 5.
			String[] vals = profileInfoValue.get(AccountProfileInfo.education).split("\\|");
			STUDENT_VAL_DIFF = Math.abs(Integer.valueOf(vals[0]) - Integer.valueOf(vals[1]));
		} catch (IOException e) {
			ApiLogger.warn(e.getMessage(), e);
		}
	}

	/**
	 * 返回完成度配置的副本
	 */
	public static Map<AccountProfileInfo, String> loadProfileInfoValue() {
		// 传入新的map对象，防止map对象中存储的信息被修改
		return new HashMap<AccountProfileInfo, String>(profileInfoValue);

	}
}
