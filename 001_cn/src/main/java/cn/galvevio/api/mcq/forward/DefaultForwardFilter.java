/*
 * Forward filter that approves forwarding for every user id, unconditionally.
 */
package cn.galvevio.api.mcq.forward;

public class DefaultForwardFilter implements ForwardFilter {
	public boolean needForward(long uid) {
		return true;
	}
}
