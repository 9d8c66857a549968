/*
 * Checks a verified-type code for moments and returns true only when it lies outside 1 to 7.
 */
package cn.galvevio.api.user.util;

public class UserExtUtil {

    public static boolean isValidVerifyTypeForMoments(int verifiedType) {
        if (verifiedType < 1 || verifiedType > 7) {
            return true;
        }
        return false;
    }
}
