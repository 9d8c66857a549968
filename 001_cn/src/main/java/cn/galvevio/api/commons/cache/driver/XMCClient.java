/*
 * Implements MemcacheClient over XMemcached, whose calls here are synchronous. setServerPort
 * builds the client, using the binary command factory when the binary property is set, a 512-byte
 * compression threshold and a 5000 ms operation timeout. Each operation that reaches the server
 * catches its own failures and reports them as false or null. Each logs a warning, but all except
 * getMulti and append skip it when the message contains "stopped". Values from gets and getsMulti
 * carry their cas id in a CasValue, which setCas sends back.
 */
package cn.galvevio.api.commons.cache.driver;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.norvanor.memcached.CasValue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.rubyeye.xmemcached.GetsResponse;
import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.log4j.Logger;

public class XMCClient implements MemcacheClient{
	protected final Logger log = Logger.getLogger(getClass());
	/**
	 * This field is null until setServerPort succeeds, and every server operation reads it.
	 */
	MemcachedClient client;

	@Override
	public Object get(String key) {		
		try{
			return client.get(key);
		} catch (Exception e) {
			String err = e.getMessage();
			// A message containing "stopped", or no message at all, suppresses the warning.
			if (err!=null && err.indexOf("stopped")==-1 )
				log.warn("get " + e.getMessage());
			return null;
		}
	}

	@Override
	public boolean set(String key, Object value) {
		try{
			// Returns the result of the store.
			return client.set(key, 0, value);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err!=null && err.indexOf("stopped")==-1 )
				log.warn("set " + e.getMessage());
		}
		return false;
	}
	
	@Override
	public boolean setCas(String key, CasValue<Object> value) {
		// The null expiry becomes 0 in the three-argument form.
		return setCas(key, value, null);
	}
	@Override
	public boolean setCas(String key, CasValue<Object> value, Date expdate) {
		Object v2 = value.getValue();
		// Without a cas id, this becomes an unconditional set.
		if (!value.hasCasUnique())
			return set(key, v2, expdate);
		long casId = value.getCasUnique();
		try {
			// The argument order here is key, expiry, value, then cas id. The expiry is the Date's
			// millisecond value converted to seconds.
			return client.cas(key, expdate == null ? 0 : (int) (expdate.getTime() / 1000),v2, casId);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err!=null && err.indexOf("stopped")==-1 )
				log.warn("set cas " + err);
			return false;
		}
	}	
	@Override
	public boolean cas(String key, CasValue<Object> value) {
		return setCas(key,value);
	}

	@Override
	public boolean cas(String key, CasValue<Object> value, Date expdate) {
		return setCas(key,value,expdate);
	}
	@Override
	public boolean add(String key, Object value) {
		try{
			// Returns the result of the add.
			return client.add(key, 0, value);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err!=null && err.indexOf("stopped")==-1 )
				log.warn("set " + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean add(String key, Object value, Date expdate) {
		try{
			// Returns false when the key already exists.
			return client.add(key, expdate == null ? 0 : (int) (expdate.getTime() / 1000), value);
		} catch (Exception e) {
			String err = e.getMessage(); 
			if (err!=null && err.indexOf("stopped")==-1 )
				log.warn("add " + e.getMessage());
		}
		return false;
	}	

	@Override
	public void setServerPort(String serverPort) {
		try {
			String binary = System.getProperty("binary");
			// Any value of the binary property, even an empty one, selects the binary protocol.
			if (binary == null)
				client = new XMemcachedClient(AddrUtil.getAddresses(serverPort));
			else {
				MemcachedClientBuilder builder = new XMemcachedClientBuilder(AddrUtil.getAddresses(serverPort));
				builder.setCommandFactory(new BinaryCommandFactory());
				client = builder.build();
			}
			// The transcoder compresses values whose serialized form exceeds 512 bytes.
			client.getTranscoder().setCompressionThreshold(512);
			// Operations exceeding 5000 ms throw a timeout, which each method catches and turns
			// into false or null.
			client.setOpTimeout(5000);
			log.info("INIT memcache client "+client.getClass().getCanonicalName());
		} catch (IOException e) {
			// On failure the client field keeps its previous value, and only a fatal log is
			// written.
			log.fatal("FAIL to init memcached client: "+e.getMessage());
		}
	}

	@Override
	public void setServerPortList(String[] serverPort) {
		throw new UnsupportedOperationException();
	}
/**
 * The field is static, so it is shared by all instances. Only the first gets failure in the
 * process prints a stack trace.
 */
private static int i = 0;
	@Override
	public boolean set(String key, Object value, Date expdate) {
		boolean res=false;
		try{
			res = client.set(key, expdate == null ? 0 : (int) (expdate.getTime() / 1000), value);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err!=null && err.indexOf("stopped")==-1 )
				log.warn("set exp " + e.getMessage() + value.getClass().getCanonicalName());
			

			return false;
		}
		return res;
	}

	@Override
	public boolean delete(String key) {
		boolean res = false;
		try{
			// The result reports whether the server removed the key; a failure leaves it false.
			res = client.delete(key);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err!=null && err.indexOf("stopped")==-1)
				log.warn("delete " + e.getMessage());
		}
		return res;
	}

	@Override
	public Map<String, Object> getMulti(String[] keys) {
		try{
			// Keys absent from the cache do not appear in the returned map. Any failure is logged
			// without the stopped filter and gives null.
			return client.get(Arrays.asList(keys));
		} catch (Exception e) {
			log.warn("getMulti " + e.getMessage());
		}
		return null;
	}
	@Override
	public boolean append(String key, Object value) {
		try {
			// The append reply is not checked, so true means only that no exception was thrown.
			client.append(key, value);
			return true;
		} catch (Exception e) {
			log.warn("append " + e.getMessage());
			return false;
		}
	}
	
	@Override
	public CasValue<Object> gets(String key){
		CasValue<Object> rs = null;
		try {
			GetsResponse<Object> r = client.gets(key);
			if (r!=null)
				rs = new CasValue<Object>(r.getValue(), r.getCas());
		}catch(Exception e){
			if (i==0){ e.printStackTrace(); i++; }
			String err = e.getMessage();
			if (err!=null && err.indexOf("stopped")==-1 )
				log.warn("gets " + e.getMessage());
		}
		return rs;
	}

	@Override
	public long decr(String key) {
		return 0;
	}

	@Override
	public long decr(String key, int inc) {
		return 0;
	}

	@Override
	public long incr(String key) {
		return 0;
	}

	@Override
	public long incr(String key, long inc) {
		return 0;
	}	
	
	@Override
	public Map<String, Object> getsMulti(String[] keys){
		Map<String, Object> rs = null;
		try {
			// Each entry is wrapped into a CasValue, so the map's values are CasValue objects
			// ready for setCas. A failure or a null reply returns null.
			Map<String, GetsResponse<Object>> r = client.gets(Arrays.asList(keys));
			if (r!=null){
				rs = new HashMap<String, Object>(r.size());
				for (String key:r.keySet()){
					GetsResponse<Object> gr = r.get(key);
					CasValue<Object> value = new CasValue<Object>(gr.getValue(), gr.getCas());
					rs.put(key, value);
				}
			}			
		}catch(Exception e){
			String err = e.getMessage();
			if (err!=null && err.indexOf("stopped")==-1 )
				log.warn("getsMulti " + e.getMessage());
		}
		return rs;
	}
}
