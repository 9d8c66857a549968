/*
 * Declares an empty class with only a no-argument constructor.
 */
package com.weibo.api.client;

public class SpecScanner {

  public SpecScanner() {
  }
}
