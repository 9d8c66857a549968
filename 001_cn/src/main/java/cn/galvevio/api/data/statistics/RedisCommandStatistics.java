/*
 * Counts, per named instance, how often each of a fixed set of Redis commands is issued. For some
 * commands it also totals the number of items they carry. toStatistics turns every counter into
 * one log line and empties it through sumThenReset.
 */
package cn.galvevio.api.data.statistics;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.concurrent.LongAdder;

import java.lang.reflect.Field;

public class RedisCommandStatistics {
    public RedisCommandStatistics(String name) {
        this.name = name;
    }
    
	 private String name;
	
	 private LongAdder lssetCommand = new LongAdder();
	 
	 private LongAdder lsdelallCommand = new LongAdder();
	 
	 private LongAdder lsputCommand = new LongAdder();
	 private LongAdder lsputSize = new LongAdder();
	 
	 private LongAdder lsdelCommand = new LongAdder();
	 private LongAdder lsdelSize = new LongAdder();
	 
	 private LongAdder lslenCommand = new LongAdder();
	 
	 private LongAdder lsmexistsCommand = new LongAdder();
	 private LongAdder lsmexistsSize = new LongAdder();
	 
	 private LongAdder expireCommand = new LongAdder(); 
    
	 private LongAdder lsgetallCommand = new LongAdder();

	 public String toStatistics() {
	        StringBuilder sb = new StringBuilder(128).append(name).append("  RedisCommandStatistics:");
	        // counters are private, so declared fields are needed to see them
	        for (Field field : this.getClass().getDeclaredFields()) {
	            if (field.getType().equals(LongAdder.class)) {
	                try {
	                    LongAdder adder = ((LongAdder) field.get(this));
	                    // Each counter is read and cleared in one call, so a report covers the
	                    // counts since the previous toStatistics.
	                    sb.append(" ").append(field.getName()).append(" : ").append(adder.sumThenReset());
	                } catch (Exception e) {
	                    // A field that fails is logged and skipped, and the rest of the line is
	                    // still built.
	                    ApiLogger.warn("RedisCommandStatistics error :", e);
	                }
	            }
	        }
	        return sb.toString();
	    }

     public void incLsset() {
         this.lssetCommand.increment();
     }
     
     /**
      * Counts one command and adds its item count: incLsput(3) called twice leaves lsputCommand at
      * 2 and lsputSize at 6.
      */
     public void incLsput(int step) {
    	 this.lsputCommand.increment();
    	 this.lsputSize.add(step);
     }
     
     public void incLsdel(int step) {
    	 this.lsdelCommand.increment();
    	 this.lsdelSize.add(step);
     }
     
     public void incLslen() {
    	 this.lslenCommand.increment();
     }
     
     public void incLsmexists(int step) {
    	 this.lsmexistsCommand.increment();
    	 this.lsmexistsSize.add(step);
     }
     
     public void incExpire() {
    	 this.expireCommand.increment();
     }
     
     public void incDelall() {
    	 this.lsdelallCommand.increment();
     }
     
     public void incGetall() {
    	 this.lsgetallCommand.increment();
     }
}
