/*
 * Turns raw Kafka records into backup requests. The "bytes" field is unwrapped from the Kafka
 * envelope and its payload is parsed as a DM protobuf. Only delete_dm_dantiao or
 * delete_pubdm_dantiao events on private messages with a positive id produce output, one id per
 * tuple on "bake_dmids"; everything else is dropped silently. Payload parse errors are logged by
 * an inner catch together with the whole raw record, while envelope errors reach the outer catch,
 * so a malformed record does not escape process.
 */
package com.weibo.api.directmessage.storm.proc.bolt;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import cn.galvevio.dm.constant.DmType;
import cn.galvevio.dm.model.DmEventType;
import cn.galvevio.dm.model.DmMsgWrap;
import cn.galvevio.dm.util.DmMsgProtoBufUtil;

import com.weibo.api.kafka.model.KafkaMessageProto;
import com.weibo.api.storm.utils.KafkaMessagePbUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**该bolt用于解析kafka mq上的消息，提取出要保存的mid
 */
public class MidsParseBolt extends DmProcBaseBolt{

    private static final Logger log = LoggerFactory.getLogger(
            MidsParseBolt.class);

    /**
     * This overrides the base prepare, so the Spring setup never runs for this bolt; only the
     * collector is stored. The collector used in process comes from the BaseBolt field set here.
     */
    @Override
    public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
        this.collector = collector;
    }

    /**
     * Empty because this bolt needs no Spring beans.
     */
    @Override
    protected void loadReferService() {
    }
    
    
    @Override
    protected void process(Tuple tuple) {
        
        try {
            
            byte[] messageBytes = (byte[]) tuple.getValueByField("bytes");
            
            KafkaMessageProto.KafkaMessage message = KafkaMessagePbUtil.parseFrom(messageBytes);
            
            byte[] bytes = message.getData().toByteArray();
            
            if(null != bytes){
                try{
                
                    DmMsgWrap.DmMsg dmMsg = DmMsgProtoBufUtil.parseFromPB(bytes);
                    
                    DmEventType eventType = DmEventType.parseKey(dmMsg.getEventType());
                    
                    // hasDmType is checked because an unset optional proto field still returns a
                    // default from getDmType; only messages that explicitly carry the private type
                    // pass.
                    if((eventType == DmEventType.delete_dm_dantiao 
                            || eventType == DmEventType.delete_pubdm_dantiao)
                            && dmMsg.hasDmType() && dmMsg.getDmType() == DmType.PRIVATE_MSG.value()){
                        
                        long id = dmMsg.getId();
                        
                        if (id > 0) {
                            // Each tuple carries a single id, so the "data" string has no commas;
                            // for example, 123 becomes "123".
                            collector.emit("bake_dmids", new Values(String.valueOf(id)));
                        }
                        
                    }
                
                }catch (Exception e) {
                    // new String with a charset name can throw UnsupportedEncodingException, which
                    // falls through to the outer catch.
                    log.error("DmMsgProtoBufUtil parseFromPB error! "+new String(messageBytes, "UTF-8"), e);
                } 
            }
            
        } catch (Exception e) {
           log.error("MidsParseBolt get mid error!",e);
        }
    }
    
      

    @Override
    public void declareOutputFields(OutputFieldsDeclarer declarer) {
        
        declarer.declareStream("bake_dmids",
                new Fields("data"));
    }

}
