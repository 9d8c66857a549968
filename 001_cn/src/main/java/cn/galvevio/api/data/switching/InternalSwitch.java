/*
 * A named boolean flag that callers can query and turn on or off.
 */
package cn.galvevio.api.data.switching;

public interface InternalSwitch {
	boolean isEnabled();
	void switchOn();
	void switchOff();
	String name();
}
