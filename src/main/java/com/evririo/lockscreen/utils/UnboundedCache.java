/*
 * Tracks items in a concurrent set until remove is called. isUnseen is true only for items not
 * currently held.
 */
package com.evririo.lockscreen.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache with no expiry or eviction policies
 */
public class UnboundedCache<T> implements DuplicateFilter<T> {
	private final Set<T> items = AppUtils.newSetFromMap(new ConcurrentHashMap<T, Boolean>());

	@Override
	public void add(Object o) {
		// Adding an item that is already held changes nothing.
		items.add((T) o);
	}

	@Override
	public boolean isUnseen(Object o) {
		return !items.contains(o);
	}

	@Override
	public void remove(Object o) {
		items.remove(o);
	}
}
