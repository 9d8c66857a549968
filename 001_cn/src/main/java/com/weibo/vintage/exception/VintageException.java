/*
 * Unchecked exception whose message is the factor's template filled in with the given args.
 */
package com.weibo.vintage.exception;

/**
 * 命名/配置服务client的异常，带错误类型ExcepFactor。
 */
public class VintageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ExcepFactor factor;

    /**
     * Passes null args, so the message is the unfilled template.
     */
    public VintageException(ExcepFactor factor) {
        this(factor, null);
    }

    public VintageException(ExcepFactor factor, Object[] args) {
        // factor must not be null, because the message is built from it before the exception is
        // constructed.
        super(factor.getErrorMsg(args));
        this.factor = factor;
    }

    public VintageException(ExcepFactor factor, Object[] args, Throwable cause) {
        super(factor.getErrorMsg(args), cause);
        this.factor = factor;
    }

    public ExcepFactor getFactor() {
        return factor;
    }
}
