/*
 * Serializable holder for the caller's identity, a uid and an appkey, plus an optional display
 * count and exposure type. Object lookups take it as an argument. An instance comes from the
 * constructor, from the shared defaultParam, or from getObjectParamByContext, which reads the
 * current RequestTraceContext. isValid then decides whether an instance carries a usable identity.
 */
package com.weibo.api.common.wbobject.service;

import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.util.ExposureType;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class ObjectParam implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -3812576859352688907L;
    private long uid;
    private String appkey;
    /**
     * Boxed so it can stay null; the constructor leaves this field and exposureType unset.
     */
    private Integer showCount;
    private ExposureType exposureType;

    public ObjectParam(long uid, String appkey) {
        this.uid = uid;
        this.appkey = appkey;
    }

    //默认参数
    public static ObjectParam defaultParam = new ObjectParam(0L, "");

    /**
     * Returns false for a null instance, a uid of zero or below, or an appkey that is null, empty
     * or only whitespace. For example, defaultParam fails because its uid is 0.
     */
    public static boolean isValid(ObjectParam objectParam) {
        if (objectParam == null || objectParam.getUid() <= 0 || StringUtils.isBlank(objectParam.getAppkey())) {
            return false;
        }
        return true;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public Integer getShowCount() {
        return showCount;
    }

    public void setShowCount(Integer showCount) {
        this.showCount = showCount;
    }

    public ExposureType getExposureType() {
        return exposureType;
    }

    public void setExposureType(ExposureType exposureType) {
        this.exposureType = exposureType;
    }

    /**
     * Returns true only when appkey equals one fixed literal. A null appkey just yields false,
     * because equals is called on the literal.
     */
    public boolean isFromMobile() {
        if ("3439264077".equals(appkey)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new instance from the current RequestTraceContext. With no context it falls back to
     * uid 0, which isValid rejects.
     */
    public static ObjectParam getObjectParamByContext() {
        RequestTraceContext requestTraceContext = RequestTraceContext.get();
        long uid = null == requestTraceContext ? 0L : requestTraceContext.getUid();
        String appkey = null == requestTraceContext ? "" : requestTraceContext.getOriginalSource();
        return new ObjectParam(uid, appkey);
    }
}
