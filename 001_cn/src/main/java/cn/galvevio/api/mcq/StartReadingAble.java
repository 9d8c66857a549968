/*
 * Single-method interface for objects whose reading is begun by calling startReading.
 */
package cn.galvevio.api.mcq;

public interface StartReadingAble {
	public void startReading();
}
