/*
 * Creates a BaseBolt by reflection, which needs an accessible no-argument constructor, and wraps
 * it in BasicBolt under the given id; any failure is logged and null is returned.
 */
package com.weibo.api.storm.bolt;

import backtype.storm.topology.IRichBolt;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoltFactory implements Serializable {

	private static final long serialVersionUID = -8231170388873574997L;

	public static IRichBolt buildBolt(Class<? extends BaseBolt> clazz, String id) {
		try {
			BaseBolt orginBolt = clazz.newInstance();
			return new BasicBolt(orginBolt, id);
		} catch (Exception e) {
			log.error("buildBolt failed!", e);
		}
		return null;
	}

	private static final Logger log = LoggerFactory.getLogger(BoltFactory.class);
}
