/*
 * Defines the error catalogue for this module. Each constant pairs an HTTP status with two numeric
 * error codes and an English and a Chinese message, and all of them go through the one constructor
 * to the ExcepFactor base.
 */
package com.weibo.api.weiservice.util;

import com.weibo.api.ExcepFactor;
import com.weibo.api.HttpStatus;

public class WeiserviceExcepFactor extends ExcepFactor {

  private static final long serialVersionUID = 1575581509148884516L;

  public WeiserviceExcepFactor(HttpStatus statusCode, int errorCodeV3, int errorCodeV4,
      String errorMsg, String errorMsgCn) {
    // Every factor built here passes the same leading value 13 to the base constructor, so only
    // the status, codes and messages differ between constants.
    super(13, statusCode, errorCodeV3, errorCodeV4, errorMsg, errorMsgCn);
  }

  /**
   * All constants use FORBIDDEN. The V3 codes run 40302 to 40304 for auth and 40401 to 40405 for
   * api operations, and the V4 codes follow in the same order as 1 to 3 and 11 to 15.
   */
  public static final WeiserviceExcepFactor AUTH_IP_ERROR = new WeiserviceExcepFactor(
      HttpStatus.FORBIDDEN, 40302, 1, "ip is not allowed", "ip不允许访问");

  public static final WeiserviceExcepFactor AUTH_PARAM_ERROR = new WeiserviceExcepFactor(
      HttpStatus.FORBIDDEN, 40303, 2, "param is wrong", "参数错误");

  public static final WeiserviceExcepFactor AUTH_SIGN_ERROR = new WeiserviceExcepFactor(
      HttpStatus.FORBIDDEN, 40304, 3, "sign is wrong", "签名错误");

  public static final WeiserviceExcepFactor API_GET_ERROR = new WeiserviceExcepFactor(
      HttpStatus.FORBIDDEN, 40401, 11, "get info error", "获取数据失败");

  public static final WeiserviceExcepFactor API_GET_NONE = new WeiserviceExcepFactor(
      HttpStatus.FORBIDDEN, 40402, 12, "api name not exist", "接口名不存在");

  public static final WeiserviceExcepFactor API_ADD_ERROR = new WeiserviceExcepFactor(
      HttpStatus.FORBIDDEN, 40403, 13, "add info error, api is already existed", "插入失败,api已存在");

  public static final WeiserviceExcepFactor API_DEL_ERROR = new WeiserviceExcepFactor(
      HttpStatus.FORBIDDEN, 40404, 14, "delete info error, api is not existed", "删除失败,api不存在");

  public static final WeiserviceExcepFactor API_UPDATE_ERROR = new WeiserviceExcepFactor(
      HttpStatus.FORBIDDEN, 40405, 15, "update info error", "更新失败");
}
