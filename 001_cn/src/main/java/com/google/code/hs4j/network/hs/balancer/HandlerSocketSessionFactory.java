/*
 * Adapts the connector to an endpoint balancer. Creating an endpoint opens a session to the given
 * ip on the configured port, destroying one closes its session, and validating one reopens the
 * client's indexes on it. Created endpoints are kept in a synchronized list so
 * openIndexForAllSessions can revalidate them from a snapshot.
 */
package com.google.code.hs4j.network.hs.balancer;

import com.google.code.hs4j.exception.HandlerSocketException;
import com.google.code.hs4j.network.hs.HandlerSocketSessionImpl;
import com.google.code.hs4j.utils.HsLogger;
import com.weibo.api.client.balancer.Endpoint;
import com.weibo.api.client.balancer.impl.EndpointBalancerConfig;
import com.weibo.api.client.balancer.impl.EndpointFactory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HandlerSocketSessionFactory extends EndpointFactory<HandlerSocketSessionImpl> {

  private HandlerSocketConnectorBalancerImpl handlerSocketConnectorBalancer;

  private List<Endpoint<HandlerSocketSessionImpl>> sessions = Collections
      .synchronizedList(new ArrayList<Endpoint<HandlerSocketSessionImpl>>());

  public HandlerSocketSessionFactory(EndpointBalancerConfig config,
      HandlerSocketConnectorBalancerImpl handlerSocketConnectorBalancer) {
    super(config);
    this.handlerSocketConnectorBalancer = handlerSocketConnectorBalancer;
  }

  public Endpoint<HandlerSocketSessionImpl> doCreateEndpoint(String ip, EndpointBalancerConfig config)
          throws Exception {
    // Exceptions from createSession propagate to the caller, such as the 60-second connect timeout
    // wrapped in HandlerSocketException.
    HandlerSocketSessionImpl session =
        handlerSocketConnectorBalancer.createSession(new InetSocketAddress(ip, config.getPort()));
    // A null session means the connect did not complete. No endpoint is tracked and null is
    // returned.
    if (session != null) {
      Endpoint<HandlerSocketSessionImpl> endpoint =
          new Endpoint<HandlerSocketSessionImpl>(session, ip, config.getPort());
      sessions.add(endpoint);
      HsLogger.hsLog.debug("Create a Endpoint<HsSession> success {}", endpoint);
      return endpoint;
    }
    return null;
  }

  public Endpoint<HandlerSocketSessionImpl> doDestroyEndpoint(Endpoint<HandlerSocketSessionImpl> endpoint) {
    // The endpoint stops being tracked before its session is closed.
    sessions.remove(endpoint);
    handlerSocketConnectorBalancer.destroySession(endpoint.resourceClient);
    HsLogger.hsLog.debug("Destroy a Endpoint<HsSession> {}", endpoint);
    return endpoint;
  }

  public boolean doValidateEndpoint(Endpoint<HandlerSocketSessionImpl> endpoint) {
    try {
      HsLogger.hsLog.debug("validate a Endpoint<HsSession> {}", endpoint);
      return handlerSocketConnectorBalancer.openIndexForSession(endpoint.resourceClient);
    } catch (HandlerSocketException e) {
      HsLogger.hsLog.warn("validate endpoint false, endpoint=" + endpoint, e);
      return false;
    }
  }

  public boolean openIndexForAllSessions() {
    // Iterating over a copy lets endpoints be created or destroyed while each session blocks on
    // its index opens.
    List<Endpoint<HandlerSocketSessionImpl>> allSessions =
        new ArrayList<Endpoint<HandlerSocketSessionImpl>>(sessions);
    HsLogger.hsLog.info("openIndexForAllSessions， sessionSize={}", allSessions.size());
    for (Endpoint<HandlerSocketSessionImpl> session : allSessions) {
      doValidateEndpoint(session);
    }
    // Returns true regardless of outcome. Failures for individual sessions are only logged by
    // doValidateEndpoint.
    return true;
  }



}
