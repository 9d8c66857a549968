/*
 * Builds a per-thread call tree of intercepted public methods and writes one profile log line for
 * each call. methodAround keeps a thread-local stack of Stat nodes. Each call creates a node,
 * attaches it as a child of the node on top of the stack, pushes it, runs the target and pops it
 * in finally. After the end time is set, the node's own time and its subtree text feed the log
 * line. For resource methods the line also names the slowest node, which getMax finds.
 */
package com.weibo.api.profile;

import cn.galvevio.api.commons.util.ApiLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.ws.rs.Path;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MethodInvokeProfile {

    /**
     * 50 * 1000 * 1000 nanoseconds, that is 50 ms.
     */
    private long minTime = 50 * 1000 * 1000;

    /**
     * initialValue gives each thread its own empty stack, so each thread builds its own tree.
     */
    private static ThreadLocal<Stack<Stat>> statsLocal = new ThreadLocal<Stack<Stat>>() {
        protected Stack<Stat> initialValue() {
            return new Stack<Stat>();
        }
    };

    @Around("execution(public * cn.galvevio.api.mcq.*.*(..))"
            + " || execution(public * cn.galvevio.api.data.service.*.*(..))"
            + " || execution(public * cn.galvevio.api.data.storage.*.*(..))"
            + " || execution(public * cn.galvevio.api.pull.*.*(..))"
            + " || execution(public * com.weibo.api.*.service.*.*(..))"
            + " || execution(public * com.weibo.api.util.*.*(..))"
            + " || execution(public * com.weibo.api.*.resources.*.*(..))")
    public Object methodAround(ProceedingJoinPoint pjp) throws Throwable {
        Stack<Stat> stacks = statsLocal.get();

        // An empty stack means this is the outermost intercepted call on the thread, so the new
        // node has no parent.
        boolean entry = stacks.empty();
        String name = pjp.getSignature().getDeclaringTypeName() + "." + pjp.getSignature().getName();
        // Null unless both the target class and the method carry @Path; this decides the log
        // format in finally.
        String uri = getLabel(pjp);

        final long start = System.nanoTime();
        Stat parentStat = null;
        Stat stat = new Stat(name, start);
        if (!entry) {
            parentStat = stacks.peek();
            parentStat.subs.add(stat);
        }

        // The node is pushed before proceed, so intercepted calls made inside the target become
        // its children.
        stacks.add(stat);
        boolean success = true;
        try {
            Object result = pjp.proceed();
            return result;
        } catch (Throwable e) {
            success = false;
            throw e;
        } finally {
            // The pop comes first so the stack stays balanced even when the target threw. Errors
            // while logging are only warned, so they never replace the target's result or
            // exception.
            try {
                stacks.pop();
                stat.setEnd(System.nanoTime());

                long total = stat.time;
                // Own time is the total minus the totals of the direct children, e.g. 100 with
                // children of 30 and 20 gives 50.
                long realtime = stat.getRealTime();
                // Resource calls log total time under "method-" plus the label, with the slowest
                // node's text before the full tree. Other calls log their own time under the plain
                // "method" tag.
                if (!StringUtils.isBlank(uri)) {
                    Stat max = getMax(stat);
                    ProfileLog.log("method-" + uri, success, total, max.toString(total) + " " + stat.toString(total));
                } else {
                    ProfileLog.log("method", success, realtime, stat.toString(total));
                }
            } catch (Exception e) {
                ApiLogger.warn(e);
            }
        }
    }

    /**
     * Returns the subtree node with the largest own time. A parent wins only when it is strictly
     * larger than the best of its children, so ties go to the descendant.
     */
    public static Stat getMax(Stat stat) {
        if (stat.subs.size() == 0) {
            return stat;
        }
        if (stat.subs.size() == 1) {
            Stat sub = stat.subs.get(0);
            Stat subMax = getMax(sub);
            return stat.getRealTime() > subMax.getRealTime() ? stat : subMax;
        }
        Stat max = getMax(stat.subs.get(0));
        for (int i = 0; i < stat.subs.size(); i++) {
            Stat curr = getMax(stat.subs.get(i));
            if (curr.getRealTime() > max.getRealTime()) {
                max = curr;
            }
        }
        return stat.getRealTime() > max.getRealTime() ? stat : max;
    }

    public static String getLabel(ProceedingJoinPoint pjp) {
        MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
        Method method = methodSignature.getMethod();
        Path root = pjp.getTarget().getClass().getAnnotation(Path.class);
        Path path = method.getAnnotation(Path.class);
        String lable = null;
        if (root != null && path != null) {
            lable = ResourceMethodInvokeProfile.catpath(root, path);
        }
        return lable;
    }

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }


    public static class Stat {

        public String label;
        public long start;
        private long end;
        private long time;
        // 不含子任务的全部时间
        private long realTime = -1;
        public List<Stat> subs = new ArrayList<Stat>();

        public Stat(String label, long start) {
            this.label = label;
            this.start = start;
        }

        /**
         * Also sets the total elapsed time. It must run before the first getRealTime call, because
         * that result is cached.
         */
        public void setEnd(long end) {
            this.end = end;
            this.time = end - start;
        }

        public long getEnd() {
            return end;
        }

        /**
         * realTime starts at -1 to mark "not computed". The value is computed once, so every
         * child's end must already be set.
         */
        public long getRealTime() {
            if (realTime >= 0) {
                return realTime;
            }
            if (subs.size() == 0) {
                realTime = time;
                return realTime;
            }
            realTime = time;
            for (Stat stat : subs) {
                realTime = realTime - stat.time;
            }

            return realTime;
        }

        /**
         * Writes label, own time and own time as a fraction of totalTime, then the children
         * recursively in brackets, e.g. "a 50 0.5 [b 30 0.3,c 20 0.2]".
         */
        public String toString(long totalTime) {
            StringBuilder buf = new StringBuilder();
            long real = getRealTime();
            buf.append(label).append(" ").append(real).append(" ").append(((float) real / totalTime));
            if (!subs.isEmpty()) {
                buf.append(" [");
                for (int i = 0; i < subs.size(); i++) {
                    Stat stat = subs.get(i);
                    buf.append(stat.toString(totalTime));
                    if (i < subs.size() - 1) {
                        buf.append(",");
                    }
                }
                buf.append("]");
            }
            return buf.toString();
        }

    }
}
