package com.weibo.graph.util.concurrent;

/**
 * Merge results stream to custom implementation's type.
 * e.g.
 * <pre>{@code
 *      Highcharts merge(TaskResults results) throws ConcurrentExecutionException {
 *          Highcharts highcharts = new Highcharts();
 *          for (;results.next();) {
 *              try {
 *                  Profile p = results.getAsObject();
 *                  if (p != null) { // result may be null
 *                      if (p.isSuspect()) {
 *                          highcharts.addSeries(p);
 *                      }
 *                  }
 *              } catch (ConcurrentExecutionException e) {
 *                  e.printStackTrace();
 *              }
 *          }
 *          return highcharts;
 *      }
 * }</pre>
 *
 */
public interface TaskResultsMerger<R, M> {

    /**
     * merge results stream to M type
     * @param taskResults not null
     * @return object of M type
     */
    M merge(TaskResults<R> taskResults) throws ConcurrentExecutionException;
}
