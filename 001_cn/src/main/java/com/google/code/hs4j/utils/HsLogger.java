/*
 * Holds shared static SLF4J loggers, one named for the library package and one named fire, plus a
 * mutable long set to 300.
 */
package com.google.code.hs4j.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HsLogger {

	public static long HS_FIRE_TIME = 300L;

	public static Logger hsLog = LoggerFactory.getLogger("com.google.code.hs4j");

	public static Logger fireLog = LoggerFactory.getLogger("fire");

}
