/*
 * Each constructor passes its arguments unchanged to the matching WeiboApiException constructor.
 * That lets callers raise a WeiserviceExcepFactor, or any ExcepFactor, with an optional message,
 * argument array or wrapped cause.
 */
package com.weibo.api.weiservice.util;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;

public class WeiserviceException extends WeiboApiException {

  private String msg;

  private static final long serialVersionUID = 7420542113978073952L;

  public WeiserviceException(ExcepFactor factor, String msg) {
    super(factor, msg);
  }

  public WeiserviceException(ExcepFactor factor, Object[] args) {
    super(factor, args);
  }

  public WeiserviceException(ExcepFactor factor) {
    super(factor);
  }

  public WeiserviceException(Exception e) {
    super(e);
  }

  public WeiserviceException() {
    super();
  }
}
