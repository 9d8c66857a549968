/*
 * Keeps eight Bloom filters of verified user ids, one per uid bucket, whose bit arrays are stored
 * in Redis. A uid is mapped to its bucket key by getKey, and getInstance asks the cache for that
 * bucket's filter; the cache's compute function is create, which reads the bytes from Redis. build
 * rebuilds all eight filters from the uid keys found in Redis and writes their bit arrays back.
 * addVerifiedUser sets one uid's bits directly in Redis. A background task, gated by a switcher,
 * feeds uids verified in the last five minutes into the in-memory filters every five minutes.
 */
package cn.galvevio.api.user.storage.bloomfilter;

import cn.galvevio.api.commons.hash.BloomFilter;
import cn.galvevio.api.commons.redis.jedis.CodecHandler;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.user.storage.redis.UserVerifiedBloomFilterStorageRedis;
import cn.galvevio.api.user.storage.redis.UserVerifiedRedis;

import com.google.common.hash.Funnels;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UserVerifiedBloomFilter {
    
    private static final int split = 8;//按uid分成8分
    
    private static final int expectedInsertions = 2000000;//期望存放元素数，期望的误判率跟布隆过滤器bit数和期望存放元素数有关，
    //设定了该值最好不要超过最大期望存放元素数，不能超过3倍以上，超过3倍误判率会比较高，建议设置为最大期望存放元素数的80%
    
    private ConcurrentCache<String, BloomFilter<Long>> cache = null;
    
    /**
     * A single scheduler thread that runs only the periodic task set up in modifyBloomFilter.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    
    /**
     * Suffix of every bucket key. build names its buckets i followed by this suffix, so getKey
     * must yield those same strings for build's map lookups to succeed.
     */
    private static final String cacheSuffix_bloomfilter = ".bf" ;
    
    /**
     * Both Redis clients arrive through setters after construction, so the constructor must not
     * use them.
     */
    private UserVerifiedRedis userVerifiedRedis;
    private UserVerifiedBloomFilterStorageRedis userVerifiedBloomFilterRedis;
    
    public void setUserVerifiedRedis(UserVerifiedRedis userVerifiedRedis) {
        this.userVerifiedRedis = userVerifiedRedis;
    }

    public void setUserVerifiedBloomFilterRedis(UserVerifiedBloomFilterStorageRedis userVerifiedBloomFilterRedis) {
        this.userVerifiedBloomFilterRedis = userVerifiedBloomFilterRedis;
    }

    public UserVerifiedBloomFilter(){
        // The task is scheduled before cache is assigned. This works because the first run comes
        // two minutes later, by which time cache and the setter-injected Redis clients are
        // expected to be in place.
        modifyBloomFilter();
        cache = new ConcurrentCache<String, BloomFilter<Long>>(new Computable<String, BloomFilter<Long>>() {
            public BloomFilter<Long> compute(String arg) {  
                return create(arg);  
            }  
        });  
    }
    
    public static final Switcher userVerifiedBloomFilterMT_SW = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
            .getSwitcherManager().registerSwitcher("user.verified.bloomfilter.mt.sw", false);
    
    /**
     * When open, the periodic task copies recently verified uids into the in-memory filters; it is
     * registered with false.
     */
    public static final Switcher userVerifiedBloomFilterMO_SW =  SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
            .getSwitcherManager().registerSwitcher("user.verified.bloomfilter.mo.sw", false);
    
    private void  modifyBloomFilter(){
        // The task starts two minutes after construction and then runs every five minutes at a
        // fixed rate; on the single thread, runs never overlap.
        executor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                try {
                if(userVerifiedBloomFilterMO_SW.isOpen()) {
                    long[] pre5Minute = getPre5Minute();
                    for(long minute : pre5Minute){
                        // getRecentVerifiedUser is queried once for each minute-of-hour value,
                        // from 0 to 59.
                        Set<byte[]> uidSet = userVerifiedRedis.getRecentVerifiedUser(minute);
                        for(byte[] uid : uidSet){
                            //取出来的set数组需要转换当然后丢进布隆过滤器
                            long lUid =  CodecHandler.toLong(uid);
                            // A null means Redis holds no data for that bucket, and the uid is
                            // then skipped.
                            BloomFilter<Long> bloomFilter = getInstance(lUid);
                            if(bloomFilter != null){
                                bloomFilter.put(lUid);
                            }
                        }
                    }
                }
                } catch (Exception e) {
                    // keep the task scheduled; the next run retries
                }
            }
        }, 2, 5, TimeUnit.MINUTES);
    }
    
    private BloomFilter<Long> getInstance(long uid){
        String key = getKey(uid);
        // cache.compute is the only path to create, so every filter read goes through the bucket
        // cache.
        BloomFilter<Long> bloomFilter = cache.compute(key);  
        return bloomFilter;
    }
    
    /**
     * Returns null when Redis has no data for the key (the cache keeps no null, so the next call
     * reads Redis again, and callers treat null as "no filter yet"); numBits is the byte length times 8, e.g.
     * 1,000 longs give 64,000 bits.
     */
    private BloomFilter<Long> create(String key){
        byte[] temp = userVerifiedBloomFilterRedis.getBloomFilterData(key);
        if(temp==null){
            return null;
        }
        // A byte length not divisible by 8 loses its trailing bytes in toLongArray.
        long[] data = toLongArray(temp);
        long numBits = data.length * 64l;
        // The hash count is not stored in Redis; it is recomputed from expectedInsertions and the
        // bit count. Changing expectedInsertions therefore changes how existing stored filters are
        // read.
        int numHashFunctions = BloomFilter.optimalNumOfHashFunctions(expectedInsertions, numBits);
        BloomFilter<Long> bloomFilter = BloomFilter.create(data,Funnels.longFunnel(), numHashFunctions);
        return bloomFilter;
    }
    
    /**
     * 将uid对应的每个位写入redis，每个位失败时最多重试3次
     */
    public boolean addVerifiedUser(long uid){
        String key = getKey(uid);
        BloomFilter<Long> bf = getInstance(uid);
        // Without a stored filter there are no bits to set; the next build takes the user from Redis.
        if(bf == null){
            return false;
        }
        int numHashFunctions = bf.getNumHashFunctions();
        // Indexes use the loaded filter's hash count and bit size, so they line up with the Redis
        // bit array it came from. For example, 4,096 longs give positions below 262,144.
        long[] modifyBitsIndex = bf.getStrategy().modifyBitsIndex(uid, Funnels.longFunnel(), numHashFunctions, bf.getData().length * 64l);
        boolean result = false;
        int reTry = 3;
        for(int i = 0; i<modifyBitsIndex.length; i++){
            // reTry and result are reset for each index, so every bit gets up to three
            // setBitBloomFilter calls, stopping at the first call that returns true.
            reTry = 3;
            result = false;
            while(!result && reTry > 0){
                result = userVerifiedBloomFilterRedis.setBitBloomFilter(key, modifyBitsIndex[i]);
                reTry--;
            }
        }
        
        return true;
    }
    
    public boolean mightContain(long uid){
        // Without a stored filter nothing can be ruled out, so the uid is looked up.
        BloomFilter<Long> bf = getInstance(uid);
        return bf == null || bf.mightContain(uid);
    }
    
    /*
     * 从redis重新构建所有布隆过滤器并写回redis;
     */
    public boolean build(){
        //去读redis重新构建;
        ConcurrentMap<String, BloomFilter<Long>> tempMap = new ConcurrentHashMap<String, BloomFilter<Long>>();
        //先初始化每个bloomfilter
        for(int i = 0 ; i < split; i++){
            // Fresh empty filters sized for expectedInsertions are made, one per bucket name from
            // 0.bf to 7.bf. Filters already held in the cache are not touched.
            tempMap.put(i+cacheSuffix_bloomfilter, BloomFilter.create(Funnels.longFunnel(), expectedInsertions));
        }
        
        //读redis、根据key hash列表 每次轮询10个(最后一位0-9)
        for(int i =0; i < 10; i++){
            //取出所有的bfset key
            Set<String> uidSet = userVerifiedBloomFilterRedis.keys(String.format("*%d", i));
            //遍历往对应的bloomfilter加值
            for(String uid : uidSet){
                // Long.valueOf throws NumberFormatException for a key that is not a decimal
                // number, which ends the build before anything is written.
                long luid = Long.valueOf(uid);
                // getKey must return one of the eight names put in tempMap; any other string makes
                // get return null.
                tempMap.get(this.getKey(luid)).put(luid);
            }
           
        }
        //写redis
        for(Map.Entry<String, BloomFilter<Long>> entry : tempMap.entrySet()){
            // Each filter's long array is stored big-endian through toByteArray, the layout that
            // create reads back with toLongArray.
            userVerifiedBloomFilterRedis.setBloomFilterData(entry.getKey(), toByteArray(entry.getValue().getData()));
        }
        return false;
    }
    
    /**
     * Packs each long into 8 bytes, most significant first. For example, 0x0102030405060708L
     * becomes bytes 01 02 03 04 05 06 07 08, and n longs give 8n bytes.
     */
    public byte[] toByteArray(long[] longArray) {
        byte[] byteArray = new byte[longArray.length*Long.BYTES];
        for(int i = 0; i < longArray.length; i++) {
            byteArray[0+Long.BYTES*i] = (byte) (longArray[i] >> 56);
            byteArray[1+Long.BYTES*i] = (byte) (longArray[i] >> 48);
            byteArray[2+Long.BYTES*i] = (byte) (longArray[i] >> 40);
            byteArray[3+Long.BYTES*i] = (byte) (longArray[i] >> 32);
            byteArray[4+Long.BYTES*i] = (byte) (longArray[i] >> 24);
            byteArray[5+Long.BYTES*i] = (byte) (longArray[i] >> 16);
            byteArray[6+Long.BYTES*i] = (byte) (longArray[i] >>  8);
            byteArray[7+Long.BYTES*i] = (byte) (longArray[i] >>  0);
        }
        return byteArray;
    }
    
    private long[] toLongArray(byte[] byteArray) {
        // Integer division drops a trailing partial long: 20 bytes give 2 longs, and the last 4
        // bytes are ignored.
        long[] longArray = new long[byteArray.length/Long.BYTES];
        for(int i=0; i<longArray.length; i++) {
            // The & 0xff stops sign extension. Without it, a byte 0x80 would widen to a negative
            // long and set every higher bit in the OR.
            longArray[i] = 
                    ((long)(byteArray[0+Long.BYTES*i] & 0xff) << 56) | 
                    ((long)(byteArray[1+Long.BYTES*i] & 0xff) << 48) | 
                    ((long)(byteArray[2+Long.BYTES*i] & 0xff) << 40) | 
                    ((long)(byteArray[3+Long.BYTES*i] & 0xff) << 32) | 
                    ((long)(byteArray[4+Long.BYTES*i] & 0xff) << 24) | 
                    ((long)(byteArray[5+Long.BYTES*i] & 0xff) << 16) | 
                    ((long)(byteArray[6+Long.BYTES*i] & 0xff) <<  8) | 
                    ((long)(byteArray[7+Long.BYTES*i] & 0xff) <<  0);
        }
        return longArray;
    }
    
    private long[] getPre5Minute(){
        long[] pre5Minute = new long[5];
        Calendar c = Calendar.getInstance();
        for(int i = 0; i < 5; i++){
            // The calendar steps back before each read, so the current minute is left out and the
            // hour wraps. For example, 10:02 gives 1, 0, 59, 58, 57.
            c.add(Calendar.MINUTE, -1);
            pre5Minute[i] = c.get(Calendar.MINUTE);//从0 到 59
        }
        return pre5Minute;
    }
    
    private String getKey(long uid){
        // The bucket number comes from ApiUtil.getHash4split with split = 8, and build expects it
        // to be 0 to 7.
        int hash = ApiUtil.getHash4split(uid, split);
        String key = StorageAble.getCacheKey(hash, cacheSuffix_bloomfilter);
        return key;
    }
}
