/*
 * A user counts only when verified and with verified type 0 to 7; null gives false.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.SinaUser;

public class JudgeUser
{
	public static boolean isVuser(SinaUser user)
	{
		if (null != user && user.isVerified() && 0 <= user.getVerifiedType() && user.getVerifiedType() <= 7)
		{
			return true;
		}
		return false;
	}
}
