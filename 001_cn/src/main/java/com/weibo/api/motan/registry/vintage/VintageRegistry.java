/*
 * A registry backed by a Vintage naming service reached over HTTP. The constructor builds and
 * starts a NamingServiceClient aimed at the registry host's naming/service path, with its
 * heartbeat and node-excise settings taken from URL parameters. Each Motan URL maps to a Vintage
 * service id (its group) and a cluster id (its path plus nodeType). register stores the full URL,
 * URL-encoded, as node extInfo, and both discover and change events decode that extInfo back into
 * URLs. changeListeners keeps one Vintage listener per URL and NotifyListener pair, so unsubscribe
 * can hand Vintage the same object it subscribed.
 */
package com.weibo.api.motan.registry.vintage;

import com.weibo.api.motan.config.RegistryConfig;
import com.weibo.api.motan.exception.MotanServiceException;
import com.weibo.api.motan.registry.NotifyListener;
import com.weibo.api.motan.registry.support.FailbackRegistry;
import com.weibo.api.motan.rpc.URL;
import com.weibo.api.motan.rpc.URLParamType;
import com.weibo.api.motan.util.CollectionUtil;
import com.weibo.api.motan.util.LoggerUtil;
import com.weibo.api.motan.util.MathUtil;
import com.weibo.api.motan.util.StringTools;
import com.weibo.vintage.client.NamingServiceClient;
import com.weibo.vintage.failover.NodeExciseStrategy;
import com.weibo.vintage.listener.NamingServiceChangeListener;
import com.weibo.vintage.model.EndpointAddress;
import com.weibo.vintage.model.NamingServiceNode;
import com.weibo.vintage.model.NodeStatus;
import com.weibo.vintage.model.NotifyAction;
import com.weibo.vintage.model.VintageConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;

/**
 * 连接vintage的注册中心实现类
 *
 */
public class VintageRegistry extends FailbackRegistry {
    //"naming/service"是vintage拉地址服务的path(http://xxx[:port]/naming/service)

    private static final String HTTP_PROTOCOL = "http";
    
    /**
     * This path is appended to the registry host and port to form the pull address.
     */
    private static final String CONFIG_PATH = "naming/service";
    
    /**
     * buildVintagePullServerUrl reads these fields, and it runs during construction.
     */
    protected String configProtocol = HTTP_PROTOCOL;
    protected String configPath     = CONFIG_PATH;

    protected NamingServiceClient vintageClient;

    /**
     * Keyed first by the subscribed URL and then by the Motan listener. The value is the Vintage
     * adapter created for that pair, and unsubscribe must pass exactly that adapter back to
     * Vintage.
     */
    private ConcurrentMap<URL, ConcurrentHashMap<NotifyListener, NamingServiceChangeListener>> changeListeners =
            new ConcurrentHashMap<URL, ConcurrentHashMap<NotifyListener, NamingServiceChangeListener>>();

    public VintageRegistry(URL url) {
        super(url);
        
        // The client must exist before the excise strategy is set on it and before start is
        // called.
        buildVintageClient(url);

        //setNodeExciteStrategy
        String excise = url.getParameter(URLParamType.excise.getName(), URLParamType.excise.getValue());
        // For example, an excise of "static" gives Statics, and "30" gives Ratio(30).
        vintageClient.setNodeExciseStrategy(toExciseStrategy(excise));

        //must call the start method
        vintageClient.start();
    }

    protected void buildVintageClient(URL url) {
        VintageConfig vintageConfig = new VintageConfig();
        vintageConfig.setPullServerAddress(buildVintagePullServerUrl(url));
        
        int sessionTimeout = url.getIntParameter(URLParamType.registrySessionTimeout.getName(), URLParamType.registrySessionTimeout.getIntValue());
        // A timeout of zero or less leaves VintageConfig's own heartbeat interval unchanged.
        if(sessionTimeout > 0) {
            vintageConfig.setHeartbeatInterval(sessionTimeout);
        }
        
        vintageClient = new NamingServiceClient(vintageConfig);
    }

    /**
     * 组装vintage的配置地址
     * @param url
     * @return
     */
    protected String buildVintagePullServerUrl(URL url) {
    	URL pullUrl = new URL(configProtocol, url.getHost(),url.getPort(),configPath);
    	return pullUrl.toFullStr();
    }

    @Override
    protected void concreteRegister(URL url) {
        // 服务名称：default:group
        String serviceId = getGroup(url);
        // getClusterId throws MotanServiceException when nodeType is missing, so registration
        // fails before any call to Vintage.
        String clusterId = getClusterId(url);
        // node的扩展信息，这里设置url的标准串(注意urlEncode)
        String extInfo = StringTools.urlEncode(url.toFullStr());
        // The node is registered with the unreachable status. Its extInfo is what toUrls later
        // decodes for subscribers.
        vintageClient.register(serviceId, clusterId, new NamingServiceNode(new EndpointAddress(url.getHost(),
                url.getPort()), NodeStatus.unreachable, extInfo));
        LoggerUtil.info(String.format("vintage register, service=%s, cluster=%s, extInfo=%s", serviceId, clusterId, extInfo));
    }

    @Override
    protected void concreteSubscribe(final URL url, final NotifyListener listener) {
        ConcurrentHashMap<NotifyListener, NamingServiceChangeListener> nscListeners = changeListeners.get(url);
        // putIfAbsent followed by a fresh get leaves one inner map per URL when two threads
        // subscribe at once. The map built by the losing thread is discarded.
        if (nscListeners == null) {
            changeListeners.putIfAbsent(url, new ConcurrentHashMap<NotifyListener, NamingServiceChangeListener>());
            nscListeners = changeListeners.get(url);
        }

        NamingServiceChangeListener nscl = nscListeners.get(listener);
        // 仅创建一个vintage的协议是转换的listener
        if (nscl == null) {
        	// The same putIfAbsent-then-get pattern leaves a single adapter per listener, so a
        	// repeated subscribe reuses the cached adapter.
        	nscListeners.putIfAbsent(listener, new NamingServiceChangeListener() {
        		
        		@Override
        		public Executor getExecutor() {
        			return null;
        		}
        		
        		@Override
        		public void handleNodeChange(String serviceId, String clusterId,
        				Set<NamingServiceNode> nodes, NotifyAction notifyAction)
        				throws Exception {
        			// Nodes with blank or undecodable extInfo are dropped before the listener is
        			// notified for this subscription URL.
        			List<URL> urls = toUrls(nodes);
        			VintageRegistry.this.notify(url, listener, urls);
        			
        		}
        	});
            nscl = nscListeners.get(listener);
        }

        vintageClient.subscribeNodeChanges(getGroup(url), getClusterId(url), nscl);

        // subscribe
        List<URL> urls = discover(url);
        if (urls != null && urls.size() > 0) {
            notify(url, listener, urls);
        }
    }

    /**
     * Blank extInfo is skipped, and malformed extInfo is logged and skipped. The result may be
     * shorter than nodes or even empty, but it is never null.
     */
    protected List<URL> toUrls(Set<NamingServiceNode> nodes) {
        List<URL> urls = new ArrayList<URL>();
        for (NamingServiceNode node : nodes) {
        	if(StringUtils.isNotBlank(node.getExtInfo())) {
        	    try {
        	        URL u = URL.valueOf(StringTools.urlDecode(node.getExtInfo()));
        	        urls.add(u);
        	    } catch (Exception e) {
        	        LoggerUtil.warn(String.format("Found malformed urls from vintageRegistry, node=%s", node), e);
				}
        	}
		}
        return urls;
    }

    @Override
    protected void concreteUnregister(final URL url) {
        // The node is identified only by host and port within the service and cluster, and no
        // extInfo is sent.
        vintageClient.unregister(getGroup(url), getClusterId(url), new NamingServiceNode(new EndpointAddress(url.getHost(), url.getPort())));
    }

    @Override
    protected void concreteUnsubscribe(final URL url, final NotifyListener listener) {
        // An unknown URL or listener does nothing. The URL's entry stays in changeListeners even
        // when its inner map becomes empty.
        Map<NotifyListener, NamingServiceChangeListener> nscListeners = changeListeners.get(url);
        if (nscListeners != null) {
            NamingServiceChangeListener nscl = nscListeners.get(listener);
            if(nscl != null) {
                vintageClient.unsubscribeNodeChanges(getGroup(url), getClusterId(url), nscl);
                nscListeners.remove(listener);
            }
        }
    }

    @Override
    public List<URL> concreteDiscover(final URL url) {
        Set<NamingServiceNode> nodes = vintageClient.lookup(getGroup(url), getClusterId(url));

        // An empty lookup result yields the shared immutable empty list rather than a new one.
        if (CollectionUtil.isEmpty(nodes)) {
            return Collections.EMPTY_LIST;
        }

        return toUrls(nodes);
    }

    public String getClusterId(URL url) {
        String nodeType = url.getParameter(URLParamType.nodeType.getName());
        if (StringUtils.isBlank(nodeType)) {
            throw new MotanServiceException("the url should config nodeType correctly, url=" + url.toFullStr());
        }
        // For example, path com.example.FooService with nodeType service gives the cluster id
        // com.example.FooService/service.
        return new StringBuilder(32).append(url.getPath()).append("/").append(nodeType).toString();
    }

    private NodeExciseStrategy toExciseStrategy(String excise) {
        // A blank value or "dynamic" selects Dynamic, and "static" selects Statics. Any other
        // value is parsed as a percentage: 40 gives Ratio(40), while 150 or -5 falls back to
        // Dynamic.
        if(StringUtils.isBlank(excise) || RegistryConfig.Excise.excise_dynamic.getName().equals(excise)) {
            return new NodeExciseStrategy.Dynamic();
        } else if(RegistryConfig.Excise.excise_static.getName().equals(excise)) {
            return new NodeExciseStrategy.Statics();
        } else {
            int ratio = MathUtil.parseInt(excise, 0);
            if(ratio >= 0 && ratio <= 100) {
                return new NodeExciseStrategy.Ratio(ratio);
            } else {
                return new NodeExciseStrategy.Dynamic(); //dynamic is default
            }
        }
    }

    public String getGroup(URL url) {
        // When the URL has no group parameter, the default group value is used. This value is the
        // Vintage service id.
        return url.getParameter(URLParamType.group.getName(), URLParamType.group.getValue());
    }
}
