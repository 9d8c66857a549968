/*
 * Carries the caller's uid and appkey, plus an optional show count, exposure type and HTML-escape
 * flag, for object read requests; getObjectParamByContext fills the first two from the current
 * request trace context.
 */
package cn.galvevio.api.wbobject;

import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.util.ExposureType;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * <b>文件名称：ObjectParam.java</b>
 * <p/>
 * <b>描述：</b>Get系列接口请求参数
 */
public class ObjectParam implements Serializable {

    private static final long serialVersionUID = -3812576859352688907L;

    private long uid;
    private String appkey;
    private Integer showCount;
    private ExposureType exposureType;
    private boolean htmlEscape;


    // 默认值
    public static ObjectParam defaultParam = new ObjectParam(0L, "");

    public ObjectParam(long uid, String appkey) {
        this.uid = uid;
        this.appkey = appkey;
    }

    /**
     * 参数是否合法
     */
    public static boolean isValid(ObjectParam mParam) {
        // Null, a uid of 0 or less, or a blank appkey fails, so defaultParam and any param built
        // without a context are invalid.
        return (mParam == null ? false : true) && mParam.getUid() > 0 && StringUtils.isNotBlank(mParam.getAppkey());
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

    public boolean isHtmlEscape() {
        return htmlEscape;
    }

    public void setHtmlEscape(boolean htmlEscape) {
        this.htmlEscape = htmlEscape;
    }

    public boolean isFromMobile() {
        // Exact, case-sensitive match of appkey against the fixed key; a null appkey gives false.
        return  "YOUR_MOBILE_APPKEY".equals(appkey);
    }


    /**
     * 获取客户端请求参数
     */
    public static ObjectParam getObjectParamByContext() {
        // Without a trace context this falls back to uid 0 and an empty appkey; the other fields
        // stay null or false.
        RequestTraceContext requestTraceContext = RequestTraceContext.get();
        long uid = requestTraceContext != null ? requestTraceContext.getUid() : 0;
        String appKey = requestTraceContext != null ? requestTraceContext.getOriginalSource() : "";
        return new ObjectParam(uid, appKey);
    }

}
