package com.weibo.graph.util.concurrent;

/**
 * Thrown when reading the result of a task that failed; the cause is what the task threw.
 * Unchecked, so a merger may let it pass out of ConcurrentService.submit.
 */
public class ConcurrentExecutionException extends RuntimeException {

    private static final long serialVersionUID = -2706163125418012447L;

    public ConcurrentExecutionException(Throwable cause) {
        super(cause);
    }
}
