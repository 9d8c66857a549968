/*
 * Holds one API's limit. Both constructors reject null arguments and an empty limit array, and the
 * limit lookup clamps the level into the array's index range. Auth-based lookups turn an
 * unpublished auth into level 0 before indexing.
 */
package com.weibo.api.auth.limit.conf;

import com.weibo.api.core.service.MblogAuth;

import java.util.concurrent.TimeUnit;

public class ApiRateLimitConfigBean implements ApiRateLimitConfig {

    private static final long serialVersionUID = 4114418698933582332L;
    private String api;
    private int type;
    private TimeUnit limitTime;
    /**
     * Maximum counts indexed by app level; must hold at least one entry so the clamp always finds
     * a valid index.
     */
    private int[] maxApiLimit;

    public ApiRateLimitConfigBean(String api,TimeUnit limitTime,int[] maxApiLimit){
        if(api==null||limitTime==null||maxApiLimit==null){
            throw new NullPointerException("args");
        }
        if(maxApiLimit.length==0){
            throw new IllegalArgumentException("maxApiLimit can not be empty.");
        }
        this.api = api;
        this.limitTime = limitTime;
        this.maxApiLimit = maxApiLimit;
        // The three-argument form defaults to a per-user limit.
        this.type = ApiRateLimitConfigType.USER;
    }
    public ApiRateLimitConfigBean(String api,TimeUnit limitTime,int[] maxApiLimit,int type){
        if(api==null||limitTime==null||maxApiLimit==null){
            throw new NullPointerException("args");
        }
        if(maxApiLimit.length==0){
            throw new IllegalArgumentException("maxApiLimit can not be empty.");
        }
        this.api = api;
        this.limitTime = limitTime;
        this.maxApiLimit = maxApiLimit;
        this.type = type;
    }
    @Override
    public String getApi() {
        return api;
    }

    @Override
    public TimeUnit getLimitTime() {
        return limitTime;
    }

    @Override
    public int getMaxApiLimit(int appLevel) {
        if(appLevel<0)appLevel=1;
        // Levels past the end use the last entry, e.g. level 9 on a five-entry array reads index
        // 4.
        if(appLevel>=maxApiLimit.length)appLevel=maxApiLimit.length-1;
        return maxApiLimit[appLevel];
    }

    @Override
    public int getMaxApiLimit(MblogAuth mblogAuth) {
    	int level = mblogAuth.getDatatype();
		// Unpublished auths are limited at level 0 whatever their data type.
		if(!mblogAuth.isPublish()){
			level = 0;
		}
		return this.getMaxApiLimit(level);
    }

	@Override
	public int getType() {
		return type;
	}

}
