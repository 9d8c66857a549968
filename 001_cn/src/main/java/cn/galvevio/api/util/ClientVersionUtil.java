package cn.galvevio.api.util;

/**
 * 客户端版本判断：版本号为三位数字(如460)，不小于某功能要求的最低版本即支持。
 */
public class ClientVersionUtil {

	/**
	 * @param minVersion 功能要求的最低版本，如"460"
	 * @param version 客户端版本，如"503"
	 * @param module 功能名，仅用于出错信息
	 * @throws NumberFormatException 版本号不是数字时
	 */
	public static boolean isClientVersionSupported(String minVersion, String version, String module) {
		try {
			// Compared as integers after trimming, e.g. "503" >= "460" is true. A null argument
			// throws NullPointerException, which is not rewrapped.
			return Integer.parseInt(version.trim()) >= Integer.parseInt(minVersion.trim());
		} catch (NumberFormatException e) {
			throw new NumberFormatException("bad client version for " + module + ": " + version);
		}
	}
}
