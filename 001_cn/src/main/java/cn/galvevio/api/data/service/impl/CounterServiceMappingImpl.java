/*
 * Wraps CounterServiceImpl so that each of the ten write methods first passes its status id
 * through idsDirectMappingService.convertStatusId with oldToNew set to false. It then hands the
 * converted id to the same superclass method, along with any other arguments. Methods not
 * overridden here reach the superclass with the id unchanged. idsDirectMappingService must be set
 * through its setter before any write, because every override dereferences it.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.data.service.impl2.IdsDirectMappingService;

import java.util.List;

/**
 * 为statusId添加映射关系的CounterServiceImpl
 * 
 * 写接口在参数进入CounterServiceImpl之前，先通过idsDirectMappingService转换statusId（oldToNew=false），其余逻辑不变<br>
 */
public class CounterServiceMappingImpl extends CounterServiceImpl {

    /**
     * Set only through setIdsDirectMappingService; all ten overrides use it through
     * convertStatusId.
     */
    protected IdsDirectMappingService idsDirectMappingService;

    /**
     * #01.incrRTCounter
     */
    @Override
    public Integer incrRTCounter(long id) {
        // The parameter is reassigned so the superclass sees only the converted id; every override
        // below opens with this same step.
        id = convertStatusId(id, false);
        return super.incrRTCounter(id);
    }

    /**
     * #02.decrRTCounter
     */
    @Override
    public Integer decrRTCounter(long id) {
        id = convertStatusId(id, false);
        return super.decrRTCounter(id);
    }

    /**
     * #03.setRTCounter
     */
    @Override
    public boolean setRTCounter(long id, int value) {
        id = convertStatusId(id, false);
        return super.setRTCounter(id, value);
    }

    /**
     * #04.incrCommentCounter
     */
    @Override
    public Integer incrCommentCounter(long id) {
        id = convertStatusId(id, false);
        return super.incrCommentCounter(id);
    }

    /**
     * #05.decrCommentCounter
     */
    @Override
    public Integer decrCommentCounter(long id) {
        id = convertStatusId(id, false);
        return super.decrCommentCounter(id);
    }

    /**
     * #06.setCommentCounter
     */
    @Override
    public boolean setCommentCounter(long id, int value) {
        id = convertStatusId(id, false);
        return super.setCommentCounter(id, value);
    }

    /**
     * #07.setRTCommentCounter
     */
    @Override
    public boolean setRTCommentCounter(long id, List<Integer> counter) {
        // Only the id is converted; the counter list goes to the superclass as given.
        id = convertStatusId(id, false);
        return super.setRTCommentCounter(id, counter);
    }

    /**
     * #08.incrStatusAttitudeCounter
     */
    @Override
    public Integer incrStatusAttitudeCounter(long statusId) {
        statusId = convertStatusId(statusId, false);
        return super.incrStatusAttitudeCounter(statusId);
    }

    /**
     * #09.decrStatusAttitudeCounter
     */
    @Override
    public Integer decrStatusAttitudeCounter(long statusId) {
        statusId = convertStatusId(statusId, false);
        return super.decrStatusAttitudeCounter(statusId);
    }

    /**
     * #10.setStatusAttitudeCounter
     */
    @Override
    public boolean setStatusAttitudeCounter(long statusId, int count) {
        statusId = convertStatusId(statusId, false);
        return super.setStatusAttitudeCounter(statusId, count);
    }

    // ------------------------------------------------------------------------
    // >>> 基础功能
    // ------------------------------------------------------------------------

    private long convertStatusId(long statusId, boolean oldToNew) {
        // The direction flag is passed through as given, and every caller in this class passes
        // false.
        return idsDirectMappingService.convertStatusId(statusId, oldToNew);
    }

    public void setIdsDirectMappingService(IdsDirectMappingService idsDirectMappingService) {
        this.idsDirectMappingService = idsDirectMappingService;
    }

}
