/*
 * Wraps a QueueClient as a WeibusQueueClient and serves single-message reads and writes. Calls go
 * straight to the wrapped client, or, when isDomainAddress is true, to a client borrowed from
 * endpointPool. Pooled calls return the borrowed client on success and invalidate it on failure,
 * and turn the failure into a null message or a false result. Direct calls let exceptions reach
 * the caller. Reads report their elapsed time to LatencySummary, and batch reads are not
 * supported.
 */
package com.weibo.weibus.queue.wrapper;

import com.weibo.api.client.balancer.EndpointPool;
import com.weibo.weibus.client.WeibusQueueClient;
import com.weibo.weibus.model.Endpoint;
import com.weibo.weibus.queue.client.QueueClient;
import com.weibo.weibus.queue.config.DataConfig;
import com.weibo.weibus.queue.model.QueueMessage;
import com.weibo.weibus.utils.InetAddressValidator;
import com.weibo.weibus.utils.LatencySummary;
import com.weibo.weibus.utils.WeibusLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public class NormalQueueClientWraper extends WeibusQueueClient {

	/**
	 * The client used on the direct path; init replaces it together with endpoint.
	 */
	private QueueClient queueClient;

	private Endpoint endpoint;

	// 为true时通过endpointPool访问队列
	private boolean isDomainAddress = false;

	private EndpointPool<QueueClient> endpointPool;

	public NormalQueueClientWraper(QueueClient queueClient,
			DataConfig dataConfig) {
		super(queueClient, dataConfig);
		init(queueClient);
	}

	/**
	 * Caches the client's endpoint, so getEndpoint reports the endpoint of the client last passed
	 * in, whether by the constructor or by setQueueClient.
	 */
	private void init(QueueClient queueClient) {
		this.queueClient = queueClient;
		this.endpoint = queueClient.getEndpoint();
	}

	@Override
	public QueueMessage get(String topic, String appId) throws Exception {
		return get(topic, appId, false);
	}

	@Override
	public QueueMessage get(String topic, String appId, boolean includePosition)
			throws Exception {
		QueueMessage msg = null;
		long start = System.currentTimeMillis();
		if (isDomainAddress) {
			com.weibo.api.client.balancer.Endpoint<QueueClient> poolClient = null;
			try {
				poolClient = endpointPool.borrowEndpoint();
				msg = poolClient.resourceClient.get(topic, appId,
						includePosition);
				// The client is returned only after a successful get. If the get throws, the catch
				// invalidates it instead, and msg stays null, so the caller gets null rather than
				// an exception.
				endpointPool.returnEndpoint(poolClient);
			} catch (Exception e) {
				WeibusLogger.error("[weibus] get from queue by hostname failed,", e);
				endpointPool.invalidateEndpoint(poolClient);
			}
		} else {
			msg = queueClient.get(topic, appId, includePosition);
		}
		// Reached after pooled successes and pooled failures alike, so both are timed; an
		// exception from the direct call skips the latency submit.
		long end = System.currentTimeMillis();
		LatencySummary.submit(end - start);
		return msg;
	}

	@Override
	public List<QueueMessage> getMulti(String topic, String appId,
			int maxSize) throws Exception {
		// Batch reads are unsupported, and every call throws.
		throw new NotImplementedException();
	}

	@Override
	public boolean set(String topic, Object data) throws Exception {
		WeibusLogger.info("normal queue client set topic=" + topic + " data=" + data);
		if (isDomainAddress) {
			com.weibo.api.client.balancer.Endpoint<QueueClient> poolClient = null;
			try {
				poolClient = endpointPool.borrowEndpoint();
				boolean isSuccess = poolClient.resourceClient.set(topic, data);
				endpointPool.returnEndpoint(poolClient);
				return isSuccess;
			} catch (Exception e) {
				WeibusLogger.error("[weibus] set to queue by hostname failed,", e);
				endpointPool.invalidateEndpoint(poolClient);
				// A failed pooled write is logged and reported as false, while the direct path
				// below lets exceptions from queueClient.set reach the caller.
				return false;
			}
		} else {
			return queueClient.set(topic, data);
		}
	}

	@Override
	public Endpoint getEndpoint() {
		return endpoint;
	}

	public void setQueueClient(QueueClient queueClient) {
		init(queueClient);
	}

	/**
	 * Resolves hostName only to check it; an unresolvable name is logged and becomes a
	 * RuntimeException with no message.
	 */
	private void checkHostName(String hostName) {
		try {
			InetAddress.getByName(hostName);
		} catch (UnknownHostException e) {
			WeibusLogger.error(new StringBuilder().append("[weibus] invalid hostname=").append(hostName));
			throw new RuntimeException();
		}
	}
	
	/**
	 * Prints InetAddressValidator's verdict for a four-part dotted address, a five-part dotted
	 * string and a host name.
	 */
	public static void main(String[] args){
		InetAddressValidator v = new InetAddressValidator();
		 System.out.println(v.isValid("12.0.0.1"));
		 System.out.println(v.isValid("12.0.1.1.1"));
		 System.out.println(v.isValid("queue.host.example"));
		 
	}
}
