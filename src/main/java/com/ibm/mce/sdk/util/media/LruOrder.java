/*
 * Tracks keys from least recently used at the head to most recently used at the tail, keeping each
 * key at most once.
 */
package com.ibm.mce.sdk.util.media;

import java.util.LinkedList;
import java.util.List;

/**
 * @exclude
 */
class LruOrder<T>
{
	private List<T> order;

	public LruOrder() {
		this(new LinkedList<T>());
	}

	public LruOrder(List<T> seed) {
		this.order = seed;
	}

	public void add(T entry) {
		if(order.contains(entry)) {
			order.remove(entry);
		}
		order.add(entry);
	}

	public List<T> getOrder() {
		return new LinkedList<T>(order);
	}

	public boolean isEmpty() {
		return order.isEmpty();
	}

	public void remove(T entry) {
		order.remove(entry);
	}

	/**
	 * LinkedList throws IndexOutOfBoundsException here when the order is empty.
	 */
	public T removeLeastRecentlyUsed() {
		return order.remove(0);
	}

	public void used(T entry) {
		if(order.contains(entry)) {
			order.remove(entry);
			order.add(entry);
		}
	}
}
