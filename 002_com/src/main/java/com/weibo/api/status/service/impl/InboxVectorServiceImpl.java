/*
 * Maintains a per-user inbox vector in memcached as a two-row long array: row 0 holds status ids
 * and row 1 holds the flag at the same index. Add and delete each come in two forms. The CAS form
 * retries a versioned read-modify-write up to Constants.CAS_TIME times, then falls back to the
 * plain form. The plain form does an unversioned get and set. A missing entry means there is
 * nothing to update, while a malformed vector, an id already present on add, or an id absent on
 * delete ends the call with false.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.util.InboxVectorUtil;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.status.service.InboxVectorService;

import java.util.Arrays;

public class InboxVectorServiceImpl implements InboxVectorService {

    private MemCacheStorage<long[][]> inboxVectorMemcacheStorage;

    public MemCacheStorage<long[][]> getInboxVectorMemcacheStorage() {
        return inboxVectorMemcacheStorage;
    }

    public void setInboxVectorMemcacheStorage(MemCacheStorage<long[][]> inboxVectorMemcacheStorage) {
        this.inboxVectorMemcacheStorage = inboxVectorMemcacheStorage;
    }

    /**
     * Returns true if the CAS write succeeds or the key has no entry. It returns false for a
     * vector without two rows or for an id already in row 0, and neither of those cases falls back
     * to addInboxVector.
     */
    @Override
    public boolean casAddInboxVector(long uid, long id, long flag) {
        String key = InboxVectorUtil.getInboxVectorKey(uid);
        int tryTime = 0;
        boolean success = false;
        // Post-increment makes this at most CAS_TIME attempts; a failed cas sends the loop back to
        // reread the current value and version.
        while (!success && (tryTime++) < Constants.CAS_TIME) {
            CasValue<long[][]> inboxVectorCas = inboxVectorMemcacheStorage.getCas(key);
            if (inboxVectorCas != null) {
                long[][] inbox = inboxVectorCas.getValue();
                if (inbox == null || inbox.length != 2) {
                    return success;
                }
                if (ApiLogger.isDebugEnabled()) {
                    ApiLogger.debug("inboxVectorService.casAddInboxVector before uid:" + uid + ",inbox[0]"
                            + Arrays.toString(inbox[0]));
                    ApiLogger.debug("inboxVectorService.casAddInboxVector before uid:" + uid + ",inbox[1]"
                            + Arrays.toString(inbox[1]));
                }
                int idx = InboxVectorUtil.findInArray(inbox[0], id);
                if (idx >= 0) {
                    if (ApiLogger.isDebugEnabled()) {
                        ApiLogger.debug("inboxVectorService.casAddInboxVector uid:" + uid + ",inbox[0]"
                                + ",id:" + id + ", has pushed");
                    }
                    return success;
                }
                // The new id and flag form a one-column vector so that appendVector keeps the rows
                // aligned; for example, id 9 with flag 4 becomes {{9},{4}}. The merged vector then
                // passes through sortAndCut with 2000 before being written back.
                long[][] appended = new long[][] {new long[] {id}, new long[] {flag}};
                inbox = InboxVectorUtil.appendVector(inbox, appended);
                inbox = InboxVectorUtil.sortAndCut(inbox, 2000);
                inboxVectorCas.setValue(inbox);
                success = inboxVectorMemcacheStorage.cas(key, inboxVectorCas);
            } else {
                // No cached entry counts as done, so the loop ends with nothing written and no
                // retry.
                success = true;
            }

            if (!success) {
                if (ApiLogger.isDebugEnabled()) {
                    ApiLogger.info("casAddInboxVector casFalse uid:" + uid + ", id:" + id);
                }
            }
        }
        if (!success) { // CAS 重试失败，直接添加
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.info("casAddInboxVector casFalse after retry uid:" + uid + ", id:" + id + ",flag:" + flag);
            }
            // The plain add's result is not used; the method still returns false after this call.
            this.addInboxVector(uid, id, flag);
        }
        if (!success) {
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.warn("casAddInVector setFalse uid:" + uid + ", id:" + id + ",flag:" + flag);
            }
        }
        return success;
    }

    @Override
    public boolean addInboxVector(long uid, long id, long flag) {
        boolean success = false;
        String key = InboxVectorUtil.getInboxVectorKey(uid);
        long[][] inbox = inboxVectorMemcacheStorage.get(key);
        if (inbox == null || inbox.length != 2) {// 没有缓存，不做任何操作
            return success;
        }
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("inboxVectorService.addInboxVector before uid:" + uid + ",inbox[0]"
                    + Arrays.toString(inbox[0]));
            ApiLogger.debug("inboxVectorService.addInboxVector before uid:" + uid + ",inbox[1]"
                    + Arrays.toString(inbox[1]));
        }
        int idx = InboxVectorUtil.findInArray(inbox[0], id);
        if (idx >= 0) {
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("inboxVectorService.addInboxVector uid:" + uid + ",inbox[0]" + ",id:"
                        + id + ", has pushed");
            }
            return success;
        }
        long[][] appended = new long[][] {new long[] {id}, new long[] {flag}};
        inbox = InboxVectorUtil.appendVector(inbox, appended);
        inbox = InboxVectorUtil.sortAndCut(inbox, 2000);
        success = inboxVectorMemcacheStorage.set(key, inbox);
        return success;
    }


    @Override
    public boolean casDelInboxVector(long uid, long id) {
        String key = InboxVectorUtil.getInboxVectorKey(uid);


        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.info("casDelInboxVector uid:" + uid + ", id:" + id);
        }
        int tryTime = 0;
        boolean success = false;

        while (!success && (tryTime++) < Constants.CAS_TIME) {
            CasValue<long[][]> inboxVectorCas = inboxVectorMemcacheStorage.getCas(key);
            if (inboxVectorCas != null) {
                long[][] inbox = inboxVectorCas.getValue();
                if (inbox == null || inbox.length != 2) {// 没有缓存或者缓存不正确，不做任何操作
                    return success;
                }

                if (inbox == null || inbox.length != 2 || inbox[0] == null || inbox[0].length == 0) {
                    return success;
                }
                int idx = InboxVectorUtil.findInArray(inbox[0], id);
                if (idx == -1) {
                    return success;
                }
                // The same index is removed from both rows to keep ids and flags paired. For
                // example, ids [5,8,9] with flags [1,0,2], minus id 8 at index 1, leave [5,9] and
                // [1,2].
                inbox[0] = InboxVectorUtil.removeInArray(inbox[0], idx);
                inbox[1] = InboxVectorUtil.removeInArray(inbox[1], idx);
                // The edited arrays go back into the same CasValue, so the cas call carries the
                // version read at the top of this pass.
                inboxVectorCas.setValue(inbox);
                System.out.println(inboxVectorCas.hashCode());
                success = inboxVectorMemcacheStorage.cas(key, inboxVectorCas);
            } else {
                // inboxVector中没有缓存，不做任何操作
                success = true;
            }
            if (!success) {
                if (ApiLogger.isDebugEnabled()) {
                    ApiLogger.info("casDelInboxVector casFalse uid:" + uid + ", id:" + id);
                }
            }
        }
        if (!success) { // CAS 重试失败，直接删除
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.info("casDelInboxVector casFalse after retry uid:" + uid + ", id:" + id);
            }
            // As with add, the fallback's result does not change the false return.
            this.delInboxVector(uid, id);
        }
        if (!success) {
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.warn("casDelInboxVector setFalse uid:" + uid + ", id:" + id);
            }
        }
        return success;
    }

    @Override
    public boolean delInboxVector(long uid, long id) {

        String key = InboxVectorUtil.getInboxVectorKey(uid);
        boolean success = false;

        long[][] inbox = inboxVectorMemcacheStorage.get(key);
        if (inbox == null || inbox.length != 2) {// 没有缓存，不做任何操作
            return success;
        }

        if (inbox == null || inbox.length != 2 || inbox[0] == null || inbox[0].length == 0) {
            return success;
        }
        int idx = InboxVectorUtil.findInArray(inbox[0], id);
        if (idx == -1) {
            return success;
        }
        inbox[0] = InboxVectorUtil.removeInArray(inbox[0], idx);
        inbox[1] = InboxVectorUtil.removeInArray(inbox[1], idx);
        success = inboxVectorMemcacheStorage.set(key, inbox);
        return success;
    }

    @Override
    public boolean setInboxVector(long uid, long[][] vector) {
        String key = InboxVectorUtil.getInboxVectorKey(uid);
        return inboxVectorMemcacheStorage.set(key, vector);
    }

    @Override
    public long[][] getInboxVector(long uid) {
        String key = InboxVectorUtil.getInboxVectorKey(uid);
        return inboxVectorMemcacheStorage.get(key);
    }



}
