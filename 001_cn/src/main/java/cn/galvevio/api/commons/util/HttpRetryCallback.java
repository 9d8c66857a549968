package cn.galvevio.api.commons.util;

/**
 * http异步请求重试的回调接口
 * 
 */
public interface HttpRetryCallback {

    /**
     * 执行
     * 
     * @return 执行异步请求的结果
     */
    public String execute();

    /**
     * 重试机制中的重试,一般用于重试时不同的参数
     * 
     * @return 重试请求的结果
     */
    public String retry();
}
