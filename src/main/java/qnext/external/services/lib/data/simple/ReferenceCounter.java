/*
 * Counts how many times each item is currently registered, keyed by the item's equals and hashCode
 * in a HashMap. register adds an entry at 1 or increments it, and unregister decrements it and
 * drops the entry at zero. The public counting methods lock the instance, and the inner Counter
 * relies on that lock.
 */
package qnext.external.services.lib.data.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;

public class ReferenceCounter {

	/**
	 * Holds an entry only while the item's count is above zero.
	 */
	private Map counters;

	public ReferenceCounter() {

		super();

		this.counters = new HashMap();

	}

	public synchronized int getCount(final Object itemToRegister) {

		int count = 0;

		final Counter counter = (Counter) this.counters.get(itemToRegister);

		if (null != counter)
			count = counter.getValue();

		return count;

	}

	/**
	 * Example: the first call for an item stores a new Counter and returns 1, and the next call
	 * returns 2.
	 */
	public synchronized int register(final Object itemToRegister) throws IllegalArgumentException {

		final Counter counter = (Counter) this.counters.get(itemToRegister);

		int count;

		if (null != counter)
			count = counter.increment();
		else {
			this.counters.put(itemToRegister, new Counter());
			count = 1;
		}

		return count;

	}

	/**
	 * Returns the count left after one release. An unknown item is logged and gives 0. Because the
	 * entry is removed at 0, a later register starts again at 1.
	 */
	public synchronized int unregister(final Object itemToUnregister) throws IllegalArgumentException {

		final Counter counter = (Counter) this.counters.get(itemToUnregister);

		int count = 0;

		if (null != counter) {

			count = counter.decrement();

			// remove entry when we are done with it
			if (0 == count) {

				final Object removed = this.counters.remove(itemToUnregister);

				if (null == removed)
					DebugLog.log("Cannot remove registered item: " + itemToUnregister, DebugLog.ErrorLevel.INFO,
							true);

			}

		} else
			DebugLog.log("Cannot find item for unregistering", DebugLog.ErrorLevel.INFO, true);

		return count;

	}

	public synchronized List getRegisteredItems() {

		// Copies the keys into a new Vector, so later registrations do not change the returned
		// list.
		return new Vector(this.counters.keySet());

	}

	public
	String toString() {

		return DebugLog.mapToString(null, this.counters, 2);

	}

	/**
	 * Starts at 1 because it is created only by the first register of an item.
	 */
	private class Counter {

		private int value;

		public Counter() {
			super();
			this.value = 1;
		}

		public int increment() {
			return ++this.value;
		}

		public int decrement() {
			return --this.value;
		}

		public int getValue() {
			return this.value;
		}

		public String toString() {
			return String.valueOf(this.value);
		}

	}

}
