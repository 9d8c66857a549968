/*
 * Gates newbie-guide checks on a shared on/off switch: one check passes for uids above a
 * threshold, and the other for a single exact uid.
 */
package cn.galvevio.api.util;

/**
 * 统一控制外部产品需要的控制功能
 */
public class UserRegulationCheck {

    private static long regulationUid = 2933750460l;
    /**
     * 判断用户是否是合法用户，供新手引导功能使用
     * @param uid
     * @return
     */
    public static boolean checkUserNewbieGuide(long uid){
        boolean result = false;
        // The uid must be strictly greater, so a uid equal to regulationUid gives false.
        if(PullOnOffController.NEWBIE_GUIDE_FUNCTION.get() && regulationUid < uid)
            result = true;
        return result;
    }
    
    public static long newBieUID = 2671109275L;
    
    /**
     * 判断用户的uid是否是新手的uid
     * @param uid
     * @return
     */
    public static boolean isNewBieUid(long uid){
        if(PullOnOffController.NEWBIE_GUIDE_FUNCTION.get() && newBieUID == uid)
            return true;
        return false;
    }
}
