/*
 * Bounded key-value cache that evicts the entry whose last put is oldest. A ConcurrentHashMap
 * finds nodes by key while a linked list keeps them in put order; put and clear are synchronized
 * so both structures change together, while get and size read the map without locking. get does
 * not reorder entries, so only put refreshes an entry's position.
 */
package cn.galvevio.dm.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LruCache<T1, T2> {
	private int capacity;

	public LruCache(int capacity) {
		this.capacity = capacity;
	}


	/**
	 * Reads only the map, so it can run alongside a put; an absent key returns null.
	 */
	public T2 get(Object key) {
		ListNode node = map.get(key);
		
		try {
			if (node == null)
				return null;
			else
				return node.value;
		} catch (Exception e) {
			return null;
		}
	}

	public int capacity() {
		return capacity;
	}

	public int size() {
		return map.size();
	}
	
	public synchronized void clear() {
		map.clear();
		mylist.clear();
	}
	
	class ListNode {
		ListNode pre;
		ListNode next;
		T1 key;
		T2 value;

		public ListNode(T1 key, T2 value) {
			this.key = key;
			this.value = value;
		}

		public ListNode() {
		}
	}

	// Doubly linked list with sentinel head and tail; most recently put entries are at the front.
	class MyList {
		ListNode rendNode = new ListNode();
		ListNode endNode = new ListNode();

		public MyList() {
			clear();
		}

		public void clear() {
			rendNode.next = endNode;
			endNode.pre = rendNode;
		}

		public void addFirst(ListNode node) {
			ListNode secondNode = rendNode.next;
			rendNode.next = node;
			node.pre = rendNode;

			node.next = secondNode;
			secondNode.pre = node;
		}

		public void moveToFirst(ListNode node) {
			remove(node);
			addFirst(node);
		}

		public void remove(ListNode node) {
			node.pre.next = node.next;
			node.next.pre = node.pre;
		}

		public T1 pollLast() {
			ListNode lastNode = endNode.pre;
			ListNode preLastNode = lastNode.pre;
			preLastNode.next = endNode;
			endNode.pre = preLastNode;
			return lastNode.key;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			ListNode node;
			sb.append("[ ");
			for (node = rendNode.next; node != endNode; node = node.next) {
				sb.append("(");
				sb.append(node.key).append(", ").append(node.value);
				sb.append(") ");
			}
			sb.append("]");
			return sb.toString();
		}
	}

	private Map<T1, ListNode> map = new ConcurrentHashMap<T1, ListNode>();
	private MyList mylist = new MyList();

	public synchronized void put(T1 key, T2 value) {
		ListNode newNode = new ListNode(key, value);
		ListNode v = map.put(key, newNode);

		if (v == null) {
			// A new key pushes the size to capacity + 1; the tail entry, the oldest put, is
			// unlinked and removed from the map before the new node goes to the front.
			if (map.size() == capacity + 1) {
				T1 rmObj = mylist.pollLast();
				map.remove(rmObj);
			}
			mylist.addFirst(newNode);
		} else {
			// Take over the replaced node's position, then move to the front.
			newNode.pre = v.pre;
			newNode.next = v.next;
			mylist.moveToFirst(newNode);
		}
	}

	/**
	 * With capacity 3, putting 101, 102, 103 and 104 evicts 101, and putting 103 again moves it
	 * ahead of 104 and 102.
	 */
	public static void main(String[] args) {
		LruCache<Long, String> lc = new LruCache<Long, String>(3);
		lc.put(101L, "qwer");
		System.out.println(lc.mylist);
		lc.put(102L, "asdf");
		System.out.println(lc.mylist);
		lc.put(103L, "zxcv");
		System.out.println(lc.mylist);
		lc.put(104L, "yuio");
		System.out.println(lc.mylist);
		lc.put(103L, "zxcv");
		System.out.println(lc.mylist);
	}
}
