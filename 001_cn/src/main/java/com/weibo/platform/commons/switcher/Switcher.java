/*
 * Wraps a Boolean held by ValueChangeSupport, adding a name, a creation time and a last-set time
 * in milliseconds.
 */
package com.weibo.platform.commons.switcher;

import com.weibo.platform.commons.events.ValueChangeSupport;

/**
 * 开关：一个有名字的布尔值，值变化时通知注册的SwitcherChangeListener。
 * 由SwitcherManager创建和管理。
 */
public class Switcher extends ValueChangeSupport<Boolean> {

	private static final long serialVersionUID = 7253425932532958126L;

	private final String name;

	/**
	 * 创建时间，毫秒
	 */
	private final long ctime;

	/**
	 * 最后一次设置值的时间，毫秒
	 */
	private volatile long mtime;

	/**
	 * Package-private, so switchers are made within this package, as LocalSwitcherManager does;
	 * mtime starts equal to ctime.
	 */
	Switcher(String name, boolean value) {
		super(value);
		this.name = name;
		this.ctime = System.currentTimeMillis();
		this.mtime = ctime;
	}

	public String getName() {
		return name;
	}

	public long getCtime() {
		return ctime;
	}

	public long getMtime() {
		return mtime;
	}

	/**
	 * 设置开关值，null视为关
	 */
	@Override
	public void setValue(Boolean newValue) {
		// mtime is stamped on every call, even when the value stays the same, before
		// super.setValue runs.
		mtime = System.currentTimeMillis();
		super.setValue(Boolean.TRUE.equals(newValue));
	}

	/**
	 * booleanValue, isOpen and isClose all read the same stored value.
	 */
	public boolean booleanValue() {
		return getValue();
	}

	public boolean isOpen() {
		return getValue();
	}

	public boolean isClose() {
		return !getValue();
	}

	@Override
	public String toString() {
		return name + "=" + getValue();
	}
}
