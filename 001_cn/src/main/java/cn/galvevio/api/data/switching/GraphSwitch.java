/*
 * A named on/off flag backed by an AtomicBoolean the caller supplies, so every holder of that same
 * AtomicBoolean sees a change at once; toString reports the name and current state.
 */
package cn.galvevio.api.data.switching;

import com.weibo.graph.util.GenericUtil;
import com.weibo.graph.util.Objects;

import java.util.concurrent.atomic.AtomicBoolean;

public class GraphSwitch implements InternalSwitch {
	private final String name;
	private final AtomicBoolean alternation;
	
	public GraphSwitch(String name, AtomicBoolean alternation) {
		this.name = GenericUtil.checkNotNull(name);
		this.alternation = GenericUtil.checkNotNull(alternation);
	}

	@Override
	public boolean isEnabled() {
		return alternation.get();
	}

	@Override
	public void switchOn() {
		// compareAndSet only changes a flag that is in the opposite state, so repeated calls are
		// no-ops.
		alternation.compareAndSet(false, true);
	}

	@Override
	public void switchOff() {
		alternation.compareAndSet(true, false);
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(getClass()).add("@name", name).add("@state", isEnabled()).toString();
	}
}
