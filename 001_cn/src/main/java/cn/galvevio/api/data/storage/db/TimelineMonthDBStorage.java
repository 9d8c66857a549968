/*
 * Builds a per-user monthly timeline summary from the database and returns it as protobuf bytes.
 * getFromDB asks FeedShardDao for the uid's month rows, covering the span from the start year to
 * now. It copies each row's month, count and minimum status id into a TimelineMonthVector, and
 * both get and getCas encode that vector with toPB. Batch reads throw and writes do nothing.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.data.dao.FeedShardDao;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;
import cn.galvevio.api.data.protobuf.TimelineMonthVector;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class TimelineMonthDBStorage extends StorageAble<byte[]> {

    private FeedShardDao feedShardDao;

    public FeedShardDao getFeedShardDao() {
        return feedShardDao;
    }

    public void setFeedShardDao(FeedShardDao feedShardDao) {
        this.feedShardDao = feedShardDao;
    }

    // 默认数据从08年开始
    private static Calendar startData = Calendar.getInstance();
    static{
        // Runs once at class load; getFromDB reads only the year from this calendar.
        startData.set(2008, 0, 1, 0, 0, 0);
    }

    /**
     * SimpleDateFormat is not thread-safe, and this static instance is shared by every concurrent
     * getFromDB call, so each use is synchronized on it.
     */
    private static SimpleDateFormat stf = new SimpleDateFormat("yyyyMM");

    /**
     * The key is parsed whole as a long uid, not through getSqlKey, so a key carrying a suffix
     * throws NumberFormatException in getFromDB.
     */
    @Override
    public byte[] get(String uid){

        TimelineMonthVector vector = getFromDB(uid);
        if(vector!=null){
            return vector.toPB();
        }else{
            return null;
        }
    }

    private TimelineMonthVector getFromDB(String uid){
        int startYears = startData.get(Calendar.YEAR);
        Calendar now = Calendar.getInstance();
        int nowYears = now.get(Calendar.YEAR);
        int nowMonths = now.get(Calendar.MONTH);
        // Calendar.MONTH counts from zero, so two years after the start year in the third month
        // gives 2*12+2 = 26.
        int monthCount =(nowYears-startYears)*12+nowMonths;
        List<MonthTableWithSelfSI> result = feedShardDao.getTimelineSI(Long.parseLong(uid), monthCount);
        // No rows gives null, so both get and getCas report a miss.
        if(CollectionUtils.isNotEmpty(result)){
            TimelineMonthVector timelineVector = new TimelineMonthVector();
            for(MonthTableWithSelfSI monthSI:result){
                // Null rows from the DAO are skipped.
                if(monthSI != null){
                    TimelineMonthVector.TimelineMonthSI timeline = new TimelineMonthVector.TimelineMonthSI();
                    String statDate;
                    synchronized (stf) {
                        statDate = stf.format(monthSI.getStatDate());
                    }
                    // Formatted as yyyyMM and stored as an int: six digits, year followed by a
                    // two-digit month.
                    timeline.setStatDate(Integer.parseInt(statDate));
                    timeline.setCount(monthSI.getCount());
                    timeline.setMinStatId(monthSI.getMinStatId());
                    timelineVector.insert(timeline);
                }
            }
            timelineVector.setUid(Long.parseLong(uid));
            return timelineVector;
        }else{
            return null;
        }

    }

    @Override
    public Map<String, byte[]> getMulti(String[] keys) {
        // Only single-uid reads are supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean set(String key, byte[] value, Date expdate) {
        return true;// 这里不支持写入
    }

    @Override
    public boolean set(String key, byte[] value) {
        return true;// 这里不支持写入
    }

    @Override
    public boolean delete(String key) {
        return true;// 这里不支持删除
    }

    @Override
    public CasValue<byte[]> getCas(String uid) {
        TimelineMonthVector vector = getFromDB(uid);
        CasValue<byte[]> cas = null;
        if(vector != null){
            // Only the value is filled in on the returned CasValue; no cas id is set here.
            cas = new CasValue<byte[]>();
            cas.setValue(vector.toPB());
        }
        return cas;
    }

    @Override
    public boolean setCas(String key, CasValue<byte[]> value) {
        return true;// 这里不支持写入
    }

    @Override
    public boolean setCas(String key, CasValue<byte[]> value, Date expdate) {
        return true;// 这里不支持写入
    }
}
