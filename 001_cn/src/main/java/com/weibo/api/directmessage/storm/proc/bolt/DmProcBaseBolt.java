/*
 * Abstract base for the processing bolts. prepare stores the collector, runs DmProcInit, copies
 * its Spring context and then calls the subclass's loadReferService, so beans are fetched once per
 * bolt instance. execute times each call to process and catches any Throwable, logging it under
 * the bolt's simple class name, so a failing tuple does not propagate into Storm.
 */
package com.weibo.api.directmessage.storm.proc.bolt;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.tuple.Tuple;

import com.weibo.api.directmessage.storm.proc.constants.DmProcConstants;
import com.weibo.api.directmessage.storm.proc.util.DmProcInit;
import com.weibo.api.storm.bolt.BaseBolt;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public abstract class DmProcBaseBolt extends BaseBolt {

    private static final long serialVersionUID = 112739716659142958L;
    private static final Logger log = LoggerFactory.getLogger(
            MidsParseBolt.class);
    
    protected ClassPathXmlApplicationContext springContext;
    
    @Override
    public void prepare(Map map, TopologyContext topologyContext,
            OutputCollector outputCollector) {
        
        setCollector(outputCollector);
        
        // Init runs before the static context is copied. loadReferService comes last because
        // subclasses call getBean on that field.
        DmProcInit.init();
        
        springContext = DmProcInit.springContext;
        
        loadReferService();
    }

    @Override
    public void execute(Tuple tuple) {
        
        try {
            
            long start = System.currentTimeMillis();
            process(tuple);
            long end = System.currentTimeMillis();
            
            // Warns when one tuple takes longer than 200 ms; a 250 ms call is reported, but one of
            // exactly 200 ms is not.
            if((end - start) > DmProcConstants.MAX_BOLT_PROCESS_TIME){
                log.warn("{} process is too slow, cost:{}", this.getClass().getName(), (end-start));
            }
            
        } catch (Throwable e) {
            String boltName = this.getClass().getName();
            // A name such as "com.weibo.api.directmessage.storm.proc.bolt.DeleteDmsBolt" is
            // trimmed to "DeleteDmsBolt".
            log.error(boltName.substring(boltName.lastIndexOf(".") + 1) + " process error. ", e);
        } 

    }

    /**
    * 获取所依赖的引用服务
    */
    protected abstract void loadReferService();
    
    protected abstract void process(Tuple tuple);
    
}
