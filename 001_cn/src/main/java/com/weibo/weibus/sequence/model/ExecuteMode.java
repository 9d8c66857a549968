/*
 * Two ways to run a package's sequences, defaulting to inorder.
 */
package com.weibo.weibus.sequence.model;

public enum ExecuteMode {
	inorder, parallel;

	public static ExecuteMode getDefault() {
		return ExecuteMode.inorder;
	}

	/**
	 * Case-insensitive match; null or unknown text returns null, not the default.
	 */
	public static ExecuteMode get(String mode) {
		if (mode != null) {
			if (mode.equalsIgnoreCase(inorder.toString())) {
				return inorder;
			}
			if (mode.equalsIgnoreCase(parallel.toString())) {
				return parallel;
			}
		}
		return null;
	}
}
