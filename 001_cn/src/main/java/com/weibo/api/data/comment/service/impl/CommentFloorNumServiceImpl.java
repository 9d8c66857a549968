/*
 * Hands out comment floor numbers. Mids at or below a cutoff id get 0. Newer mids get a number
 * from an increment-and-get counter in floorNumDao. If that call throws, the number falls back to
 * the comment count from statusCountService plus one. Both dependencies are injected through
 * setters and must be set before getFloorNum is called for a mid above the cutoff.
 */
package com.weibo.api.data.comment.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;

import com.weibo.api.data.comment.dao.CommentFloorNumDao;
import com.weibo.api.data.comment.service.CommentFloorNumService;
import com.weibo.api.data.status.service.StatusCountService;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 获取评论的楼层号
 */
public class CommentFloorNumServiceImpl implements CommentFloorNumService {
    
    private CommentFloorNumDao floorNumDao;
    private StatusCountService statusCountService; //如果redis暂时失败,返回floornum作为降级
    
    /**
     * Cutoff id that UuidHelper derives from FLOORNUM_EFFECTIVE_TIME_STR when the class loads; if
     * parsing failed, it would stay 0.
     */
    private static long FLOORNUM_EFFECTIVE_MIN_MID;
    private static final String FLOORNUM_EFFECTIVE_TIME_STR = "2014-07-14 12:30:00";
    
    static {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            FLOORNUM_EFFECTIVE_MIN_MID = UuidHelper.getIdByDate(df.parse(FLOORNUM_EFFECTIVE_TIME_STR));
        }catch(ParseException e) {
            ApiLogger.error("fail to parse the date. the error is:" + e.getMessage());
        }
    }

    /**
     * The cutoff check uses <=, so a mid equal to the cutoff also gets 0; each successful counter
     * call advances the counter as a side effect.
     */
    @Override
    public Long getFloorNum(Long mid) {
        // 历史数据不需要计算楼层号
        if (mid <= CommentFloorNumServiceImpl.FLOORNUM_EFFECTIVE_MIN_MID) {
            return 0L;
        }
        
        long floorNum = 0;
        try {
            // 从redis计数器中取得楼层号
            floorNum = floorNumDao.incrAndGetFloorNum(mid);
            ApiLogger.info(String.format("get comment floor num by redis counter:mid=%d, floor=%d", mid, floorNum));
        } catch (Exception e) {
            ApiLogger.error("fail to get the comment floor num from the redis counter the mid is:" 
                    + mid + ", error:" + e.getMessage());
            try {
                // redis计数器不可用时,使用statusCount作为降级处理
                int count = statusCountService.get(mid, StatusCountService.Type.COMMENT);
                // Example: a stored comment count of 41 gives floor 42, the slot of the newest
                // comment.
                floorNum = new Long(count + 1);  //count为评论数,+1后为最新评论的楼层号
                ApiLogger.info(String.format("get comment floor num by statusCountService:mid=%d, floor=%d", mid, floorNum));
            } catch (Exception e1) {
                ApiLogger.error("fail to get the floornum from statusCountService the mid is:"
                        + mid + " the error is:" + e1.getMessage());
            }
        }
        // Stays 0 when both the counter and the count fallback threw, so a caller cannot tell this
        // case from a historical mid.
        return floorNum;
    }

    public CommentFloorNumDao getFloorNumDao() {
        return floorNumDao;
    }

    public void setFloorNumDao(CommentFloorNumDao floorNumDao) {
        this.floorNumDao = floorNumDao;
    }

    public StatusCountService getStatusCountService() {
        return statusCountService;
    }

    public void setStatusCountService(StatusCountService statusCountService) {
        this.statusCountService = statusCountService;
    }
    
}
