/*
 * Builds a degradable memcache client as a Spring factory bean. Its fields are checked, then
 * turned into a motan RefererConfig with a memcache ProtocolConfig and McExtConfig. The result is
 * wrapped in a DegradableCacheClient that also gets an optional backup client and a switcher name.
 * Most setters both store the value and append a no-op BeanProperty to the inherited properties
 * list; the setters for check, throwException, the spare connection counts and useMotanMcClient
 * only store it. The registry and backup fields hold bean names that are resolved through the bean
 * factory at creation time.
 */
package com.weibo.platform.commons.spring;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.motan.client.memcache.DegradableCacheClient;
import com.weibo.api.motan.config.ProtocolConfig;
import com.weibo.api.motan.config.RefererConfig;
import com.weibo.api.motan.config.RegistryConfig;
import com.weibo.api.motan.config.memcache.McExtConfig;

import org.apache.commons.lang.StringUtils;

public class CacheServiceClientFactoryBean extends CacheableObjectFactoryBean<Object> {
    protected static final String motanMcSwitcherNamePrefix = "feature.cacheservice.cacheable.";

    /**
     * Handed to the parent class through getKeyPrefix.
     */
    private static final String KEY_PREFIX = "CACHE_SERVCIE_CLIENT_";

    /**
     * Passed straight to DegradableCacheClient.setUseMotanMcClient at creation.
     */
    private boolean useMotanMcClient = true;

    /**
     * Required, since a blank value fails creation; it is also the suffix of the switcher name.
     */
    private String namespace;

    /**
     * Bean name of a RegistryConfig, not an address; at least one of this and directUrl must be
     * non-blank.
     */
    private String registry;

    private String group;

    private boolean check = false;

    private boolean throwException = true;

    private int retries = 0;

    /**
     * Timeouts and busy time are copied as given into RefererConfig and McExtConfig; no unit
     * conversion happens here.
     */
    private int requestTimeout = 300;

    private String directUrl;

    private int minSpareConnections = 2;

    private int maxSpareConnections = 10;

    private boolean consistentHashEnable = false;

    private int maxBusyTime = 500;

    private int socketTimeOut = 300;

    private int socketConnectTimeOut = 300;

    /**
     * Bean name of a MemcacheClient that becomes the client's backup when non-blank.
     */
    private String backup;

    /**
     * Boxed so that null leaves the McExtConfig default untouched.
     */
    private Boolean primitiveAsString;

    @Override
    protected String getKeyPrefix() {
        return KEY_PREFIX;
    }

    @Override
    protected Object doCreateInstance() throws Exception {


        // Validation runs before any config object is built, so a blank namespace, a blank group,
        // or both registry and directUrl blank fails at once with IllegalArgumentException.
        if (StringUtils.isBlank(this.namespace)) {
            throw new IllegalArgumentException("CacheServiceClientFactoryBean create instance error: namespace is null");
        }
        if (StringUtils.isBlank(this.group)) {
            throw new IllegalArgumentException("CacheServiceClientFactoryBean create instance error: group is null");
        }

        // Fails only when both are blank. With only a directUrl no registry is attached; when both
        // are given, both are set on the config.
        if (StringUtils.isBlank(this.registry) && StringUtils.isBlank(this.directUrl)) {
            throw new IllegalArgumentException("CacheServiceClientFactoryBean create instance error: registry is null");
        }

        RefererConfig<MemcacheClient> config = new RefererConfig<MemcacheClient>();
        if (StringUtils.isNotBlank(this.registry)) {
            // Resolved by name from the bean factory; the cast throws ClassCastException if that
            // bean is not a RegistryConfig.
            RegistryConfig registryBean = (RegistryConfig) this.getBeanFactory().getBean(this.registry);
            if (registryBean == null) {
                throw new IllegalArgumentException("CacheServiceClientFactoryBean create instance error: No bean named " + this.registry + " is defined");
            }
            config.setRegistry(registryBean);
        }

        config.setInterface(MemcacheClient.class);
        // Group, retries, check, throwException and requestTimeout are referer-level settings,
        // kept apart from the connection settings in McExtConfig below.
        config.setGroup(this.group);
        config.setRetries(this.retries);
        config.setCheck(this.check);
        config.setThrowException(this.throwException);
        config.setRequestTimeout(this.requestTimeout);
        // 设置默认的service属性
        config.setGroup(this.group);
        // Application and module are fixed to motan-memcached whatever the bean's other settings
        // are.
        config.setApplication("motan-memcached");
        config.setModule("motan-memcached");
        //set directUrl
        if (StringUtils.isNotBlank(this.directUrl)) {
            config.setDirectUrl(this.directUrl);
        }
        // A separate non-default memcache protocol is attached to this referer alone.
        ProtocolConfig protocol = new ProtocolConfig();
        protocol.setName("memcache");
        protocol.setDefault(false);
        config.setProtocol(protocol);
        McExtConfig extConfig = new McExtConfig();
        extConfig.setMinSpareConnections(this.minSpareConnections);
        extConfig.setMaxSpareConnections(this.maxSpareConnections);
        extConfig.setMaxBusyTime(this.maxBusyTime);
        extConfig.setSocketConnectTimeOut(this.socketConnectTimeOut);
        extConfig.setSocketTimeOut(this.socketTimeOut);
        extConfig.setConsistentHashEnable(this.consistentHashEnable);

        // Only an explicit true or false is applied.
        if (this.primitiveAsString != null) {
            extConfig.setPrimitiveAsString(this.primitiveAsString);
        }

        config.setExtConfig(extConfig);

        // The degradable client receives the namespace, the optional backup, the motan client and
        // the switcher name. init is called only after all of these are set.
        DegradableCacheClient client = new DegradableCacheClient();
        client.setUseMotanMcClient(this.useMotanMcClient);
        client.setNamespace(this.namespace);

        // The backup bean is cast to MemcacheClient; a blank backup name leaves the client without
        // one.
        if (StringUtils.isNotBlank(this.backup)) {
            client.setVikaMcClient((MemcacheClient) getBeanFactory().getBean(this.backup));
        }

        // getRef is read only after config and extConfig are fully populated, so the reference
        // reflects every setting above.
        client.setMotanMcClient(config.getRef());
        // For namespace user this passes feature.cacheservice.cacheable.user.
        client.setMotanMcSwitcherName(getMotanMcSwitcherName());
        client.init();

        ApiLogger.info("CacheServiceClientFactoryBean create instance success: group=" + group + " namespace=" + namespace);
        return client;
    }

    /**
     * Reports Object rather than DegradableCacheClient, so type-based matching sees only Object.
     */
    @Override
    public Class getObjectType() {
        return Object.class;
    }

    @Override
    protected void destroyInstance(Object instance) throws Exception {
        if (instance == null) {
            return;
        }
    }

    public boolean isUseMotanMcClient() {
        return useMotanMcClient;
    }

    public void setUseMotanMcClient(boolean useMotanMcClient) {
        this.useMotanMcClient = useMotanMcClient;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public void setNamespace(String namespace) {
        // Records the value as a BeanProperty whose apply does nothing, so it appears in the
        // inherited properties without touching the created object; doCreateInstance reads the
        // field itself.
        this.properties.add(new BeanProperty<Object>("namespace", namespace) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.namespace = namespace;
    }

    /**
     * The prefix is joined to the namespace by string concatenation; with no namespace set, the
     * name ends in null.
     */
    public String getMotanMcSwitcherName() {
        return motanMcSwitcherNamePrefix + this.getNamespace();
    }

    public String getRegistry() {
        return registry;
    }

    public void setRegistry(String registry) {
        // Same no-op BeanProperty recording as setNamespace.
        this.properties.add(new BeanProperty<Object>("registry", registry) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.registry = registry;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.properties.add(new BeanProperty<Object>("group", group) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.group = group;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        // Unlike most setters here, this one records no BeanProperty.
        this.check = check;
    }

    public boolean isThrowException() {
        return throwException;
    }

    public void setThrowException(boolean throwException) {
        this.throwException = throwException;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.properties.add(new BeanProperty<Object>("retries", retries) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.retries = retries;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.properties.add(new BeanProperty<Object>("requestTimeout", requestTimeout) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.requestTimeout = requestTimeout;
    }

    public int getMinSpareConnections() {
        return minSpareConnections;
    }

    public void setMinSpareConnections(int minSpareConnections) {
        // Stored only; no BeanProperty is recorded for the spare connection counts.
        this.minSpareConnections = minSpareConnections;
    }

    public int getMaxSpareConnections() {
        return maxSpareConnections;
    }

    public void setMaxSpareConnections(int maxSpareConnections) {
        this.maxSpareConnections = maxSpareConnections;
    }

    public boolean isConsistentHashEnable() {
        return consistentHashEnable;
    }

    public void setConsistentHashEnable(boolean consistentHashEnable) {
        this.properties.add(new BeanProperty<Object>("consistentHashEnable", consistentHashEnable) {

            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.consistentHashEnable = consistentHashEnable;
    }

    public int getMaxBusyTime() {
        return maxBusyTime;
    }

    public void setMaxBusyTime(int maxBusyTime) {
        this.properties.add(new BeanProperty<Object>("maxBusyTime", maxBusyTime) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.maxBusyTime = maxBusyTime;
    }

    public int getSocketTimeOut() {
        return socketTimeOut;
    }

    public void setSocketTimeOut(int socketTimeOut) {
        this.properties.add(new BeanProperty<Object>("socketTimeOut", socketTimeOut) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.socketTimeOut = socketTimeOut;
    }

    public int getSocketConnectTimeOut() {
        return socketConnectTimeOut;
    }

    public void setSocketConnectTimeOut(int socketConnectTimeOut) {
        this.properties.add(new BeanProperty<Object>("socketConnectTimeOut", socketConnectTimeOut) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.socketConnectTimeOut = socketConnectTimeOut;
    }

    public String getBackup() {
        return backup;
    }

    public void setBackup(String backup) {
        this.properties.add(new BeanProperty<Object>("backup", backup) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.backup = backup;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public void setDirectUrl(String directUrl) {
        this.properties.add(new BeanProperty<Object>("directUrl", directUrl) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.directUrl = directUrl;
    }

    public Boolean getPrimitiveAsString() {
        return primitiveAsString;
    }

    public void setPrimitiveAsString(Boolean primitiveAsString) {
        // Null is recorded as well, and later leaves the McExtConfig default in place.
        this.properties.add(new BeanProperty<Object>("primitiveAsString", primitiveAsString) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.primitiveAsString = primitiveAsString;
    }
}
