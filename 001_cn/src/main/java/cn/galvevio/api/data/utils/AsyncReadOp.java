/*
 * Value object pairing a map of Long to Integer counters with a StorageAble.Type, which the
 * constructors call the strategy. setCounters stores the given map itself, so the copy and map
 * constructors share the caller's map.
 */
package cn.galvevio.api.data.utils;

import cn.galvevio.api.data.storage.StorageAble;

import java.util.HashMap;
import java.util.Map;

public class AsyncReadOp {

      public AsyncReadOp(){
       }
	
	  AsyncReadOp(AsyncReadOp aro){
		  setCounters(aro.getCounters());
		  this.op = aro.getOp();
	  }

	  
	  
	/**
	 * Builds a one-entry map from mid and counter.
	 */
	public AsyncReadOp(Long mid,Integer counter,StorageAble.Type strategy) {
			Map<Long,Integer> counterItem = new HashMap<Long,Integer>();
			counterItem.put(mid, counter);
			setCounters(counterItem);
			this.op = strategy;
	  }
	
	public AsyncReadOp(Map<Long,Integer> counters,StorageAble.Type strategy){
		  setCounters(counters);
		  this.op = strategy;
	  }
	
	public Map<Long, Integer> getCounters() {
		return counters;
	}

	public void setCounters(Map<Long, Integer> counters) {
		this.counters = counters;
	}

	/**
	 * Every constructor except the no-argument one replaces this empty map.
	 */
	private Map<Long,Integer> counters = new HashMap<Long,Integer>();

	public StorageAble.Type getOp() {
		return op;
	}

	public void setOp(StorageAble.Type op) {
		this.op = op;
	}

	private StorageAble.Type op;

	
	}
