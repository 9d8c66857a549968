/*
 * Keeps a local cache of a two-level ZooKeeper tree, where each root child is a namespace and each
 * of its children is a key whose node data is the value. The constructor registers this object as
 * the default watcher, then doSync loads every valid namespace and key into a MapConfigCache while
 * arming watches. Reads use the cache first and fall back to the server through ZKRetryLoop;
 * writes go to the server, then the cache. Watch events arrive in process, which refreshes or
 * removes entries and re-arms the one-shot watches.
 */
package com.weibo.platform.commons.configservice;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.zookeeper.AsyncCallback;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZooKeeper配置服务实现。
 * 
 * <p>
 * 
 * 在第一次创建此对象时，会连接服务器将所有namespace下的配置数据拉取到缓存。<br>
 * 接下来会同步监听namespace下的变化,配置值的变化，实时刷新到缓存中。
 * <p>
 * 在每次setData方法调用时，会同步设置配置中心和缓存中的值。
 *
 */
public class ZooKeeperConfigService implements ConfigService, Watcher {

    public static final Charset DEFAULT_ENCODING = Charset.forName("UTF-8");

    public static final String DEFAULT_CONFIG_SERVEER_NAME = "DefaultConfigServer";

    private static final Logger LOG = LoggerFactory.getLogger(ZooKeeperConfigService.class);

    private ZooKeeper zooKeeper;
    private Charset encoding = DEFAULT_ENCODING;
    private final ConfigCache configCache;

    private String configServerName;

    private static final String ROOT_PATH = "/";

    private ZKRetryLoop loop;

    /**
     * 通过ZooKeeper 创建ZooKeeperConfigService进行相关操作。<br>
     * 数据采用UTF8编码。<br>
     *
     * @param zooKeeper ZooKeeper 对象
     */
    public ZooKeeperConfigService(ZooKeeper zooKeeper) {
        this(null, zooKeeper);
    }


    /**
     * 通过ZooKeeper 创建ZooKeeperConfigService进行相关操作。<br>
     * 数据采用UTF8编码。<br>
     *
     * @param zooKeeper ZooKeeper 对象
     */
    public ZooKeeperConfigService(String configServerName, ZooKeeper zooKeeper) {
        this.configServerName = configServerName == null ? DEFAULT_CONFIG_SERVEER_NAME : configServerName;
        this.zooKeeper = zooKeeper;
        // Registering before doSync matters: every call below that passes watch=true reports to
        // the default watcher, so the watches doSync arms deliver their events to process here.
        this.zooKeeper.register(this);
        configCache = new MapConfigCache();
        this.loop = new ZKRetryLoop(this.configServerName);
        // 主动同步...
        doSync();
       
    }

    /**
     * Lists the root's children with a watch, so a namespace added later fires NodeChildrenChanged
     * on the root and process runs this method again; watches fire once, so each run re-arms it.
     * KeeperException and interrupts are only logged, so a failed sync leaves the cache partly
     * filled and the constructor still returns.
     */
    public void doSync(){
    	try {
			LOG.info(configServerName + " doSync begin:");
			final long begin = System.currentTimeMillis();
			// 同步所有namespace
			final List<String> namespaces = zooKeeper.getChildren(ROOT_PATH, true);
			if (namespaces != null && !namespaces.isEmpty()) {
				for (String namespace : namespaces) {
					// 有可能有脏数据，除错。
					if (!ConfigUtils.isValidKey(namespace)) {
						LOG.warn(configServerName + " doSync: " + namespace	+ " is not a valid namespace name.");
						continue;
					}
					doSyncKeys(namespace);
				}
			}
			final long end = System.currentTimeMillis();
			LOG.info(configServerName + " doSync end. use time:" + (end - begin) + " millisecond");

		} catch (KeeperException e) {
			LOG.error(configServerName + " doSync:" + e.getMessage(), e);
		} catch (InterruptedException e) {
			LOG.warn(configServerName + " doSync:" + e.getClass().getName()	+ ":" + e.getMessage());
		}
    }
    
    /**
     * 监听children改变，创建的namespace会同步到configCache中。
     * 如果namespace绑定的那个监听者不来处理，后面namespace下的key就不会被同步到configCache。
     * @param namespace 命名空间
     */
    private void watchChildren(String namespace) {
        final String childrenPath = ConfigUtils.buildPath(namespace);
        doWatchChildren(childrenPath);
    }
    
    private void doWatchChildren(String childrenPath) {
        
        // The callback is empty because only the side effect matters: passing true arms a child
        // watch, and the resulting NodeChildrenChanged event is handled in process.
        zooKeeper.getChildren(childrenPath, true, new AsyncCallback.ChildrenCallback() {

            public void processResult(int rc, String path, Object ctx, List<String> children) {
                //do nothing，此时会触发process事件。
            }
        }, null);
    }

    /**
     * 监听一个key值。
     *
     * @param namespace 命名空间
     * @param key   key名
     */
    private void watchKey(String namespace, String key) {
        final String keyPath = ConfigUtils.buildPath(namespace, key);
        // exists with watch=true arms a watch even when the node is absent, so its later creation,
        // change or deletion reaches process.
        zooKeeper.exists(keyPath, true, new AsyncCallback.StatCallback() {

            public void processResult(int rc, String path, Object ctx, Stat stat) {
            }
        }, null);
    }
    

    /**
     * Lists a namespace's keys with a child watch and loads only keys not yet cached; cached
     * values are refreshed by NodeDataChanged events instead. A KeeperException from listing is
     * only logged, while failures in doGetData surface as ConfigServiceException and are not
     * caught here.
     */
    public void doSyncKeys(String namespace) {
    	try{
	      final String namespacePath = ConfigUtils.buildPath(namespace);
	      final List<String> keys = zooKeeper.getChildren(namespacePath, true);
	      for (String key: keys) {
	          if (!ConfigUtils.isValidKey(key)) {
	              LOG.warn(configServerName + " doSync: " + key + " is not a valid key name.");
	              continue;
	          }
	          LOG.info(configServerName + " doSync: namespace:" + namespace + ",key:" + key);
	          if (!configCache.exist(namespace, key)) {
	              String value = doGetData(ConfigUtils.buildPath(namespace,key));
	              configCache.set(namespace, key, value);
	          }
	      }
    	}catch (KeeperException e) {
            LOG.error(configServerName + " doSync:" + e.getMessage(), e);
        } catch (InterruptedException e) {
            LOG.warn(configServerName + " doSync:" + e.getClass().getName() + ":" + e.getMessage());
        }
    }

    /**
     * The listener is registered only when the key is found in the cache or on the server; for a
     * missing key it is dropped and null is returned.
     */
    public String getData(String namespace, String key, ConfigDataListener valueChangeListener) {

        final Config config = getConfig(namespace, key);
        if (config != null) {
            config.registerListener(valueChangeListener);
        }
        return config == null ? null : config.getValue();
    }

    public String getData(String namespace, String key) {
        final Config config = getConfig(namespace, key);
        return config == null ? null : config.getValue();
    }

    /**
     * On a cache miss the node is read and cached only when the value is non-null, so a missing
     * node, or one with no data, is read from the server again on every call.
     */
    public Config getConfig(String namespace, String key) {
        Config config = configCache.get(namespace, key);
        if (config == null) {
            String value = doGetData(ConfigUtils.buildPath(namespace, key));
            if (value != null) {
                config = configCache.set(namespace, key, value);
            }
        }
        return config;
    }

    private String doGetData(final String path) {

        // Runs as GET, so ZKRetryLoop turns NONODE into null and retries connection loss or
        // timeouts; getData passes watch=true, so every read also arms a data watch feeding
        // process.
        String value = loop.doLoop(new ZKRetryLoop.Loop<String>() {

            @Override
            String loop() throws KeeperException, InterruptedException {
                byte[] data = zooKeeper.getData(path, true, null);
                String value = data == null ? null : new String(data, encoding);
                return value;
            }

        }, ZKRetryLoop.ZK_OP.GET);

        if (LOG.isDebugEnabled()) {
            LOG.debug(configServerName + " doGetData path:" + path + " value:" + value);
        }
        return value;
    }

    /**
     * When the key is absent, setData writes the default, and defaultValue is returned whether or
     * not that write succeeded.
     */
    public String getDataWithDefault(String namespace, String key, String defaultValue) {
        ConfigUtils.checkKey(namespace, "namespace");
        ConfigUtils.checkKey(namespace, "key");

        String value = null;

        if (!exist(namespace, key)) {

            setData(namespace, key, defaultValue);
            value =defaultValue;

        } else {
            value = getData(namespace, key);
        }
        return value;

    }

    /**
     * @see ConfigService#keys(String)
     */
    public Set<String> keys(String namespace) {
        // Answers from the cache only; an uncached namespace gives an immutable empty set,
        // otherwise the namespace's live key view is returned.
        final ConfigNamespace configNamespace = configCache.getNamespace(namespace);
        if (configNamespace == null) {
            return Collections.emptySet();
        }
        return configNamespace.keys();
    }
    
    /**
     * Creation is decided by the cache, not the server, so a node that exists on the server but is
     * not cached yet is still attempted and ends in NodeExistsException inside doCreate. Watches
     * are armed only after both creates. The result is true only when this call created the key
     * node.
     */
    private boolean createIfNotExist(String namespace, String key, String value) {
        final String namespacePath = ConfigUtils.buildPath(namespace);
        boolean createNamespace = false;
        //在缓存中比zk查询更快,缓存和zk自动同步
        if (!configCache.exist(namespace)) {
            //创建命名空间节点。
            doCreate(namespacePath, namespace);
            //need watch namespace
            createNamespace = true;
        }
        //创建key值节点。
        boolean create = false;
        boolean created = false;
        if (!configCache.exist(namespace, key)) {
            // create marks that the key node was attempted and needs a watch; created tells whether
            // the value was written to the server.
            created = create(namespace, key, value);
            create = true;
        }
        
        //添加相关监听器
        if (createNamespace) {
            watchChildren(namespace);
        }
        if (create) {
            watchKey(namespace, key);
        }
        return created;
    }
    
    /** 
     * @see ConfigService#exist(String, String)
     */
    public boolean exist(String namespace, String key) {
        
        // On a cache miss the server exists call sets a watch, so a key created later reaches
        // process as NodeCreated and is loaded by syncValue. Errors count as not existing.
        if (configCache.exist(namespace, key)) {
            return true;
        }
        return doExist(ConfigUtils.buildPath(namespace, key), true);
    }
    
    public Set<ConfigNamespace> namespaces()
    {
        return configCache.namespaces();
    }
    
    private boolean doExist(String path, boolean  watch) {
        try {
            Stat stat = zooKeeper.exists(path, watch);
            return stat != null;
        } catch (KeeperException e) {
            LOG.error(configServerName + " doExist:" + e.getMessage(), e);
        } catch (InterruptedException e) {
            LOG.warn(configServerName + " doExist:" + e.getClass().getName() + ":" + e.getMessage());
        }
        return false;

    }

    private boolean create(String namespace, String key, String value) {
        ConfigUtils.checkKey(namespace, "namespace");
        ConfigUtils.checkKey(namespace, "key");
        // The cache is written before the server create, so the cached value is in place whatever
        // doCreate returns.
        configCache.set(namespace, key, value);
        return doCreate(ConfigUtils.buildPath(namespace, key), value);
    }
    
    
    private boolean doCreate( String path, final String value){

        try {
            // A null value creates a node with no data; the node is persistent with ZooKeeper's
            // open ACL, so it outlives this session.
            zooKeeper.create(path, value == null ? null : value.getBytes(encoding), ZooDefs.Ids.OPEN_ACL_UNSAFE,
                    CreateMode.PERSISTENT);
            return true;
        } catch (KeeperException.NodeExistsException e) {
            // 已经存在，不处理。
            if (LOG.isDebugEnabled()) {
                LOG.debug(configServerName + " node exists,ignore NodeExistsException.");
            }
            // A node that already exists is not created; its existing value is not overwritten
            // here.
            return false;
        } catch (KeeperException e) {
            LOG.error(configServerName + " doCreate:" + e.getMessage(), e);
        } catch (InterruptedException e) {
            LOG.warn(configServerName + " doCreate:" + e.getClass().getName() + ":" + e.getMessage());
        }
        return false;
    }
    
    /**
     * Key absent from both cache and server: it is created, create is true and doSetData is
     * skipped. Absent from the cache but present on the server: doCreate returns false and
     * doSetData overwrites. Already cached: no create is attempted and doSetData writes directly.
     * The cache is refreshed only after a reported server success.
     */
    public boolean setData(String namespace, String key, String value) {
        ConfigUtils.checkKey(namespace, "namespace");
        ConfigUtils.checkKey(namespace, "key");
        boolean create = createIfNotExist(namespace, key, value);
        // 节点已存在，直接更新值
        boolean saved = create || doSetData(ConfigUtils.buildPath(namespace, key), value);
        //刷新缓存
        if (saved) {
            configCache.set(namespace, key, value);
        }
        return saved;
    }
    
    private boolean doSetData(String path, String value) {
        try {
            // Version -1 matches any node version, so this overwrites without a conflict check.
            Stat stat = zooKeeper.setData(path, value.getBytes(encoding), -1);
            if (stat == null) {
                return false;
            }
            return true;
        } catch (KeeperException e) {
            LOG.error(configServerName + " doSetData:" + e.getMessage(), e);
        } catch (InterruptedException e) {
            LOG.warn(configServerName + " doSetData:" + e.getClass().getName() + ":" + e.getMessage());
        }
        return false;
    }

    public boolean watch(String namespace, String key, ConfigDataListener valueChangeListener) {

        // Same lookup as getData; true means the listener was attached to a Config found in the
        // cache or loaded from the server.
        final Config config = getConfig(namespace, key);
        if (config != null) {
            config.registerListener(valueChangeListener);
            return true;
        }
        return false;
    }

    /**
     * <li>监听节点创建事件： 创建namespace路径增加children变化监听器。如果节点在namespace下，增加key数据变化监听器，刷新到本地数据。</li>
     * <li>监听节点数据变化事件：节点在namespace下的话，更新本地数据。</li>
     * <li>忽略namespace节点数据变化事件</li>  
     * <li>忽略namepsace节点删除事件</li>
     * <li>namespace下节点删除事件。删除此数据</li>
     * <li>监听namespace节点children变化事件，更新相关数据缓存：先添加，再同步数据。</li>
     */
    public void process(WatchedEvent event) {

        LOG.info(configServerName + " process event:" + event.toString());

        // Paths take three shapes: "/" for the root, "/app" for a namespace and "/app/k" for a
        // key. Events of other types, such as session state changes, match no branch and are only
        // logged above.
        if (event.getType() == Event.EventType.NodeCreated) {
            //增加namespace,key
            String path = event.getPath();
            if (isNamespacePath(path)) {
                doWatchChildren(path);
            } else {
                syncValue(path);
            }

        } else if (event.getType() == Event.EventType.NodeDataChanged) {
            //更新key 的值。
            String path = event.getPath();
            if (isNamespacePath(path)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(configServerName + " process: ignore namespace value change event " + event.toString());
                }
                return;
            }
            syncValue(path);
        } else if (event.getType() == Event.EventType.NodeDeleted) {

            String path = event.getPath();
            final String[] parsePath = parsePath(path);
            // A deleted namespace is only logged; its cached namespace and keys stay in the cache.
            if (isNamespacePath(path)) {
                LOG.debug(configServerName + " process: ignore namespace value delete event " + event.toString());
                return;
            }
            if (parsePath == null || !ConfigUtils.isValidKey(parsePath[0]) || !ConfigUtils.isValidKey(parsePath[1])) {
                LOG.info(configServerName + " process: ignore invalid config path " + path);
                return;
            }
            //从本地缓存删除数据
            LOG.info(configServerName + " process: delete value namespace:" + parsePath[0] + ",key:" + parsePath[1]);
            configCache.remove(parsePath[0], parsePath[1]);

        } else if (event.getType() == Event.EventType.NodeChildrenChanged) {
            // 增加namespace 监听。
            final String path = event.getPath();
            // The root is tested first because isNamespacePath("/") is also true; otherwise a root
            // change would call doSyncKeys with an empty name.
            if (ROOT_PATH.equals(path)) {
                //同步所有namspace
                doSync();
            } else if (isNamespacePath(path)) {
                // substring(1) drops the leading separator, so "/app" gives "app".
                doSyncKeys(path.substring(1));
            } else {
                LOG.warn(configServerName + " process: unnkow NodeChildrenChanged event,path:" + path);
            }
        }
    }

    /**
     * Rereads the node through doGetData, which re-arms its data watch, and stores whatever comes
     * back, including null if the node has vanished meanwhile.
     */
    private void syncValue(String path) {
        String[] parsePath = parsePath(path);
        if (parsePath == null || !ConfigUtils.isValidKey(parsePath[0]) || !ConfigUtils.isValidKey(parsePath[1])) {
            LOG.info(configServerName + " process: ignore invalid config path " + path);
            return;
        }
        final String value = doGetData(path);
        //更新本地缓存中的值
        LOG.info(configServerName + " process: set value namespace:" + parsePath[0] + ",key:" + parsePath[1]
                + ",value:" + value);
        configCache.set(parsePath[0], parsePath[1], value);
    }

    /**
     * Splits at the last separator: "/app/db.url" gives idx 4 and ["app", "db.url"], while "/app",
     * "/" and null give null. "/a/b/c" yields ["a/b", "c"], which callers reject because
     * isValidKey fails on "a/b".
     */
    private static String[] parsePath(String path) {

        if (path == null || path.length() <= 1) {
            return null;
        }
        int idx = path.lastIndexOf('/');
        if (idx == 0) {
            return null;
        }
        final String namespace = path.substring(1, idx);
        final String key = path.substring(idx + 1);
        return new String[] { namespace, key };

    }

    private static boolean isNamespacePath(String path) {
        // True for "/" and "/app", false for "/app/k".
        return path.lastIndexOf('/') == 0;
    }

    public void close() {
        try {
            zooKeeper.close();
        } catch (InterruptedException e) {
            LOG.warn(configServerName + " close:" + e.getClass().getName() + ":" + e.getMessage());
        }
    }

    public boolean delete(String namespace,String key) {
        ConfigUtils.checkKey(namespace, "namespace");
        ConfigUtils.checkKey(namespace, "key");
        // doDelete also reports true for a node that was already gone, so the cache entry is
        // removed then too; a real deletion also fires NodeDeleted, and process removes the same
        // entry again.
        boolean result=doDelete(ConfigUtils.buildPath(namespace, key));
        if(result)configCache.remove(namespace, key);
        return result;
    }

    
    private boolean doDelete(String path)
    {
        try
        {
            // Version -1 deletes regardless of node version; a node that still has children is
            // refused by ZooKeeper, which falls into the general KeeperException branch and
            // returns false.
            zooKeeper.delete(path,-1);
            return true;
        }
        catch (InterruptedException e)
        {
            LOG.warn(configServerName+" doDelete:"+e.getClass().getName() + ":" + e.getMessage());
        }
        catch (KeeperException.NoNodeException e)
        {
            if(LOG.isDebugEnabled()){
                LOG.debug(configServerName+" doDelete: node is not exists,ignore NoNodeException.");
            }
            return true;
        }
        catch (KeeperException ex)
        {
            LOG.error(configServerName+" doDelete:"+ex.getMessage(),ex);
        }
        return false;
    }
    ConfigCache getConfigCache() {
        return this.configCache;
    }
    
    
}
