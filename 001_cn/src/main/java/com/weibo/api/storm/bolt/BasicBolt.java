/*
 * Wraps a BaseBolt as a Storm IRichBolt so that every tuple carries a request id at field position
 * 0. Before calling the wrapped bolt, execute puts an inherited or new id into the SLF4J MDC.
 * OutputCollectorWrapper reads that MDC value and prepends it to every tuple emitted through its
 * two overloads. OutputFieldsDeclarerWrapper prepends a "request_id" name to every declared
 * schema, so names and values line up, and a downstream BasicBolt finds the field and reuses the
 * id. Each call's time is logged, and each successful call also writes one JSON line to the
 * "bolt_process" logger.
 */
package com.weibo.api.storm.bolt;

import backtype.storm.task.IOutputCollector;
import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.IRichBolt;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import com.weibo.api.storm.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * bolt的包装器。主要用在如下几点：
 * <li>打印bolt处理耗时
 * <li>对日志进行埋点
 * <li>为bolt生成requestId，并向下游传递该requestId
 *
 */
public class BasicBolt implements IRichBolt {

    private static final long serialVersionUID = -237100349566844015L;

    /**
     * The id is pushed into the wrapped bolt and is the name used in every log line written here.
     */
    public BasicBolt(BaseBolt bolt, String id) {
        this.bolt = bolt;
        this.bolt.setId(id);
    }

    @Override
    public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
        // The wrapped bolt's prepare receives the raw collector; the wrapper is installed
        // afterwards through setCollector.
        bolt.prepare(stormConf, context, collector);
        bolt.setCollector(new OutputCollectorWrapper(collector));
    }

    @Override
    public void execute(Tuple input) {
        try {
            long start = System.currentTimeMillis();
            // Must run before bolt.execute, because the collector wrapper reads the id from the
            // MDC when the bolt emits.
            initRequestId(input);

            bolt.execute(input);

            long cost = System.currentTimeMillis() - start;
            // Calls slower than 300 ms are logged at warn, the rest at debug.
            if (cost > 300) {
                getLogger().warn(bolt.getId() + " execute slow, cost:" + cost);
            } else {
                getLogger().debug(bolt.getId() + " execute, cost:" + cost);
            }

            logBoltAction();
        } catch (Exception e) {
            // Exceptions from the wrapped bolt are logged and not rethrown; in that case no
            // process line is written.
            getLogger().error(bolt.getId() + " catch an exception when execute!", e);
        }
    }

    private void logBoltAction() {
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("\"bolt\":").append("\"" + bolt.getId() + "\"").append(",")
                .append("\"request_id\":").append("\"" + MDC.get("request_id") + "\"").append(",")
                .append("\"time\":").append(System.currentTimeMillis())
                .append("}");
        processLog.info(builder.toString());
    }

    protected Logger getLogger() {
        // Logs under the wrapped bolt's class rather than BasicBolt, so entries are grouped per
        // wrapped bolt.
        return LoggerFactory.getLogger(bolt.getClass());
    }

    /**
     * 在execute之前生成全局的requestId，如果tuple中有requestId则继承之前的requestId
     *
     * @param tuple
     */
    private void initRequestId(Tuple tuple) {
        // The field is present when the upstream component is also a BasicBolt, because
        // OutputFieldsDeclarerWrapper adds "request_id" to its schemas.
        if (tuple.getFields().contains("request_id")) {
            // 继承之前的requestId
            String requestId = tuple.getStringByField("request_id");
            if (requestId != null) {
                MDC.put("request_id", String.valueOf(requestId));
            } else {
                // When the field holds null, the MDC keeps whatever value the previous tuple left
                // on this thread.
                getLogger().error("unreachable code!");
            }
        } else {
            // Tuples without the field start a new id.
            MDC.put("request_id", String.valueOf(Util.generateRequestId()));
        }
    }

    @Override
    public void cleanup() {
        bolt.cleanup();
    }

    /**
     * 为定义的每个tupple都默认添加requestId
     */
    public void declareOutputFields(OutputFieldsDeclarer declarer) {
        bolt.declareOutputFields(new OutputFieldsDeclarerWrapper(declarer));
    }

    @Override
    public Map<String, Object> getComponentConfiguration() {
        return bolt.getComponentConfiguration();
    }

    private static final Logger processLog = LoggerFactory.getLogger("bolt_process");

    private BaseBolt bolt;

    public static class OutputCollectorWrapper extends OutputCollector implements Serializable {

        private static final long serialVersionUID = 3339660664119633036L;

        public OutputCollectorWrapper(IOutputCollector delegate) {
            super(delegate);
        }

        @Override
        public List<Integer> emit(String streamId, List<Object> tuple) {
            Values tupleWithRequestId = new Values();
            tupleWithRequestId.add(MDC.get("request_id"));
            tupleWithRequestId.addAll(tuple);
            // The cast selects the overload that takes an anchor collection; a bare null would be
            // ambiguous with the overload that takes a single anchor tuple.
            return super.emit(streamId, (Collection<Tuple>) null, tupleWithRequestId);
        }

        @Override
        public List<Integer> emit(String streamId, Collection<Tuple> anchors, List<Object> tuple) {
            Values tupleWithRequestId = new Values();
            tupleWithRequestId.add(MDC.get("request_id"));
            tupleWithRequestId.addAll(tuple);
            return super.emit(streamId, anchors, tupleWithRequestId);
        }
    }

    public static class OutputFieldsDeclarerWrapper implements OutputFieldsDeclarer, Serializable{

        private static final long serialVersionUID = 1651588060535005273L;

        protected OutputFieldsDeclarer declarer;

        public OutputFieldsDeclarerWrapper(OutputFieldsDeclarer declarer) {
            this.declarer = declarer;
        }

        @Override
        public void declareStream(String streamId, Fields fields) {
            declarer.declareStream(streamId, buildField(fields.toList()));
        }

        private Fields buildField(List<String> fields) {
            List<String> fieldWithRequest = new ArrayList<String>();
            // The id name goes first to match position 0, where OutputCollectorWrapper inserts the
            // value.
            fieldWithRequest.add("request_id");
            fieldWithRequest.addAll(fields);
            return new Fields(fieldWithRequest);
        }

        @Override
        public void declare(Fields fields) {
            declarer.declare(buildField(fields.toList()));
        }

        @Override
        public void declare(boolean direct, Fields fields) {
            declarer.declare(direct, buildField(fields.toList()));
        }

        @Override
        public void declareStream(String streamId, boolean direct, Fields fields) {
            declarer.declareStream(streamId, direct, buildField(fields.toList()));
        }

        public void setDeclarer(OutputFieldsDeclarer declarer) {
            this.declarer = declarer;
        }

    }
}
