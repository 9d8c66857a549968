/*
 * Broker-side client that builds queue clients and write strategies from a full IdcInfo for three
 * destinations: the local queue cluster, the remote queue clusters keyed by name, and each broker
 * cluster. initLocalQueue, initRemoteQueue and initBrokerQueue each build one destination. init
 * builds the local and broker destinations according to processType. The setTo methods write
 * through the matching strategy. setToBroker pairs each broker strategy with the interpreter at
 * the same list index, so both lists are always filled together. Calling a setTo method whose
 * destination was never built throws NullPointerException.
 */
package com.weibo.weibus.client;

import com.weibo.weibus.interpreter.MessageInterpreter;
import com.weibo.weibus.model.BrokerNodeCluster;
import com.weibo.weibus.model.IdcInfo;
import com.weibo.weibus.model.ProcessType;
import com.weibo.weibus.model.RemoteNodeCluster;
import com.weibo.weibus.model.WeibusExtensionMessage;
import com.weibo.weibus.queue.config.DataConfig;
import com.weibo.weibus.queue.strategy.QueueWriteStrategy;
import com.weibo.weibus.queue.strategy.QueueWriteStrategyManager;
import com.weibo.weibus.queue.wrapper.QueueClientWrapperFactory;
import com.weibo.weibus.utils.WeibusLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 该客户端用于Broker，完整的根据IdcInfo对象来构建内部各种操作
 * 使用该客户端需要完整根据整个系统来填充IdcInfo
 *
 */
public class WeibusInternalClient {
    private IdcInfo idcInfo;

    /**
     * Decides what init builds: localDispatch builds local and broker, remoteDispatch builds
     * broker only, and any other value, including null, builds nothing.
     */
    private ProcessType processType;

    // 本地队列策略，负责把消息写入本地队列
    private QueueWriteStrategy localQueueWriteStrategy;
    // 远端队列策略，负责把消息作为一个整体写入远端对队列
    private QueueWriteStrategy remoteQueueWriteStrategy;
    // 多个Broker与相应的策略，负责把消息写入Broker队列
    private List<QueueWriteStrategy> brokerQueueWriteStrategy;
    // 本机队列集群，用于Broker
    private List<WeibusQueueClient> localQueueCluster;
    // 远程队列集群，用于Broker
    private Map<String, List<WeibusQueueClient>> remoteQueueCluster;
    // 用于解释并处理消息
    private List<MessageInterpreter> brokerMessageInterpreters;

    /**
     * Leaves idcInfo null until setIdcInfo is called. Every init method checks for that and
     * returns early.
     */
    public WeibusInternalClient(){
    }
    public WeibusInternalClient(IdcInfo idcInfo){
        this.idcInfo = idcInfo;
    }
    public List<WeibusQueueClient> getLocalQueueCluster() {
        return localQueueCluster;
    }

    public Map<String, List<WeibusQueueClient>> getRemoteQueueCluster(){
        return remoteQueueCluster;
    }
    // 初始化本地队列
    public boolean initLocalQueue() throws Exception{
        // Only null is rejected. An empty endpoint list is passed on to the factory unchanged.
        if(idcInfo == null || idcInfo.getLocalNodeCluster() == null){
            WeibusLogger.info("init internal client local queue cluster failed, idcInfo or local node cluster is null");
            return false;
        }
        // Builds the client list and the write strategy that setToLocal writes through.
        localQueueCluster = QueueClientWrapperFactory.create(idcInfo.getLocalNodeCluster().getEndpointList(), idcInfo.getLocalNodeCluster().getQueueConfig(), idcInfo.getLocalNodeCluster().getDataConfig());
        localQueueWriteStrategy = QueueWriteStrategyManager.create(localQueueCluster, idcInfo.getLocalNodeCluster().getHashConfig(), idcInfo.getLocalNodeCluster().getDataConfig());
        WeibusLogger.info("init internal client local queue cluster success");
        return true;
    }
    // 初始化远程队列
    public boolean initRemoteQueue(DataConfig sourceDataConfig) throws Exception{
        // An absent or empty remote map returns false and leaves any earlier remote fields
        // unchanged.
        if(idcInfo == null || idcInfo.getRemoteNodeCluster() == null || idcInfo.getRemoteNodeCluster().size() <= 0){
            WeibusLogger.info("init internal client remote queue cluster failed, idcInfo or remote node cluster is null");
            return false;
        }
        // Remote clusters are kept per key; setToRemote writes through one strategy over them, one
        // partition per key (with no hash config, the first key in order takes the writes), and
        // encodes messages in sourceDataConfig's format.
        remoteQueueCluster = new HashMap<String, List<WeibusQueueClient>>();
        String key;
        for(Iterator<String> ite = idcInfo.getRemoteNodeCluster().keySet().iterator();ite.hasNext();){
            key = ite.next();
            RemoteNodeCluster nodeCluster = idcInfo.getRemoteNodeCluster().get(key);
            List<WeibusQueueClient> clientCluster = QueueClientWrapperFactory.create(nodeCluster.getEndpointList(), nodeCluster.getQueueConfig(), nodeCluster.getDataConfig());
            remoteQueueCluster.put(key, clientCluster);
        }
        remoteQueueWriteStrategy = QueueWriteStrategyManager.create(remoteQueueCluster, null, sourceDataConfig);
        WeibusLogger.info("init internal client remote queue cluster success");
        return true;
    }
    // 初始化broker相关
    public void initBrokerQueue(DataConfig sourceDataConfig) throws Exception{
        // Returns without a result, so callers cannot tell a skipped setup from a successful one.
        if(idcInfo == null || idcInfo.getBrokerNodeCluster() == null){
            WeibusLogger.info("init internal client broker queue cluster failed, idcInfo or broker node cluster is null");
            return;
        }
        if(sourceDataConfig == null){
            WeibusLogger.error("init weibus internal client broker queue failed, source data config is null");
            return;
        }
        // Both lists are replaced, not appended to, so calling again discards the strategies and
        // interpreters built before.
        brokerQueueWriteStrategy = new ArrayList<QueueWriteStrategy>();
        brokerMessageInterpreters = new ArrayList<MessageInterpreter>();
        String key;
        for(Iterator<String> ite = idcInfo.getBrokerNodeCluster().keySet().iterator();ite.hasNext();){
            key = ite.next();
            BrokerNodeCluster curBrokerNodeCluster = idcInfo.getBrokerNodeCluster().get(key);
            Map<String, List<WeibusQueueClient>> item = QueueClientWrapperFactory.create(curBrokerNodeCluster.getEndpointList(), curBrokerNodeCluster.getQueueConfig(), curBrokerNodeCluster.getDataConfig());
            brokerQueueWriteStrategy.add(QueueWriteStrategyManager.create(item, curBrokerNodeCluster.getHashConfig(), curBrokerNodeCluster.getDataConfig()));
            // The interpreter at this index converts messages from sourceDataConfig's format to
            // this broker's data format, using the broker's hash config for the routing key.
            brokerMessageInterpreters.add(new MessageInterpreter(sourceDataConfig, curBrokerNodeCluster.getDataConfig(), curBrokerNodeCluster.getHashConfig()));
            // Logged once per broker cluster built.
            WeibusLogger.info("init internal client broker queue cluster success");
        }
    }

    public void init() throws Exception{
        if(idcInfo == null){
            WeibusLogger.error("init weibus internal client failed, idcinfo is null");
            return;
        }
        WeibusLogger.info("[weibus internal client]start init internal client, idcInfo=" + idcInfo);
        // 本地分发需要本地队列集群
        if(processType == ProcessType.localDispatch){
            // A missing local cluster is logged, but init goes on to build the broker side.
            if(idcInfo.getLocalNodeCluster() == null){
                WeibusLogger.error("init weibus internal client failed, local queue is null");
            } else {
                localQueueCluster = QueueClientWrapperFactory.create(idcInfo.getLocalNodeCluster().getEndpointList(), idcInfo.getLocalNodeCluster().getQueueConfig(), idcInfo.getLocalNodeCluster().getDataConfig());
                localQueueWriteStrategy = QueueWriteStrategyManager.create(localQueueCluster, idcInfo.getLocalNodeCluster().getHashConfig(), idcInfo.getLocalNodeCluster().getDataConfig());
                WeibusLogger.info("init internal client local queue cluster success");
            }
        }
        // 本地分发与远程分发需要多个broker
        if(processType == ProcessType.localDispatch | processType == ProcessType.remoteDispatch){
            if(idcInfo.getBrokerNodeCluster() == null){
                WeibusLogger.error("init weibus internal client failed, broker queue is null");
                // Returns with both broker lists still null, so a later setToBroker throws.
                return;
            }
            brokerQueueWriteStrategy = new ArrayList<QueueWriteStrategy>();
            brokerMessageInterpreters = new ArrayList<MessageInterpreter>();
            String key;
            for(Iterator<String> ite = idcInfo.getBrokerNodeCluster().keySet().iterator();ite.hasNext();){
                key = ite.next();
                BrokerNodeCluster curBrokerNodeCluster = idcInfo.getBrokerNodeCluster().get(key);
                Map<String, List<WeibusQueueClient>> item = QueueClientWrapperFactory.create(curBrokerNodeCluster.getEndpointList(), curBrokerNodeCluster.getQueueConfig(), curBrokerNodeCluster.getDataConfig());
                brokerQueueWriteStrategy.add(QueueWriteStrategyManager.create(item, curBrokerNodeCluster.getHashConfig(), curBrokerNodeCluster.getDataConfig()));
                // Here the source format is the local node cluster's data config, whereas
                // initBrokerQueue takes it as an argument.
                brokerMessageInterpreters.add(new MessageInterpreter(idcInfo.getLocalNodeCluster().getDataConfig(), curBrokerNodeCluster.getDataConfig(), curBrokerNodeCluster.getHashConfig()));
            }
        }
    }
    // 把消息写入本地队列集群
    public boolean setToLocal(Object msg) throws Exception{
        // Defaults to IdcInfo's local topic.
        return setToLocal(idcInfo.getLocalTopic(), msg);
    }

    // 把消息写入本地队列集群
    public boolean setToLocal(String topic, Object msg) throws Exception{
        return localQueueWriteStrategy.set(topic, msg, null);
    }
    // 把消息写入远程队列集群
    public boolean setToRemote(Object msg) throws Exception{
        // Defaults to IdcInfo's main topic, which setToRemote sends to the remote clusters.
        return setToRemote(idcInfo.getTopic(), msg);
    }

    // 把消息写入远程队列集群
    public boolean setToRemote(String topic, Object msg) throws Exception{
        return remoteQueueWriteStrategy.set(topic, msg, null);
    }

    public boolean setToBroker(Object msg) throws Exception{
        // Defaults to IdcInfo's broker topic.
        return setToBroker(idcInfo.getBrokerTopic(), msg);
    }
    // 把消息写入Broker队列
    public boolean setToBroker(String topic, Object msg) throws Exception{
        // Starts true, so an empty broker list returns true. Any single failure makes it false
        // without stopping the loop.
        boolean isSuccess = true;
        for(int index = 0;index < brokerQueueWriteStrategy.size();index++){
            MessageInterpreter interpreter = brokerMessageInterpreters.get(index);
            // Each broker gets its own converted copy, and the message's data and hash key can
            // differ per broker.
            WeibusExtensionMessage processedMsg = interpreter.process(msg);
            if(processedMsg == null || processedMsg.getData() == null){
                WeibusLogger.error("[weibus internal client]set to broker failed, processed data is null, msg=" + msg);
                isSuccess = false;
                // Skips only this broker. For example, with three brokers and a null result at
                // index 1, index 2 is still written and false is returned.
                continue;
            }
            // A false return counts as a failure, while an exception escapes and stops writes to
            // the remaining brokers.
            if(!brokerQueueWriteStrategy.get(index).set(topic, processedMsg.getData(), processedMsg.getHashKey()))
                isSuccess = false;
        }
        return isSuccess;
    }
    public IdcInfo getIdcInfo() {
        return idcInfo;
    }

    public void setIdcInfo(IdcInfo idcInfo) {
        this.idcInfo = idcInfo;
    }

    public ProcessType getProcessType() {
        return processType;
    }

    public void setProcessType(ProcessType processType) {
        this.processType = processType;
    }
}
