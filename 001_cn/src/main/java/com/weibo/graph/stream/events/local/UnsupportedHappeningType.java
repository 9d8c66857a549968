/*
 * Event exception that carries the Happening an operation could not handle. The no-argument
 * constructor leaves it null, and the setter can supply it afterwards.
 */
package com.weibo.graph.stream.events.local;

import com.weibo.graph.stream.events.EventException;
import com.weibo.graph.stream.events.Happening;

public class UnsupportedHappeningType extends EventException {
	private static final long serialVersionUID = -6194792083623464163L;
	
	private Happening unsupportedHappening;
	
	public UnsupportedHappeningType() {
		super();
	}
	
	public UnsupportedHappeningType(String message, Happening unsupportedHappening) {
		super(message);
		this.unsupportedHappening = unsupportedHappening;
	}

	public Happening getUnsupportedHappening() {
		return unsupportedHappening;
	}

	public void setUnsupportedHappening(Happening unsupportedHappening) {
		this.unsupportedHappening = unsupportedHappening;
	}

}
