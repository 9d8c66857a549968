/*
 * Wraps a per-user store of long values, keyed by uid and a type string, and converts them to and
 * from bytes with CodecHandler before passing them to the injected UserLastestDao. Reads and
 * writes catch failures and log them. Delete and getAll let exceptions from the dao or from
 * decoding reach the caller.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.redis.jedis.CodecHandler;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.UserLastestDao;
import cn.galvevio.api.data.service.UserLastestService;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于存储用户的最新的status、comment id, mid
 * 
 * 这里实现了强制覆盖、更新
 * 
 */
public class UserLastestServiceImpl implements UserLastestService {

    /**
     * Must be injected through the setter before any call, since every method dereferences it.
     */
    private UserLastestDao userLastestDao;

    public UserLastestDao getUserLastestDao() {
        return userLastestDao;
    }

    public void setUserLastestDao(UserLastestDao userLastestDao) {
        this.userLastestDao = userLastestDao;
    }

    @Override
    public Long get(long uid, String type) {
        // Null means either that no bytes are stored or that a failure was logged here, so a
        // caller cannot tell the two apart.
        try {
            byte[] data = userLastestDao.get(uid, type);
            if (data == null) {
                return null;
            }

            return CodecHandler.toLong(data);
        }
        catch (Exception e) {
            ApiLogger.warn("get " + type + "error, uid:" + uid, e);
        }
        return null;
    }

    @Override
    public void save(long uid, String type, long value) {
        // Failures are logged and dropped, so the caller sees a save that never reached storage
        // the same way as one that did.
        try {
            byte[] data = CodecHandler.encode(Long.valueOf(value));
            userLastestDao.save(uid, type, data);
        }
        catch (Exception e) {
            ApiLogger.warn("set " + type + "error, uid:" + uid + ", value:" + value, e);
        }
    }

    @Override
    public void delete(long uid, String type) {
        userLastestDao.delete(uid, type);
    }

    @Override
    public Map<String, Long> getAll(long uid) {
        Map<String, Long> result = new HashMap<String, Long>();
        Map<byte[], byte[]> datas = userLastestDao.getAll(uid);
        for (Map.Entry<byte[], byte[]> data : datas.entrySet()) {
            result.put(CodecHandler.toStr(data.getKey()), CodecHandler.toLong(data.getValue()));
        }
        return result;
    }
}
