/*
 * Decides per numeric user id whether forwarding applies; implementations supply the rule.
 */
package cn.galvevio.api.mcq.forward;

public interface ForwardFilter {
	boolean needForward(long uid);
}
