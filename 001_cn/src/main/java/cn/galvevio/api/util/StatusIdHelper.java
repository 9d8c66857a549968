/*
 * Converts between times and status ids at day granularity. Times after newUuidTime and ids above
 * newUuid are converted by arithmetic (getUuid, UuidHelper). Older ones go through tables loaded
 * from a classpath resource that lists ids with their creation times. init must run, after
 * setIdFile if another resource is wanted, before any lookup; until then older lookups give 1 or
 * null. load parses into temporaries and assigns the three fields only at the end.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.model.StatusDayMinId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载id和时间的映射文件status_day_min_id_list
 * 根据时间获取id
 * 根据id获取时间
 * 
 *
 */
public class StatusIdHelper {
    
    /**
     * getDateById converts ids strictly greater than this by arithmetic instead of the table.
     */
    private final long newUuid=3000000000000000l;
    /**
     * getMinIdByDate switches to getUuid for times strictly after this instant; GregorianCalendar
     * months are zero-based and the JVM default time zone applies.
     */
    private final Date newUuidTime=new GregorianCalendar(2011, 8, 13, 0, 0, 0).getTime();
    
    private final String dayFormat="yyyy-MM-dd";
    /**
     * Keyed by "yyyy-MM-dd" text; must use the same pattern as getMinIdByDate's lookup.
     */
    private Map<String, Long> dayToId=new HashMap<String, Long>();
    /**
     * Kept sorted ascending because getDateById runs Collections.binarySearch on it.
     */
    private List<Long> ids=new ArrayList<Long>();
    private Map<Long,Date> idToDay=new HashMap<Long,Date>();
    private String idFile="status_day_min_id_list";
    
    /**
     * Failures are logged, not thrown. If load throws before its final assignments, the previous
     * tables stay in place.
     */
    public void init(){
        try {
            load();
        } catch (Exception e) {
            ApiLogger.warn("load status_day_min_id_list fail, exception="+e.getMessage());
        }
    }
    
    /**
     * A null time yields 1. A new SimpleDateFormat is made per call because the class is not
     * synchronized.
     */
    public Long getMinIdByDate(Date time){
        
        if(time==null)
            return 1l;
        
        SimpleDateFormat dataFormat = new SimpleDateFormat(dayFormat);
        if(time.getTime()>newUuidTime.getTime()){
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(time);
            // Truncating to local midnight makes every time on the same day map to the same id.
            Date day = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0).getTime();
            
            return getUuid(day);
        }else{
            String date = dataFormat.format(time);
            Long id=dayToId.get(date);
            // A day missing from the table yields 1.
            if(id==null){
                return 1l;
            }
            return id;
        }
    }
    /**
     * 用二分查找插值
     * @param id
     * @return
     */
    public Date getDateById(long id){
        // New ids: UuidHelper's seconds value is scaled to milliseconds and cut to local midnight.
        // Old ids return the stored creation time, time of day included, of the largest loaded id
        // not above id, or of the first entry when id is below all of them.
        if(id>newUuid){
            Date date = new Date(UuidHelper.getTimeFromId(id) * 1000L);
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(date);
            return new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0).getTime();
        }else{
            if(ids.isEmpty())
                return null;
            int index = Collections.binarySearch(ids,id);
            if(index<0){
                // binarySearch returns -(insertion point) - 1. With ids [100, 200, 300], id 250
                // returns -3, giving index 3, then 2, then 1, so 200 is used; id 50 returns -1 and
                // index stays 0.
                index=index*-1-1;
                if(index>0){
                    index=index-1;
                }
            }
            id=ids.get(index);
            return idToDay.get(id);
        }
    }
    
    
    /**
     * When a day appears twice, the later line's id wins in dayToId, while both ids stay in the
     * sorted list.
     */
    private void load(){
        ApiLogger.info("loading status id_create_at");
        Map<String, Long> dayToIdTemp = new HashMap<String, Long>();
        Map<Long, Date> idToDayTemp = new HashMap<Long, Date>();
        List<StatusDayMinId> list=loadStatusDayMinIdList();
        List<Long> idsTemp = new ArrayList<Long>();
        SimpleDateFormat dataFormat = new SimpleDateFormat(dayFormat);
        
        for(StatusDayMinId statusDayMinId:list){
            String date = dataFormat.format(statusDayMinId.getCtime());
            dayToIdTemp.put(date, statusDayMinId.getId());
            idToDayTemp.put(statusDayMinId.getId(), statusDayMinId.getCtime());
            idsTemp.add(statusDayMinId.getId());
        }
        
        Collections.sort(idsTemp);
        
        dayToId=dayToIdTemp;
        idToDay=idToDayTemp;
        ids=idsTemp;
        
    }
    
    /**
     * Reads one record per line as comma-separated key=value pairs with keys id, day ("yyyy-MM-dd
     * HH:mm:ss") and uid; other keys are ignored. A bad line is logged and skipped. If the
     * resource cannot be read, the outer catch logs it and whatever was collected, possibly
     * nothing, is returned.
     */
    private List<StatusDayMinId> loadStatusDayMinIdList(){
        BufferedReader reader=null;
        List<StatusDayMinId> list=new ArrayList<StatusDayMinId>();
        try {
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            reader = new BufferedReader(new InputStreamReader(StatusIdHelper.class.getClassLoader().getResourceAsStream(idFile)));
            String line=null;
            while((line=reader.readLine()) != null){
                try{
                    long id=-1;
                    Date day=null;
                    long uid=-1;
                    String[] arr = line.split(",");
                    for(String str:arr){
                        // A pair with no "=" makes pair[1] throw for a known key, which skips the
                        // whole line.
                        String[] pair = str.split("=");
                        if("id".equals(pair[0])){
                            id=Long.parseLong(pair[1]);
                        }else if("day".equals(pair[0])){
                            day=sdf.parse(pair[1]);
                        }else if("uid".equals(pair[0])){
                            uid = Long.parseLong(pair[1]);
                        }
                    }
                    // -1 serves as the "not seen" marker, so a line whose id or uid is literally
                    // -1 is rejected as well.
                    if(id==-1 || day==null || uid==-1){
                        throw new RuntimeException("miss param");
                    }
                    StatusDayMinId statusDayMinId=new StatusDayMinId();
                    statusDayMinId.setCtime(day);
                    statusDayMinId.setId(id);
                    statusDayMinId.setUid(uid);
                    list.add(statusDayMinId);
                }catch(Exception e){
                    ApiLogger.error("StatusIdHelper load status_day_min_id_list data format error, path="+idFile+",line="+line, e);
                }
            }
            ApiLogger.info("load status_day_min_id_list success, count="+list.size());
        }catch(Exception e){
            ApiLogger.error("StatusIdHelper load status_day_min_id_list error, path="+idFile, e);
        }finally{
            if(reader!=null){
                try {
                    reader.close();
                } catch (IOException e) {
                    ApiLogger.error("StatusIdHelper close status_day_min_id_list error, path="+idFile, e);
                }
            }
        }
        return list;
    }
    
    /**
     * Takes epoch seconds, subtracts 515483463, shifts left 22 bits and adds 0x40000. A date at
     * 515483464 epoch seconds gives 1 << 22 = 4194304 plus 262144, which is 4456448.
     */
    private static long getUuid(Date date){
        long uuid = date.getTime()/1000;
        uuid=uuid-515483463;
        uuid=uuid<<22;
        uuid=uuid+0x40000;
        long sidValue = 0;
        uuid=uuid+sidValue%0x40000;
        return uuid;
    }
    
    /**
     * Takes effect only for a later init call.
     */
    public void setIdFile(String idFile) {
        this.idFile = idFile;
    }
    
    /**
     * Prints lookups on both sides of the boundaries, including an id just above newUuid, so
     * results can be checked against the loaded resource.
     */
    public static void main(String[] args) throws IOException, InterruptedException, ParseException {
        StatusIdHelper statusIdHelper=new StatusIdHelper();
        statusIdHelper.init();
        System.out.println(statusIdHelper.getDateById(79996));
        System.out.println(statusIdHelper.getDateById(79997));
        System.out.println(statusIdHelper.getDateById(79998));
        System.out.println(statusIdHelper.getDateById(932829l));
        System.out.println(statusIdHelper.getDateById(1481215l));
        System.out.println(statusIdHelper.getDateById(932829l));
        System.out.println(statusIdHelper.getDateById(3000000000000001l));
        
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println(statusIdHelper.getMinIdByDate(sdf.parse("2011-09-14 00:00:00")));
        System.out.println(statusIdHelper.getMinIdByDate(sdf.parse("2009-08-12 12:30:00")));
        System.out.println("maxId  :"+statusIdHelper.getMinIdByDate(new Date()));
        System.out.println("sinceId:"+statusIdHelper.getMinIdByDate(new Date(System.currentTimeMillis()-1000*60*60*4)));
        System.out.println(getUuid(new Date(1)));
    }
}
