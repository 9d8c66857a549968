/*
 * Wraps CountComponent to read and change per-status counters by type, checking the type and ids
 * before any component call. Single-id methods return 0, or a StatusCount holding only the id, on
 * bad input; batch methods drop ids that fail UuidHelper.isValidId. getAll and getsAll copy the
 * component's string-keyed counter maps onto a StatusCount's repost, comment and like fields. incr
 * and decr both call the component's incr with a step of +1 or -1 and log a warning when the
 * result equals their failure value while the DAO is enabled.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.UuidHelper;

import com.weibo.api.component.count.component.CountComponent;
import com.weibo.api.data.status.model.StatusCount;
import com.weibo.api.data.status.service.StatusCountService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class StatusCountServiceImpl implements StatusCountService {
    private CountComponent countComponent;

    @Override
    public int get(long id, Type type) {
        int value = 0;
        // The type is checked before the id, so an unsupported type is logged even when the id is
        // also invalid.
        if (!Type.isValid(type)) {
            ApiLogger.info("[StatusCountService.get] unsupported type: " + type.getValue() + ", id: " + id);
            return value;
        }

        if (!UuidHelper.isValidId(id)) {
            ApiLogger.info("[StatusCountService.get] invalid id: " + id + ", type: " + type.getValue());
            return value;
        }

        value = countComponent.get(id, type.getValue());

        return value;
    }

    @Override
    public Map<Long, Integer> gets(long[] ids, Type type) {
        // This empty map is what comes back for an unsupported type or empty ids.
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        if (!Type.isValid(type)) {
            ApiLogger.info("[StatusCountService.get] unsupported type: " + type.getValue() +
                    ", id: " + StringUtils.join(ArrayUtil.toLongArr(ids), ","));
            return result;
        }

        if (ArrayUtils.isEmpty(ids)) {
            ApiLogger.info("[StatusCountService.get] ids is empty， type: " + type.getValue());
            return result;
        }

        List<Long> validIds = new ArrayList<Long>();
        List<Long> invalidIds = new ArrayList<Long>();
        // Invalid ids are only logged; they never reach the component and have no key in the
        // result.
        for (long id : ids) {
            if (UuidHelper.isValidId(id)) {
                validIds.add(id);
            } else {
                invalidIds.add(id);
            }
        }
        if (!invalidIds.isEmpty()) {
            ApiLogger.info("[StatusCountService.get] invalid ids: " +
                    StringUtils.join(invalidIds, ",") + " type: " + type.getValue());
        }

        // The result is replaced by the component's own map, so its keys are whatever the
        // component returns for the valid ids.
        result = countComponent.gets(ArrayUtil.toLongArr(validIds), type.getValue());

        return result;
    }

    @Override
    public StatusCount getAll(long id) {
        // An invalid id still yields a StatusCount for that id, holding the constructor's default
        // counts.
        if (!UuidHelper.isValidId(id)) {
            ApiLogger.info("[StatusCountService.getAll] invalid id: " + id);
            return new StatusCount(id);
        }

        StatusCount statusCount = new StatusCount(id);
        Map<String, Integer> countMap = countComponent.getAll(id);
        // A null counter map leaves every count at its default.
        if (countMap != null) {
            setStatusCount(statusCount, countMap);
        }

        return statusCount;
    }

    @Override
    public Map<Long, StatusCount> getsAll(long[] ids) {
        if (ArrayUtils.isEmpty(ids)) {
            // An immutable empty map; unlike gets, invalid ids are dropped here without a log
            // line.
            return Collections.emptyMap();
        }
        long[] validIds = getValidIds(ids);
        Map<Long, StatusCount> result = new HashMap<Long, StatusCount>();
        if (ArrayUtils.isNotEmpty(validIds)) {
            Map<Long, Map<String, Integer>> countMap = countComponent.getsAll(validIds);
            // Every valid id gets an entry, even when the component has no counters for it, so
            // callers can rely on one StatusCount per valid id.
            for (long id : validIds) {
                StatusCount statusCount = new StatusCount(id);
                Map<String, Integer> value = countMap.get(id);
                if (value != null) {
                    setStatusCount(statusCount, value);
                }
                result.put(id, statusCount);
            }
        }
        return result;
    }

    @Override
    public int incr(long id, Type type) {
        int value = 0;
        if (!Type.isValid(type)) {
            ApiLogger.info("[StatusCountService.incr] unsupported type: " + type.getValue() + ", id: " + id);
            return value;
        }

        if (!UuidHelper.isValidId(id)) {
            ApiLogger.info("[StatusCountService.incr] invalid id: " + id + ", type: " + type.getValue());
            return value;
        }

        // A step of +1; a result of 0 is treated as a failure only when the component reports its
        // DAO as enabled, otherwise it is returned quietly.
        value = countComponent.incr(id, type.getValue(), 1);
        if (value == 0 && countComponent.isDaoEnable()) {
            ApiLogger.warn("[StatusCountService.incr] failed, id: " + id + ", type: " + type.getValue());
        }

        return value;
    }

    @Override
    public int decr(long id, Type type) {
        // -1 is the failure value tested after the component call; type and id failures return 0
        // instead.
        int value = -1;
        if (!Type.isValid(type)) {
            ApiLogger.info("[StatusCountService.decr] unsupported type: " + type.getValue() + ", id: " + id);
            return 0;
        }

        if (!UuidHelper.isValidId(id)) {
            ApiLogger.info("[StatusCountService.decr] invalid id: " + id + ", type: " + type.getValue());
            return 0;
        }

        // Decrements through incr with a step of -1 rather than a separate component call.
        value = countComponent.incr(id, type.getValue(), -1);
        if (value == -1 && countComponent.isDaoEnable()) {
            ApiLogger.warn("[StatusCountService.decr] failed, id: " + id + ", type: " + type.getValue());
        }

        return value;
    }

    private long[] getValidIds(long[] ids) {
        List<Long> validIds = new ArrayList<Long>();
        for (long id : ids) {
            if (UuidHelper.isValidId(id)) {
                validIds.add(id);
            }
        }

        return ArrayUtil.toLongArr(validIds);
    }

    /**
     * Only counter types present in the map overwrite a field; a missing key leaves that field as
     * the StatusCount was built.
     */
    private void setStatusCount(StatusCount statusCount, Map<String, Integer> countMap) {
        Integer repost = countMap.get(Type.REPOST.getValue());
        if (repost != null) {
            statusCount.setRepost(repost);
        }

        Integer comment = countMap.get(Type.COMMENT.getValue());
        if (comment != null) {
            statusCount.setComment(comment);
        }

        Integer like = countMap.get(Type.LIKE.getValue());
        if (like != null) {
            statusCount.setLike(like);
        }
    }

    public CountComponent getCountComponent() {
        return countComponent;
    }

    public void setCountComponent(CountComponent countComponent) {
        this.countComponent = countComponent;
    }
}
