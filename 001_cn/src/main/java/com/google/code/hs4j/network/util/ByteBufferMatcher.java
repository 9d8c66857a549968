/*
 * Declares two lookups over an IoBuffer: matchFirst yields one int and matchAll a list of ints.
 */
package com.google.code.hs4j.network.util;

import com.google.code.hs4j.network.buffer.IoBuffer;

import java.util.List;

public abstract interface ByteBufferMatcher
{
  public abstract int matchFirst(IoBuffer buffer);

  public abstract List<Integer> matchAll(IoBuffer buffer);
}
