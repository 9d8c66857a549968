/*
 * Reads a comma-separated id string from the tuple's "data" field, loads those messages from the
 * content storage and inserts them as one batch into the date-suffixed backup table through
 * DirectMessageBakeContentDao. When process returns normally, the same id string is emitted on
 * "deleted_dmids", even for a blank string or an empty lookup. The storage and DAO beans come from
 * loadReferService, which the base prepare runs once before any tuple arrives.
 */
package com.weibo.api.directmessage.storm.proc.bolt;

import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.storage.impl.ContentStorage;

import com.weibo.api.directmessage.storm.proc.dao.DirectMessageBakeContentDao;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**the bolt deal with the delete message
 */
public class BakePrivateDMBolt extends DmProcBaseBolt {

    private static final long serialVersionUID = -1681936848776699533L;

    private static final Logger log = LoggerFactory.getLogger(
            MidsParseBolt.class);
    
    protected DirectMessageBakeContentDao directMessageContentBakeDao;
    
    protected ContentStorage contentStorageMC;
    
    protected ContentStorage largeContentStorageMC;
    
    @Override
    protected void loadReferService() {
        
        // Each bean name must exist in the Spring context, or getBean throws while the bolt is
        // being prepared.
        directMessageContentBakeDao = (DirectMessageBakeContentDao) springContext.getBean(
                "directMessageContentBakeDao");
        
        contentStorageMC = (ContentStorage) springContext.getBean(
                "contentStorageMC");
        largeContentStorageMC = (ContentStorage) springContext.getBean(
                "largeContentStorageMC");
        
    }

    @Override
    protected void process(Tuple tuple) {
        
        String mid_str = (String) tuple.getValueByField("data");

        log.info("[mid_save]:mids=" + mid_str);

        if (StringUtils.isNotBlank(mid_str)) {

            long[] mids = ArrayUtil.toRawLongArr(mid_str.split(","));

            // Only ids found in the returned map get saved, so an id missing from storage is
            // skipped without any error.
            Map<Long, DirectMessage> resultMap = contentStorageMC.getMulti(mids);

            if (MapUtils.isNotEmpty(resultMap)) {

                DirectMessage[] dmArray = new DirectMessage[resultMap.size()];

                int i = 0;
                // The array is sized from the map, so every slot gets filled, in the map's
                // iteration order.
                for (long l : resultMap.keySet()) {
                    dmArray[i++] = resultMap.get(l);
                }
                
                if (null != dmArray) {

                    directMessageContentBakeDao.saveBakeContent(dmArray);

                } else {
                    log.warn("get dm failed!mid="+mid_str);
                }

            }

        } else {
            log.warn("parse mids fail.requestid=" + getId());
        }
        
        // This sits outside both ifs, so the ids move on even when nothing was found or when the
        // insert returned null after its retries.
        collector.emit("deleted_dmids", new Values(mid_str));

    }

    @Override
    public void declareOutputFields(OutputFieldsDeclarer declarer) {

        declarer.declareStream("deleted_dmids",
                new Fields("data"));
    }

}
