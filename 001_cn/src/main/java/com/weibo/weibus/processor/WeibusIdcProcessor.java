/*
 * Consumer for one idc. It builds an internal client from IdcInfo, initializes the local and/or
 * remote queue clusters chosen by flags, and starts reader threads on them through the base class.
 * Each raw queue message is decoded into a WeibusMessage according to the configured data format
 * before it reaches the subclass handler. init must succeed before any thread starts, and it also
 * fixes dataConfig, the topic and the app id.
 */
package com.weibo.weibus.processor;

import com.weibo.weibus.client.WeibusInternalClient;
import com.weibo.weibus.model.DataFormat;
import com.weibo.weibus.model.Endpoint;
import com.weibo.weibus.model.IdcInfo;
import com.weibo.weibus.model.WeibusMessage;
import com.weibo.weibus.queue.config.DataConfig;
import com.weibo.weibus.queue.model.QueueMessage;
import com.weibo.weibus.utils.WeibusLogger;

/**
 * 本idc内的消息处理者
 */
public abstract class WeibusIdcProcessor extends WeibusBaseProcessor {

    /**
     * Becomes readAppId in init, unless readAppId was already set.
     */
    private String clientName = "";
    private IdcInfo idcInfo;
    private boolean readLocalQueue = false;
    private boolean readRemoteQueue = false;
    private boolean readBrokerQueue = true;
    private String remotePoolName = null;
    private String brokerPoolName = null;
    private WeibusInternalClient weibusInternalClient;
    /**
     * Chosen in init: the local cluster's config when reading local, otherwise the config of the
     * first remote cluster.
     */
    private DataConfig dataConfig; //这个顶层的dataConfig由llq和rlq的dataConfig一起获取

    /**
     * 处理解析后的消息，由业务自己实现
     *
     * @param msg
     */
    protected abstract void handleMsq(WeibusMessage msg);

    /**
     * Needs dataConfig from init. For pb, the data must be a byte array; any other format passes
     * the whole message to parserJson. The endpoint is not used here.
     */
    @Override
    protected void handleMsq(QueueMessage msg, Endpoint endpoint) {
        if(dataConfig.getDataFormat()==DataFormat.pb){
            WeibusMessage weibusMessage = WeibusMessage.parserPb((byte[])msg.getData());
            handleMsq(weibusMessage);
        }else{
            WeibusMessage weibusMessage = WeibusMessage.parserJson(msg);
            handleMsq(weibusMessage);
        }
    }

    @Override
    public void startReading() {
        // Nothing starts if init fails. With both read flags off, dataConfig stays null and init
        // fails.
        if (init()) {
            // 读取本地队列
            if (readLocalQueue) {
                if (weibusInternalClient.getLocalQueueCluster() != null && weibusInternalClient.getLocalQueueCluster().size() > 0) {
                    createReadThread(weibusInternalClient.getLocalQueueCluster());
                } else {
                    WeibusLogger.error("[weibus idc processor] local queue cluster is null");
                }
            }

            if (readRemoteQueue) {
                // 读取远程队列
                if (weibusInternalClient.getRemoteQueueCluster() != null && weibusInternalClient.getRemoteQueueCluster().size() > 0) {
                    // A named pool limits reading to that pool's clients; a null or empty name
                    // reads every remote pool.
                    if (remotePoolName != null && !remotePoolName.isEmpty()) {
                        if (weibusInternalClient.getRemoteQueueCluster().containsKey(remotePoolName)) {
                            createReadThread(weibusInternalClient.getRemoteQueueCluster().get(remotePoolName));
                        } else {
                            WeibusLogger.error("[weibus idc processor] invalid remote queue pool name:" + remotePoolName);
                        }
                    } else {
                        createReadThread(weibusInternalClient.getRemoteQueueCluster());
                    }
                } else {
                    WeibusLogger.error("[weibus idc processor] remote queue cluster is null");
                }
            }
        }
    }

    /**
     * Each call creates a new internal client, replacing any earlier one.
     */
    private boolean init() {
        if (idcInfo == null) {
            WeibusLogger.error("[weibus idc processor]idcinfo is null");
            return false;
        }

        weibusInternalClient = new WeibusInternalClient(idcInfo);
        boolean isInitSuccess = true;

        try {
            if (readLocalQueue) {
                // dataConfig is taken even if initLocalQueue fails; remote init is then skipped
                // and init returns false.
                isInitSuccess = weibusInternalClient.initLocalQueue();
                //init dataConfig
                dataConfig = idcInfo.getLocalNodeCluster().getDataConfig();
            }
            if (isInitSuccess && readRemoteQueue) {
                isInitSuccess = weibusInternalClient.initRemoteQueue(null);
                // The remote config is used only when no local config was found.
                if(null==dataConfig){
                    Object[] keyset=idcInfo.getRemoteNodeCluster().keySet().toArray();
                    // "First" is whatever the map's key set yields first. An empty remote map
                    // throws here, and the catch turns that into false.
                    String key=String.valueOf(keyset[0]);//这里只取第一个远程节点集群的配置
                    dataConfig=idcInfo.getRemoteNodeCluster().get(key).getDataConfig();
                }
            }
            if(null==dataConfig){
                WeibusLogger.error("[weibus idc client] dataConfig is null");
                return false;
            }

            // Must run before createReadThread reads the readTopic field.
            initReadTopicAndAppId(idcInfo.getTopic(), this.clientName);
            return isInitSuccess;
        } catch (Exception e) {
            WeibusLogger.error("[weibus idc processor]init failed", e);
            return false;
        }
    }

    public void setIdcInfo(IdcInfo idcInfo) {
        this.idcInfo = idcInfo;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setReadLocalQueue(boolean readLocalQueue) {
        this.readLocalQueue = readLocalQueue;
    }

    public void setReadRemoteQueue(boolean readRemoteQueue) {
        this.readRemoteQueue = readRemoteQueue;
    }

    public void setReadBrokerQueue(boolean readBrokerQueue) {
        this.readBrokerQueue = readBrokerQueue;
    }

    public void setRemotePoolName(String remotePoolName) {
        this.remotePoolName = remotePoolName;
    }

    public void setBrokerPoolName(String brokerPoolName) {
        this.brokerPoolName = brokerPoolName;
    }
}
