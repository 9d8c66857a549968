/*
 * Extends BlockingQueue with three transfer variants, two of which, including the timed one, may
 * throw InterruptedException, plus two queries about waiting consumers.
 */
package com.google.code.hs4j.network.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract interface TransferQueue<E> extends BlockingQueue<E>
{
  public abstract boolean tryTransfer(E e);

  public abstract void transfer(E e)
    throws InterruptedException;

  public abstract boolean tryTransfer(E e, long timeout, TimeUnit unit)
    throws InterruptedException;

  public abstract boolean hasWaitingConsumer();

  public abstract int getWaitingConsumerCount();
}
