/*
 * Identifies the list counter service to discovery by passing its fixed name, the Thrift type and
 * its version to ServiceInfo.
 */
package cn.galvevio.api.data.model;

import com.weibo.oxeye.ServiceInfo;
import com.weibo.oxeye.ServiceType;

/**
 * list计数服务在disco上的标识：Thrift服务listcounter，版本3（ListCounterServiceV3Impl）
 */
public class ListCounterInfo extends ServiceInfo {

	public static final String NAME = "listcounter";
	public static final String VERSION = "3";

	public ListCounterInfo() {
		super(NAME, ServiceType.THRIFT, VERSION);
	}
}
