/*
 * Default limits keyed by app level 0 to 4: per-IP and per-user hourly caps, a per-user daily cap,
 * and per-API caps built from parallel tables of API paths and level-indexed rows. Each auth-based
 * method maps an unpublished auth to level 0, otherwise uses its data type, and then clamps the
 * level into 0..4 before reading the table. The window returned for the general caps is the one
 * passed to the constructor, hours by default; per-API entries carry their own windows.
 */
package com.weibo.api.auth.limit.conf;

import com.weibo.api.auth.limit.RateLimitConfig;
import com.weibo.api.core.service.MblogAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DefaultRateLimitConfig implements RateLimitConfig{

    /**
     * Each of these three arrays has five entries, one per app level 0..4.
     */
    private static final int [] IP_LIMITS;
    private static final int [] HOURS_USER_LIMITS;
    private static final int [] DAY_USER_LIMITS;
	
	private static final String USER_HOURS_LIMIT_APIS[];
    private static final String USER_DAY_LIMIT_APIS[];
    private static final String IP_HOURS_LIMIT_APIS[];
    private static final String  IP_DAY_LIMIT_APIS[] ;
    private static final String TOTAL_LIMIT_APIS[] ;
    
    private static final int[][] USER_HOURS_MAX_API_LIMITS;
    private static final int[][] USER_DAY_MAX_API_LIMITS;
    private static final int[][] IP_HOURS_MAX_API_LIMITS;
    private static final int[][] IP_DAY_MAX_API_LIMITS;
    private static final int[][] TOTAL_MAX_API_LIMITS;
    
    static{
    	// Level 2, for example, allows 200 * 150 = 30000 requests per IP.
    	IP_LIMITS = new int[]{1000,
    		100 * 150,200 * 150,200 * 200,200 * 200};
    	HOURS_USER_LIMITS = new int[]{150,
    		150,300,2000, Integer.MAX_VALUE};
    	DAY_USER_LIMITS = new int[]{300,
    		300,600,4000, Integer.MAX_VALUE};
    	
    	// Each path array pairs by index with the row at the same position in its matching limits
    	// table, so both must keep the same length and order.
    	USER_HOURS_LIMIT_APIS = new String[]{
    			"/statuses/update",
    			"/comments/create",
    			"/direct_messages/new"};
    	USER_DAY_LIMIT_APIS = new String[]{
    			"/friendships/create",
    			"/statuses/update",
    			"/comments/create",
    			"/users/query"};
    	IP_HOURS_LIMIT_APIS = new String[]{
    			"/users/query"};
    	IP_DAY_LIMIT_APIS = new String[]{
    			"/users/query"	};
    	TOTAL_LIMIT_APIS = new String[]{
    			"/users/query"};
    	
    	// Each row has five counts, again indexed by app level.
    	USER_HOURS_MAX_API_LIMITS = new int[][]{
    	        {15,30, 30,  80, 80},
    	        {15,30, 30,  80, 80},
    	        {15,60,120, 180,240}};
    	// Row 1 is for "/statuses/update"; from level 1 up it is effectively unlimited.
    	USER_DAY_MAX_API_LIMITS = new int[][]{
    			{15, 30, 30, 80, 80},
                {50, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE},
                {50, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE},
                {15, 15, 15, 15, 15}
    	};
    	IP_HOURS_MAX_API_LIMITS = new int[][]{
    			{500, 500, 500, 500, 500}};
    	IP_DAY_MAX_API_LIMITS = new int[][]{
    			{1000, 1000, 1000, 1000, 1000}};
    	TOTAL_MAX_API_LIMITS = new int[][]{
    			{50, 50, 50, 50, 50}};
    }
    private TimeUnit limitTime;
    private static TimeUnit DEFAULT_TIME_UNIT = TimeUnit.HOURS;
    public DefaultRateLimitConfig(){
        this(DEFAULT_TIME_UNIT);
    }
    public DefaultRateLimitConfig(TimeUnit limitTime){
        this.limitTime = limitTime;
    }
    /**
     * Clamps into the tables' index range: -3 becomes 0 and 7 becomes 4.
     */
    private int checkAppLevel (int appLevel)
    {
        if (appLevel < 0)
        {
            appLevel = 0;
        }
        if (appLevel > 4)
        {
            appLevel = 4;
        }
        return appLevel;
    }
    @Override
    public int getMaxLimitPerIP(int appLevel){
        appLevel = checkAppLevel(appLevel);
        return IP_LIMITS[appLevel];
    }

    @Override
    public int getMaxLimitPerIP(MblogAuth mblogAuth) {
        int appLevel = mblogAuth.getDatatype();
        if(!mblogAuth.isPublish()){
            appLevel = 0;
        }
        return getMaxLimitPerIP(appLevel);
    }

    @Override
    public int getMaxLimitPerAppUser(int appLevel){
        appLevel = checkAppLevel(appLevel);
        return HOURS_USER_LIMITS[appLevel ];
    }

    @Override
    public int getMaxLimitPerAppUser(MblogAuth mblogAuth) {
        int appLevel = mblogAuth.getDatatype();
        if(!mblogAuth.isPublish()){
            appLevel = 0;
        }
        return getMaxLimitPerAppUser(appLevel);
    }
    @Override
    public int getMaxLimitPerAppUserByDay(int appLevel){
        appLevel = checkAppLevel(appLevel);
        return DAY_USER_LIMITS[appLevel];
    }

    @Override
    public int getMaxLimitPerAppUserByDay(MblogAuth mblogAuth) {
        int appLevel = mblogAuth.getDatatype();
        if(!mblogAuth.isPublish()){
            appLevel = 0;
        }
        return getMaxLimitPerAppUserByDay(appLevel);
    }
    
    @Override
    public TimeUnit getLimitTime() {
        return limitTime;
    }

	@Override
	public List<ApiRateLimitConfig> getApiRateLimitConfigs() {
		// Builds a new list on each call, in order: user-hourly, user-daily, IP-hourly, IP-daily,
		// then total limits; rows are handed to the beans as-is rather than copied.
		List<ApiRateLimitConfig> conLst = new ArrayList<ApiRateLimitConfig>();
        
        for(int i=0;i<USER_HOURS_LIMIT_APIS.length;i++){
        	String api = USER_HOURS_LIMIT_APIS[i];
        	int[] maxLimits = USER_HOURS_MAX_API_LIMITS[i];
        	conLst.add(new ApiRateLimitConfigBean( api, TimeUnit.HOURS, maxLimits));
        }
        for(int i=0;i<USER_DAY_LIMIT_APIS.length;i++){
        	String api = USER_DAY_LIMIT_APIS[i];
        	int[] maxLimits = USER_DAY_MAX_API_LIMITS[i];
        	conLst.add(new ApiRateLimitConfigBean( api, TimeUnit.DAYS,maxLimits));
        }
        
        for(int i=0;i<IP_HOURS_LIMIT_APIS.length;i++){
        	String api = IP_HOURS_LIMIT_APIS[i];
        	int[] maxLimits = IP_HOURS_MAX_API_LIMITS[i];
        	conLst.add(new ApiRateLimitConfigBean( api, TimeUnit.HOURS, maxLimits,ApiRateLimitConfigType.IP));
        }
        for(int i=0;i<IP_DAY_LIMIT_APIS.length;i++){
        	String api = IP_DAY_LIMIT_APIS[i];
        	int[] maxLimits = IP_DAY_MAX_API_LIMITS[i];
        	conLst.add(new ApiRateLimitConfigBean( api, TimeUnit.DAYS,maxLimits,ApiRateLimitConfigType.IP));
        }
        
        for(int i=0;i<TOTAL_LIMIT_APIS.length;i++){
        	String api = TOTAL_LIMIT_APIS[i];
        	int[] maxLimits = TOTAL_MAX_API_LIMITS[i];
        	// The overall limit for "/users/query" is counted per minute: 50 at every level.
        	conLst.add(new ApiRateLimitConfigBean( api, TimeUnit.MINUTES,maxLimits,ApiRateLimitConfigType.TOTAL));
        }
        
        return conLst;
	}

}
