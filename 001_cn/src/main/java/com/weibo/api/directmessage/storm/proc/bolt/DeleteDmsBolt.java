/*
 * Parses a comma-separated id string from the tuple's "data" field and deletes those messages
 * through DirectMessageContentDao, which loadReferService fetches from the Spring context during
 * prepare. A failed delete is logged with its ids and then swallowed. The bolt declares no output
 * streams, so it emits nothing.
 */
package com.weibo.api.directmessage.storm.proc.bolt;

import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.tuple.Tuple;

import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.dm.dao.DirectMessageContentDao;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**the bolt for delete msgs from db
 */
public class DeleteDmsBolt extends DmProcBaseBolt {

    private static final long serialVersionUID = -1681936848776699533L;

    private static final Logger log = LoggerFactory.getLogger(
            MidsParseBolt.class);
    
    protected DirectMessageContentDao directMessageContentDao;
    
   
    @Override
    protected void loadReferService() {
        
        directMessageContentDao = (DirectMessageContentDao) springContext.getBean(
                "directMessageContentDao");
    }

    @Override
    protected void process(Tuple tuple) {
        
        String mids_str = (String) tuple.getValueByField("data");

        log.info("[mid_delete]:mids=" + mids_str);

        if (StringUtils.isNotBlank(mids_str)) {

            long[] mids = ArrayUtil.toRawLongArr(mids_str.split(","));
            
            // Catching here logs only a warning with the ids and no stack trace; without it, the
            // base execute would log the failure as an error instead.
            try {
                directMessageContentDao.deleteDirectMessages(mids);
            } catch (Exception e) {
                log.warn("delete dms failed!mids="+mids_str);
            }

        } else {
            log.warn("parse mids fail.requestid=" + getId());
        }
    }

    @Override
    public void declareOutputFields(OutputFieldsDeclarer declarer) {
    }

}
