/*
 * Records at most one comment reminder per user and status until the next local midnight, using a
 * cache entry whose non-blank value means the user was already reminded.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.data.service.CommonCommentRemindService;
import cn.galvevio.api.data.storage.StorageAble;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class CommonCommentRemindServiceImpl implements CommonCommentRemindService {

    private StorageAble<String> commonCmtRemindCacheStorage;

    @Override
    public boolean remind(long uid, long statusId) {
        // 检查是否已经提醒过
        String key = getKey(uid, statusId);
        // remind returns true only when no non-blank value is stored and the cache set succeeds;
        // an existing entry returns false without writing.
        if (isAlreadyRemind(key)) {
            return false;
        } else {
            // 当前时间距明天0点失效
            Date expire = getExpire();
            return commonCmtRemindCacheStorage.set(key, "1", expire);
        }
    }

    private boolean isAlreadyRemind(String key) {
        String value = commonCmtRemindCacheStorage.get(key);
        if (!StringUtils.isBlank(value)) {
            return true;
        } else {
            return false;
        }
    }

    private Date getExpire() {
        Date date = new Date();
        // Date normalises the day overflow, so on December 31 this gives January 1 of the next
        // year at 00:00.
        Date expireDate = new Date(date.getYear(), date.getMonth(), date.getDate() + 1);
        return expireDate;
    }

    private String getKey(long uid, long statusId) {
        StringBuilder str = new StringBuilder();
        // The key text is uid, an underscore, then statusId, e.g. 42_7, before getCacheKey turns
        // it into the common_cmt_remind key.
        str.append(uid).append("_").append(statusId);
        String key = StorageAble.getCacheKey(str.toString(), StorageAble.Type.common_cmt_remind);
        return key;
    }

    public StorageAble<String> getCommonCmtRemindCacheStorage() {
        return commonCmtRemindCacheStorage;
    }

    public void setCommonCmtRemindCacheStorage(StorageAble<String> commonCmtRemindCacheStorage) {
        this.commonCmtRemindCacheStorage = commonCmtRemindCacheStorage;
    }

}
