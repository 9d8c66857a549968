package com.weibo.graph.util.concurrent;

/**
 * Provide access to all results of concurrent tasks.
 * <pre>{@code
 *      TaskResults result;
 *      for (;result.next();) {
 *          try {
 *              Object o = result.getAsObject();
 *              if (o == null) {
 *                  // Task returned no result
 *              } else {
 *                  // Task done, use the result
 *              }
 *
 *          } catch (ConcurrentExecutionException e) {
 *              // Task throw exception
 *              e.printStackTrace();
 *          }
 *      }
 *
 * }</pre>
 *
 */
public interface TaskResults<R> {

    /**
     * The total size of results
     * @return the size of results
     */
    int size();

    /**
     * @return whether there is a next value
     */
    boolean next();

    /**
     * @return a result of concurrent task, may be null.
     * @throws ConcurrentExecutionException if the task throw an exception before its computation is complete.
     */
    R getAsObject() throws ConcurrentExecutionException;

    /**
     * An Empty TaskResults indicates that no tasks are submitted
     */
    public class EmptyTaskResults<R> implements TaskResults<R> {

        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean next() {
            return false;
        }

        @Override
        public R getAsObject() throws ConcurrentExecutionException {
            return null;
        }

    }
}
