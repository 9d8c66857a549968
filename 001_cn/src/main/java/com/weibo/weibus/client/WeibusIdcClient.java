/*
 * Sends messages to one IDC's local queue cluster. init builds the local queue clients and their
 * write strategy from IdcInfo, and also picks one broker cluster and builds its clients when
 * broker clusters exist. Every set overload writes only through the local strategy; the broker
 * clients are just built and exposed through getBrokerQueueCluster. setIdcInfo must be called
 * before init, and init before any set call; otherwise localQueueWriteStrategy is null and set
 * throws NullPointerException.
 */
package com.weibo.weibus.client;

import com.weibo.weibus.model.BrokerNodeCluster;
import com.weibo.weibus.model.IdcInfo;
import com.weibo.weibus.model.WeibusMessage;
import com.weibo.weibus.queue.strategy.QueueWriteStrategy;
import com.weibo.weibus.queue.strategy.QueueWriteStrategyManager;
import com.weibo.weibus.queue.wrapper.QueueClientWrapperFactory;
import com.weibo.weibus.utils.WeibusLogger;

import java.util.List;
import java.util.Map;

public class WeibusIdcClient {

    private IdcInfo idcInfo;

    /**
     * Has no setter, so it starts null and init always fills it from IdcInfo.getTopic.
     */
    private String topic;

    private String clientName;

    private String brokerName;

    private List<WeibusQueueClient> localQueueCluster;

    private Map<String, List<WeibusQueueClient>> brokerQueueCluster;

    private QueueWriteStrategy localQueueWriteStrategy;

    public void init() throws Exception{
        // A null IdcInfo is only logged, and every built field stays null.
        if(idcInfo == null)
            WeibusLogger.error("[weibus] invalid idcinfo, idcinfo is null");
        else{
            // Empty topics are treated like null and replaced by the IDC's topic.
            if(topic == null || topic.isEmpty())
                topic = idcInfo.getTopic();
            // init local node cluster
            if(idcInfo.getLocalNodeCluster() == null || idcInfo.getLocalNodeCluster().getEndpointList() == null || idcInfo.getLocalNodeCluster().getEndpointList().size() <= 0)
                WeibusLogger.error("[weibus idc client] init local node cluster failed, endpoint is null");
            else{
                // Reached only when the endpoint list has at least one entry. Otherwise the error
                // above is logged, and both local fields stay null.
                localQueueCluster = QueueClientWrapperFactory.create(idcInfo.getLocalNodeCluster().getEndpointList(), idcInfo.getLocalNodeCluster().getQueueConfig(), idcInfo.getLocalNodeCluster().getDataConfig());
                // The strategy spreads writes over the client list just built, using the cluster's
                // hash and data configs.
                localQueueWriteStrategy = QueueWriteStrategyManager.create(localQueueCluster, idcInfo.getLocalNodeCluster().getHashConfig(), idcInfo.getLocalNodeCluster().getDataConfig());
                WeibusLogger.info("[weibus idc client] init local node cluster success");
            }
            // init broker node cluster
            if(idcInfo.getBrokerNodeCluster() != null && idcInfo.getBrokerNodeCluster().size() > 0){
                String realBrokerName = null;
                // With no broker name set, the single broker cluster is chosen. For example,
                // {"bj"} selects "bj", but {"bj","sh"} logs an error and builds no broker clients.
                if(brokerName == null || brokerName.isEmpty()){
                    if(idcInfo.getBrokerNodeCluster().size() == 1)
                        realBrokerName = String.valueOf(idcInfo.getBrokerNodeCluster().keySet().toArray()[0]);
                    else
                        WeibusLogger.error("[weibus idc client] init broker node cluster failed, please specify broker name");
                }
                else if(idcInfo.getBrokerNodeCluster().containsKey(brokerName)){
                    // An explicit name must be one of the broker cluster keys. An unknown name
                    // leaves realBrokerName null.
                    realBrokerName = brokerName;
                }
                else
                    WeibusLogger.error("[weibus idc client] init broker node cluster failed, invalid broker name");
                // Broker clients are built only for the chosen cluster, and only when a name was
                // resolved.
                if(realBrokerName != null && !realBrokerName.isEmpty())
                    brokerQueueCluster = QueueClientWrapperFactory.create(idcInfo.getBrokerNodeCluster().get(realBrokerName).getEndpointList(), idcInfo.getBrokerNodeCluster().get(realBrokerName).getQueueConfig(), idcInfo.getBrokerNodeCluster().get(realBrokerName).getDataConfig());
            }
                
        }
    }

    public boolean set(WeibusMessage msg) throws Exception{
        // Uses the topic that init resolved.
        return this.set(topic, msg);
    }


    public boolean set(String topic, WeibusMessage msg) throws Exception{
        // A null hash key is passed, so the strategy picks the target queue without a
        // caller-supplied key.
        return localQueueWriteStrategy.set(topic, msg, null);
    }


    public boolean set(byte[] msg) throws Exception{
        // Raw bytes go through the strategy's two-argument overload on the init-resolved topic,
        // with no hash key.
        return localQueueWriteStrategy.set(topic, msg);
    }

    public List<WeibusQueueClient> getLocalQueueCluster() {
        return localQueueCluster;
    }


    public void setLocalQueueCluster(List<WeibusQueueClient> localQueueCluster) {
        this.localQueueCluster = localQueueCluster;
    }


    public Map<String, List<WeibusQueueClient>> getBrokerQueueCluster() {
        return brokerQueueCluster;
    }


    public String getClientName() {
        return clientName;
    }


    public void setClientName(String clientName) {
        this.clientName = clientName;
    }


    public String getBrokerName() {
        return brokerName;
    }


    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }


    /**
     * Only stores the value. init must run afterwards for it to take effect.
     */
    public void setIdcInfo(IdcInfo idcInfo) throws Exception {
        this.idcInfo = idcInfo;
    }

}
