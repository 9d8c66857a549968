/*
 * Unbounded FIFO queue backed by a LinkedList, with offer, peek and poll synchronized on the queue
 * instance.
 */
package com.google.code.hs4j.network.util;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.LinkedList;

public class SimpleQueue<T> extends AbstractQueue<T> {

	protected final LinkedList<T> list = new LinkedList<T>();

	public SimpleQueue(int initializeCapacity) {

		super();
	}


	public SimpleQueue() {

		this(100);
	}


	public synchronized boolean offer(T e) {

		return this.list.add(e);
	}


	public synchronized T peek() {

		return this.list.peek();
	}


	/**
	 * Returns null when the queue is empty, as LinkedList.poll does, rather than throwing.
	 */
	public synchronized T poll() {

		return this.list.poll();
	}


	public Iterator<T> iterator() {

		return this.list.iterator();
	}


	public int size() {

		return this.list.size();
	}
}
