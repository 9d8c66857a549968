/*
 * Creates and pages key statistics, records sources, origins and per-day totals, and counts new
 * users for a given ip, key and day.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.KeyStat;
import cn.galvevio.api.data.model.StatOrigin;
import cn.galvevio.api.data.model.StatSource;

import java.util.List;
import java.util.Map;

public interface KeyStatDao {

	public int createKeyStat(KeyStat keyStat);
	
	/**
	 * paramMap holds filter values, state narrows the rows, and start with pagenum selects the
	 * page.
	 */
	public List<KeyStat> queryStat(
			Map<String, String> paramMap, int state,
			int start, int pagenum);
	
	public int insertStatSource(StatSource statSource);
	
	public int insertStatOrigin(StatOrigin statOrigin);
	
	public StatSource getDayStat(String date, String accessKey, String type);
	
	public StatSource getTotalStat(String accessKey);
	
	public int insertStatDay(StatSource statSource, String date); 
	
	public int insertSourceUser(StatOrigin statOrigin);

	public int getNewUser(String ip, String ak, String day);
}
