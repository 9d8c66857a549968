/*
 * Spreads Redis lists that act as queues over several Redis instances on one host, one connection
 * pool per port. push splits the values of a call across the ports, while pop, keys and del ask
 * every port and merge the answers, so a key's data is the union over all ports. The inner
 * per-port class borrows a pooled connection for each call and returns it when done. On any
 * exception it returns the connection as broken, swallows the error and gives back a default value
 * (null, 0, false or a partial list).
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.CustomJedisPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

public class JedisListServer {

  private static final String REDIS_RET_OK = "OK";

  private static org.apache.log4j.Logger log = Logger.getLogger("jedis");

  private final String host;

  /**
   * Order matters: a port's index in this list is its index in jedises, which push uses to pick
   * targets.
   */
  private final List<Integer> ports;

  /**
   * Sizes each port's pool; JedisListPort passes half of it and the full value to CustomJedisPool.
   */
  final int maxActiveConn;

  /**
   * One entry per configured port, filled in the constructor and never changed afterwards.
   */
  List<JedisListPort> jedises=new ArrayList<JedisListPort>();

  public JedisListServer(String host, List<Integer> ports,
      int maxActiveConn) {
    this.host = host;
    this.ports = ports;
    this.maxActiveConn = maxActiveConn;

    // A pool is built and initialised per port right away; an empty ports list leaves jedises
    // empty, and push then throws IndexOutOfBoundsException at get(0).
    for (int port : this.ports) {
      JedisListPort p = new JedisListPort(port);
      jedises.add(p);
      log.info("init: "+p.toString());
    }
  }

  public void push(String key,String... values){

    // With a single port the whole batch goes out in one multiPush on one connection.
    if(jedises.size()<2){
      jedises.get(0).multiPush(key, values);
      return;
    }
    // Example: 10 values over 3 ports gives len 3, so ports get values 0-2, 3-5 and 6-8, and value
    // 9, the remainder, is pushed round-robin afterwards.
    if(values.length>jedises.size()){
      // split values into equal chunks, one chunk per port
      int len=values.length/jedises.size();
      // One buffer is reused for every port; each multiPush finishes before the next copy
      // overwrites it.
      String[] tmpValues=new String[len];
      for(int i=0;i<jedises.size();i++){
        System.arraycopy(values, i*len, tmpValues, 0, len);
        jedises.get(i).multiPush(key, tmpValues);
        Arrays.fill(tmpValues, 0, tmpValues.length, "");
      }
      for(int i=len*jedises.size();i<values.length;i++){
        jedises.get(i%jedises.size()).push(key, values[i]);
      }
    }else{
      // No more values than ports: value i goes to port i mod size, e.g. 2 values over 3 ports
      // fill ports 0 and 1 and leave port 2 alone.
      for(int i=0;i<values.length;i++){
        jedises.get(i%jedises.size()).push(key, values[i]);
      }
    }
  }

  /**
   * Takes one value from each port, so the list always has one entry per port; an empty or failing
   * port adds null, e.g. 3 ports with one empty give [a, null, b].
   */
  public List<String> pop(String key){
    List<String> result=new ArrayList<String>();
    for(int i=0;i<jedises.size();i++){
      result.add(jedises.get(i).pop(key));
    }

    return result;
  }

  /**
   * Asks each port for up to num values, so the result can hold up to num times the port count,
   * fewer when lists run dry.
   */
  public List<String> pop(String key,int num){
    List<String>  result= new ArrayList<String>();
    for(int i=0;i<jedises.size();i++){
        result.addAll(jedises.get(i).multiPop(key,num));
    }
    return result;
  }

  /**
   * Each port deletes only those keys whose list is already empty (see JedisListPort.del), so
   * pending values are never dropped.
   */
  public void del(String... key){
    for(int i=0;i<jedises.size();i++){
      jedises.get(i).del(key);
    }
  }

  /**
   * Prints each port's list length; a failing port prints 0.
   */
  public void status(String key){
    for(int i=0;i<jedises.size();i++){
      System.out.println("queue unread msgs count :"+jedises.get(i).unreads(key));
    }
  }

  public Set<String> keys(String pattern){
    Set<String> keys=new HashSet<String>();
    for(int i=0;i<jedises.size();i++){
      keys.addAll(jedises.get(i).keys(pattern));
    }
    return keys;
  }


  /**
   * Inner, non-static class: it reads host and maxActiveConn from the enclosing server.
   */
  class JedisListPort {

    CustomJedisPool conn;
    final int port;

    @Override
    public String toString() {

      return "jedis-list-server@" + port;
    }

    public JedisListPort(int port) {
      this.port = port;
        // Status checking is turned on and the pool initialised once, here, before any method
        // borrows a connection.
        conn = new CustomJedisPool(host, port, null, 0,maxActiveConn/2,maxActiveConn);
        conn.setCheckStatus(true);
        conn.initPool();
    }

    protected boolean flush() {
      String value = null;
      Jedis jedis = null;
      try {
        jedis = conn.getResource();
        value = jedis.flushDB();
        this.conn.returnResource(jedis);
      }catch(Exception e){
        conn.returnBrokenResource(jedis);
      }
      // True only when FLUSHDB answered "OK", in any case; a failure leaves value null and gives
      // false.
      return REDIS_RET_OK.equalsIgnoreCase(value);
    }

    public boolean contains(String id) {
      boolean value = false;
      Jedis jedis = null;
      try {
        jedis = conn.getResource();
        value = jedis.exists(id);
        this.conn.returnResource(jedis);
      } catch (Exception e){
        conn.returnBrokenResource(jedis);
      }
      return value;
    }

    /**
     * A failed call gives 0, the same as an empty list.
     */
    public long unreads(String key) {
      long value = 0;
      Jedis jedis = null;
      try {
        jedis = conn.getResource();
        value = jedis.llen(key);
        this.conn.returnResource(jedis);
      } catch (Exception e) {
        conn.returnBrokenResource(jedis);
      }
      return value;
    }

    public Set<String> keys(String pattern) {
      Set<String> result = null;
      Jedis jedis = null;
      try{
        jedis = conn.getResource();
        result = jedis.keys(pattern);
        this.conn.returnResource(jedis);
      }catch (Exception e){
        conn.returnBrokenResource(jedis);
      }
      return result;
    }

    /**
     * If a call fails midway, the counters already read stay and the rest remain 0.
     */
    public long[] unreads(String... keys) {
      long counters[] = new long[keys.length];
      Jedis jedis = null;
      try {
        jedis = conn.getResource();
        for (int i = 0; i < keys.length; i++) {
          counters[i] = jedis.llen(keys[i]);
        }
        this.conn.returnResource(jedis);
      } catch (Exception e) {
        conn.returnBrokenResource(jedis);
      }
      return counters;
    }

    /**
     * Pops from the head, where push also inserts, so each port serves values last-in, first-out.
     */
    public String pop(String key){
      String value=null;
      Jedis jedis=null;
      try{
        jedis=conn.getResource();
        value=jedis.lpop(key);
        this.conn.returnResource(jedis);
      }catch (Exception e){
        conn.returnBrokenResource(jedis);
      }
      return value;
    }

    /**
     * A number of 1 delegates to pop and can add null; otherwise the length is checked before each
     * pop, so a list of 2 asked for 5 gives 2 values, and a number of 0 or less gives an empty
     * list.
     */
    public List<String> multiPop(String key,int number){
      List<String> result=new ArrayList<String>();
      if(number==1){
        result.add(pop(key));
        return result;
      }
      Jedis jedis=null;
      try{
        jedis=conn.getResource();
        for(int i=0;i<number;i++){
          if(jedis.llen(key)>0){
            result.add(jedis.lpop(key));
          }
        }
        this.conn.returnResource(jedis);
      }catch (Exception e){
        conn.returnBrokenResource(jedis);
      }
      return result;
    }

    public void push(String key,String value){
      Jedis jedis=null;
      try{
        jedis=conn.getResource();
        jedis.lpush(key,value);
        this.conn.returnResource(jedis);
      }catch (Exception e){
        conn.returnBrokenResource(jedis);
      }

    }

    /**
     * All values share one connection; if one push fails, the ones already pushed stay and the
     * rest are dropped.
     */
    public void multiPush(String key,String... values){
      Jedis jedis=null;
      try{
        jedis=conn.getResource();
        for(int i=0;i<values.length;i++){
          jedis.lpush(key,values[i]);
        }
        this.conn.returnResource(jedis);
      }catch (Exception e){
        conn.returnBrokenResource(jedis);
      }

    }

    /**
     * A key is deleted only when LLEN is below 1; an error on one key ends the loop, so later keys
     * are skipped.
     */
    public void del(String... keys){
      Jedis jedis=null;
      try{
        jedis=conn.getResource();
        for(int i=0;i<keys.length;i++){
            if(jedis.llen(keys[i])<1)
                jedis.del(keys[i]);
        }
        this.conn.returnResource(jedis);
      }catch (Exception e){
        conn.returnBrokenResource(jedis);
      }
    }

  }
  
  /**
   * Sample run: builds a one-port server and prints the keys matching a pattern.
   */
  public static void main(String[] args){
    String hosts = "10.210.74.187";
    List<Integer> ports=new ArrayList<Integer>();
    ports.add(6379);
    JedisListServer server=new JedisListServer("10.210.74.187",ports,10);
    Set<String> keys=server.keys("*.2011*");
    if(keys.size()>0)
      System.out.println("keys:"+keys);

  }

}
