/*
 * Jersey request filter that authenticates each request and publishes the result in
 * RequestThreadLocal. check first copies multipart POST and DELETE body parameters into request
 * attributes, then asks AuthService for an AuthResponse. When node support is on and a positive
 * node_id is sent, it checks on a shared pool, within 200 ms, that the logged-in user manages or
 * owns that node, then swaps the uid for the node id. Extension checkers run next, and the
 * response, MblogAuth and AuthUser are stored last.
 */
package com.weibo.api.filter;

import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.user.service.UserCheckService;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.ExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.AuthType;
import com.weibo.api.auth.request.HttpServletAuthRequest;
import com.weibo.api.auth.service.AuthService;
import com.weibo.api.core.ApplicationContextHolder;
import com.weibo.api.core.model.AuthUser;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.servlet.RequestThreadLocal;
import com.weibo.api.util.RequestUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 鉴权处理器
 */
public class AuthResourceFilter implements ResourceFilter, ContainerRequestFilter {

    public static final String MULTIPART = "multipart/";
    
    /**
     * 是否跳过source的检测
     */
    private boolean skipAuthSource;
    
    /**
     * 鉴权方式
     */
    private AuthType authType;

    /**
     * 扩展验证者集合
     */
    private List<ExtAuthChecker> extAuthCheckers;

    /**
     * 认证服务
     */
    private AuthService authService;
    /**
     * 是否开启运营号认证
     */
    private boolean enableNode;
    /**
     * 运营号
     */
	private UserCheckService userCheckService;
	
	/**
     * 运营号验证线程池
     */
    public static ThreadPoolExecutor pool = new TraceableThreadExecutor(20, 50,
            60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
            5000), new ThreadPoolExecutor.DiscardOldestPolicy());

    static{
        StatLog.registerExecutor("authResourceFilterPool", pool);
    }
    /**
     * Looks up AuthService eagerly. UserCheckService is fetched only when enableNode is true;
     * otherwise it stays null, which also keeps the node branch in check from running.
     */
    public AuthResourceFilter(boolean skipAuthSource, AuthType authType, List<ExtAuthChecker> extAuthCheckers,boolean enableNode) {
        this.skipAuthSource = skipAuthSource;
        this.authType = authType;
        this.extAuthCheckers = extAuthCheckers;
        this.authService = ApplicationContextHolder.getBean(AuthService.class);
        this.enableNode=enableNode;
        if(enableNode){
        	this.userCheckService=ApplicationContextHolder.getBean(UserCheckService.class);
        }
    }

    @Override
    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        // No response phase: returning null means this filter only handles requests.
        return null;
    }

    @Override
    public ContainerRequest filter(ContainerRequest request) {
        // 判断是是否跳过source的检测
        if(skipAuthSource){
            // Skipping returns before check, so this filter stores no auth response, MblogAuth or
            // AuthUser for the request.
            return request;
        }
        RequestThreadLocal.markStasticsMonitor();
        // 执行鉴权
        check(authType);
        RequestThreadLocal.markStasticsMonitor();
        return request;
    }

    /**
     * 统一进行身份验证
     * @param authType 验证类型
     */
    @SuppressWarnings("unchecked")
    public void check(AuthType authType){
        HttpServletRequest httpRequest = RequestThreadLocal.getRequest();

        String reqMethod = httpRequest.getMethod();
        // Servlet containers fill getParameter only from URL-encoded form bodies, so multipart
        // POSTs are parsed here and source and node_id are copied into attributes, where getNodeId
        // reads node_id.
        if("POST".equals(reqMethod)){
	        String contentType = httpRequest.getContentType();
	        // 处理contentType不为空的情况
	        if(contentType != null){
	                // 处理multipart请求的特殊逻辑
	                if(contentType.toLowerCase().startsWith(MULTIPART)){
	                    Map<String, Object> multpart = RequestUtils.parseMultpartRequestFileItem(httpRequest);
	                    httpRequest.setAttribute("multPart", multpart);
	                    httpRequest.setAttribute(MULTIPART, multpart);
	                    // A value that is not a String fails the cast; the failure is logged at
	                    // debug and the request goes on with whatever attributes were set before
	                    // it.
	                    try{
		                    // 从multpart中获取source和node_id
		                    String source = (String)multpart.get("source");
		                    httpRequest.setAttribute("source", source);
                            String nodeId = (String)multpart.get("node_id");
                            httpRequest.setAttribute("node_id", nodeId);
                        }catch (Exception e){
		                    ApiLogger.debug(e.getMessage());
		                }
	                }
	        }
        }
        // 处理DELETE请求体中的参数
        if("DELETE".equals(reqMethod)){
        	// A DELETE body is parsed here as well; a null or empty result sets no attributes.
        	Map<String, String> param = RequestUtils.parseBodyRequest(httpRequest);
        	if(param!=null&&!param.isEmpty()){
        		httpRequest.setAttribute("postParameter", param);
	           	// 获取httpRequest对象中的source
                String source = param.get("source");
                httpRequest.setAttribute("source", source);
             // 获取httpRequest对象中的nodeId
                String nodeId = param.get("node_id");
                httpRequest.setAttribute("node_id", nodeId);
        	}
                  
        }
        // 构造验证请求
        AuthRequest request = new HttpServletAuthRequest(httpRequest);
        // 请求授权
        AuthResponse response = authService.auth(request, authType);
        //处理运营号
        long loginUid = response.getUid();
        // Read after the body parsing above, so a node_id from a multipart or DELETE body takes
        // priority over query and header values.
        long nodeId = getNodeId(httpRequest);
        // All four conditions must hold; a missing or unparsable node_id yields -1 and skips the
        // node branch entirely.
        if(loginUid>0&&nodeId>0&&enableNode&&userCheckService!=null){
            // Runs on the shared static pool (20 core threads, 50 max, 5000-entry queue,
            // DiscardOldestPolicy). A check dropped by that policy never completes, so its waiter
            // times out below.
            Future<Boolean> future =pool.submit(new Callable<Boolean>(){
				@Override
				public Boolean call() throws Exception {
					// Short-circuits: the owner lookup runs only when the user is not a manager of
					// the node.
					return userCheckService.isManagerOfPages(loginUid, nodeId)||userCheckService.isOwnerofPages(loginUid, nodeId);
				}
            });
            boolean isNodeUser=false;
            try {
				// Waits at most 200 ms; a timeout, interruption or exception inside the check
				// leaves isNodeUser false, so any failure denies access rather than letting the
				// request through.
				isNodeUser=future.get(200,TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				 ApiLogger.warn("UserCheckService isManageOfPages isOwnerofPages Timeout, loginUid="+loginUid+", nodeId="+nodeId, e);
			} catch (ExecutionException e) {
				 ApiLogger.warn("UserCheckService isManageOfPages isOwnerofPages Timeout, loginUid="+loginUid+", nodeId="+nodeId, e);
			}catch (TimeoutException e) {
				 ApiLogger.warn("UserCheckService isManageOfPages isOwnerofPages Timeout, loginUid="+loginUid+", nodeId="+nodeId, e);
			}
            if(!isNodeUser){
            	throw new AuthException(ExcepFactor.E_NODE_PERMISSION);
            }
            //构造新的AuthResponse，uid替换成nodeId
            AuthResponse newAuthResp=new AuthResponse(response.getMblogAuth(), nodeId, response.getIp(), response.getAuthedBy());
            response=newAuthResp;
            ApiLogger.info("NodeFilter Replace LoginUid="+loginUid+" to NodeId="+nodeId);
        }
        /*
        处理扩展验证
         */
        for (ExtAuthChecker checker : extAuthCheckers) {
           checker.check(request, response, authType);
        }

        // 构造AuthUser对象
        MblogAuth mblogAuth = response.getMblogAuth();
        AuthUser authUser = null;
        if(response.getUid() > 0){
            authUser = new AuthUser(response.getUid(), mblogAuth, response.getIp());
            authUser.setType(response.getUserType());
        }

        // 保存到线程变量中
        RequestThreadLocal.setAuthResponse(response);
        RequestThreadLocal.setMblogAuth(mblogAuth);
        RequestThreadLocal.setAuthUser(authUser);

    }
    
    /**
     * 获取nodeID
     */
	public long getNodeId(HttpServletRequest request) {
		// Resolves node_id from the attribute, then the query or form parameter, then the header.
		// The first test uses isEmpty and the second isBlank, so a parameter of spaces falls
		// through to the header; NumberUtils.toLong turns null or text like "abc" into -1.
		String nodeId = (String) request.getAttribute("node_id");
		if (StringUtils.isEmpty(nodeId)) {
			nodeId = request.getParameter("node_id");
		}
		if (StringUtils.isBlank(nodeId)) {
			nodeId = request.getHeader("node_id");
		}
		return NumberUtils.toLong(nodeId, -1L);
	}
}
