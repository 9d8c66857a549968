package cn.galvevio.api.data.service;

/**
 * 共同评论提醒接口
 * 
 */
public interface CommonCommentRemindService {

    /**
     * 对uid共同评论commentId发提醒
     * 
     * @param uid
     * @param commentId
     * @return
     */
    public boolean remind(long uid, long commentId);
}
