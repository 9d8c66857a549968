/*
 * Reads scribe log lines through AbstractReader and counts requests per uid and source for each
 * time value in the line. Each count is stored as a StatOrigin through keyStatService, and every
 * source seen is remembered in the static sourceMap. statSource then turns those sources into
 * per-source day, week, month and total figures for yesterday and writes them out. main shows the
 * required order: init fills the static services from mblogLogStat.xml, executeTask parses the
 * logs, and statSource runs last because it only visits sources collected during parsing.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.data.model.StatOrigin;
import cn.galvevio.api.data.model.StatSource;
import cn.galvevio.api.data.service.KeyStatService;
import cn.galvevio.api.data.service.UserExtInfoService;
import cn.norvanor.common.scribe.reader.AbstractReader;
import cn.norvanor.common.scribe.reader.ScribeLogReaderUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class StatMblogRequestService extends AbstractReader{
	
	private static final long serialVersionUID = 15L;
	
	String baseFilePath = "";
	String name = "mblogstat";
	/**
	 * Set around super.execute(), so a call to executeTask made while a run is in progress returns
	 * without running again.
	 */
	boolean isRun = false;
	/**
	 * Static and never cleared, so sources gathered by any run stay listed for later statSource
	 * calls in the same JVM; the values are placeholders.
	 */
	static  Map<String, String> sourceMap = new HashMap<String, String>();
	
	public static   KeyStatService keyStatService;
	public static   UserExtInfoService userExtInfoService;

	@Override
	public String getBaseFilePath() {
		return baseFilePath;
	}

	public void setBaseFilePath(String baseFilePath) {
		this.baseFilePath = baseFilePath;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void executeTask() {
		System.out.println("---------start executeTask--"+baseFilePath);
	    if (!isRun) {
	        isRun = true;
	        super.execute();
	        isRun = false;
	    }
	}
	
	@Override
	public String getName() {
		return name;
	}
	

	@Override
	public void baseScrbeExecute(ScribeLogReaderUtil reader) throws Exception {
		long start = System.currentTimeMillis();
			String line;
			Map<String, StatOrigin> map = new HashMap<String, StatOrigin>(); 
			System.out.println("reader.getLastReadFile():"+reader.getLastReadFile());
			System.out.println("reader.getLastReadPos():"+reader.getLastReadPos());
			StatOrigin stat=null;
			int i =0;
			String[] para,datas;

			while ((line = reader.readLine()) != null) {
				try{
					// Prints the first line and then every 10000th one after it.
					if(i++ %10000 ==0){
						System.out.println(line);
					}
					para = line.split(" ");
					if(para.length <4){
						continue;
					}
					datas = para[3].split(",");
					if(sourceMap.get(datas[1]) == null){
						sourceMap.put(datas[1], " ");
					}
					stat = map.get(datas[2]+"."+datas[1]);
				
					// When a key shows up with a new time value, its finished record is inserted
					// and a fresh one starts, so each key holds only the record for its latest
					// time value.
					if(stat!=null && !stat.getIntime().equals(para[1])){
						keyStatService.insertStatOrigin(stat);
						stat=null;
					}
					if (stat == null) {
						stat = new StatOrigin();
						stat.setIntime(para[1]);
						stat.setDotimes(0);
						stat.setSource(datas[1]);
						stat.setUid(datas[2]);
						map.put(datas[2]+"."+datas[1], stat);
					} 
					// A new record starts at 0 and is raised here, so its first line yields a
					// count of 1.
					stat.setDotimes(stat.getDotimes() + 1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			
			System.out.println("map.size():"+map.size());
			long dstart = System.currentTimeMillis();
			// Records still in the map are inserted through both insertStatOrigin and
			// insertSourceUser. Records flushed inside the loop went only through
			// insertStatOrigin.
			for (String k : map.keySet()) {
				keyStatService.insertStatOrigin(map.get(k));
				keyStatService.insertSourceUser(map.get(k));
			}
			long dend = System.currentTimeMillis()-dstart;
			System.out.println("--keyStatService.insertStatOrigin--map.size():"+map.size());
			System.out.println("--keyStatService.insertStatOrigin--total time:"+dend);
			long end = System.currentTimeMillis()-start;
			System.out.println("baseScrbeExecute----------total time :"+end);
		
	}
	
	/**
	 * The dates are computed once. The day figures use yesterday as both start and end, the week
	 * range starts 7 days back, and the month range starts one calendar month back, all ending
	 * yesterday. One StatSource per source collects every figure before insertStatSource and
	 * saveAppStat.
	 */
	public void statSource(){
		long dstart = System.currentTimeMillis();
		StatSource tmpstat ;	
		Date yesterday = StatMblogRequestService.getYesterday();
		Date weekday = StatMblogRequestService.getWeekday();
		Date mothday = StatMblogRequestService.getMonthday();
		String yesString = StatMblogRequestService.formatDate(yesterday);
		StatSource stat;
		for(String k:sourceMap.keySet()){
			System.out.println("app_key---"+k);
			stat = new StatSource();
			stat.setSource(k);
			stat.setUpdatetime(yesString);
			tmpstat = keyStatService.getDayStat(k, yesString, yesString);
			stat.setDaytimes(tmpstat.getDaytimes());
			stat.setDayuser(tmpstat.getDayuser());
			keyStatService.insertStatDay(stat,yesString);
			
			tmpstat = keyStatService.getDayStat(k, StatMblogRequestService.formatDate(weekday), yesString);
			stat.setWeektimes(tmpstat.getDaytimes());
			stat.setWeekuser(tmpstat.getDayuser());
			
			tmpstat = keyStatService.getDayStat(k, StatMblogRequestService.formatDate(mothday), yesString);
			stat.setMonthtimes(tmpstat.getDaytimes());
			stat.setMonthuser(tmpstat.getDayuser());
				
			tmpstat = keyStatService.getTotalStat(k);
			stat.setTotaltimes(tmpstat.getDaytimes());
			stat.setTotaluser(tmpstat.getDayuser());
			
			stat.setNeweuser(keyStatService.getNewUser(k, yesString, yesString));
			
			System.out.println("stat---"+stat);
			keyStatService.insertStatSource(stat);
			userExtInfoService.saveAppStat(stat);
		}
		
		long dend = System.currentTimeMillis()-dstart;
		System.out.println("--keyStatService.insertStatSource--sourceMap.size():"+sourceMap.size());
		System.out.println("--keyStatService.insertStatSource--total time:"+dend);
	}

	
	
	/**
	 * Relative to the current time in the default time zone of the JVM.
	 */
	public static Date getYesterday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return cal.getTime();
	}
	
	public static Date getWeekday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		return cal.getTime();
	}
	
	
	public static Date getMonthday() {
		Calendar cal = Calendar.getInstance();
		// Calendar clamps the day to the target month, so on March 31 the result falls on the last
		// day of February.
		cal.add(Calendar.MONTH, -1);
		return cal.getTime();
	}
	
	 public static String formatDate(Date d) {
		 // A new formatter is built on each call, since a shared SimpleDateFormat is not safe
		 // across threads.
		 SimpleDateFormat sdb = new SimpleDateFormat("yyyy-MM-dd"); 
		 return sdb.format(d);
	}
	
	 /**
	  * Any failure is logged and swallowed, leaving keyStatService and userExtInfoService null.
	  */
	 public static void init(){
		 try{
			 ApplicationContext ctx = new ClassPathXmlApplicationContext(
				new String[] {"mblogLogStat.xml"});
			    keyStatService =  (KeyStatService)ctx.getBean("keyStatService");
			    userExtInfoService =  (UserExtInfoService)ctx.getBean("userExtInfoService");
		    System.out.println("init -sucess!");
		 }catch(Exception e){
			 log.error("",e);
		 }
	 }
	 
	 
	 /**
	  * args[0] is the scribe log base path. The temp data path "../tmp" is relative to the working
	  * directory and is created before reading. System.exit ends the JVM after statSource.
	  */
	 public static void main(String[] args) {
	       if(args.length<1){
	          System.out.println("Error: Please input scribe logFile Path!");
	          return;
	       }
	       init();
	       StatMblogRequestService stat = new StatMblogRequestService();
	       stat.setBaseFilePath(args[0]);
	       stat.setTmpDataPath("../tmp");
	       new File(stat.getTmpDataPath()).mkdirs();
	       stat.executeTask();
	       stat.statSource();
	       System.exit(0);
}
	  

}
