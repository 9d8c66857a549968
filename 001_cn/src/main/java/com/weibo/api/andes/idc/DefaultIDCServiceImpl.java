/*
 * Derives an IDC label from the first line of a node name file. A tag from one group maps to YF
 * and another to TC. Any read failure or unrecognised name yields an empty string. getIdc then
 * upper-cases a non-blank result, or logs an error and falls back to YF.
 */
package com.weibo.api.andes.idc;

import cn.galvevio.api.commons.util.ApiLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 
 * DefaultIDC获取实现
 * 从node_pool配置信息中获取idc信息，获取失败时使用默认idc
 *
 */
public class DefaultIDCServiceImpl implements IDCService{

	private final String NODE_POOL_PATH = "/data1/node_pool/name.conf";
	private final String YF_IDC_TAG = "-yf";
	private final String TC_IDC_TAG = "-tc";
	private final String ALIYUN_IDC_TAG = "-aliyun";
	

	@Override
	public String getIDC() {
		return getIdc();
	}
	
	/**
	 * 读取节点名中的IDC标签，失败时返回空串
	 * @return
	 */
	private String idcNodePool(){
		String idc = "";
		String filePath = NODE_POOL_PATH;
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(filePath));
			String nameConf = reader.readLine();
			// Checked before the TC tag, so a name containing both maps to YF. An empty file gives
			// a null line, and the resulting exception lands in the generic catch, leaving the
			// result empty.
			if(nameConf.contains(YF_IDC_TAG)|| nameConf.contains(ALIYUN_IDC_TAG)){
				idc = "YF";
			}else if(nameConf.contains(TC_IDC_TAG)){
				idc = "TC";
			}else{
				ApiLogger.warn("get idc from node_pool failed! check the node_pool file. use default idc");
			}     
		}catch(FileNotFoundException noExistException){
			ApiLogger.warn("get idc from node_pool file has failed, the node_pool file not exist: ", noExistException);
		}catch (Exception e) {
			ApiLogger.warn("get idc from node_pool file has failed: ",e);
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return idc;
	}

	

	
	/**
	 * 首先从NODE_POOL_PATH，读取节点名中的IDC标签，失败时使用默认idc
	 * @return
	 */
	private String getIdc(){
		String idcDefault = "YF";

		String idcNodePool = idcNodePool();
		if(idcNodePool!=null && idcNodePool.trim().length()>0){
			return idcNodePool.toUpperCase();
		}
		
		ApiLogger.error("andes get idc info failed!");
		return idcDefault;
	}

}
