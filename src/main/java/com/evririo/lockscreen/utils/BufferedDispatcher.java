package com.evririo.lockscreen.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.evririo.lockscreen.ExecutorManager;

/**
 * Filters duplicate messages, optionally delaying dispatch to accumulate
 * into batches.
 * 
 */
public abstract class BufferedDispatcher<T> {
	/**
	 * Shared by all dispatchers, so flush tasks from every instance run on the same scheduler.
	 */
	private final static ScheduledExecutorService scheduler;
	static {
		ExecutorManager manager = ExecutorManager.INSTANCE;
		scheduler = manager.scheduledExecutor;
	}

	/** The queue that stores tasks prior to execution. Must be thread safe */
	private final BlockingQueue<T> pending;
	/**
	 * New items wait here and move to pending when no flush is running; FlushTask schedules
	 * another flush if any are left.
	 */
	private final BlockingQueue<T> incoming;
	private final AtomicBoolean flushing = new AtomicBoolean(false);

	/**
	 * Filters out duplicate items and is notified when an item was
	 * dispatched
	 * 
	 */
	private final DuplicateFilter<? super T> callback;

	/** Used to schedule an asynchronous execution of this task after a delay */
	private Future<?> pendingFuture = null;

	/** The delay before a scheduled flush runs */
	private final long delaySeconds;

	private boolean immediate;

	/**
	 * capacity bounds each of the two queues separately.
	 */
	public BufferedDispatcher(
			long delaySeconds,
			int capacity, 
			DuplicateFilter<? super T> callback, 
			boolean immediate) {
		
		this.callback = callback;
		this.delaySeconds = delaySeconds;
		this.immediate = immediate;
		
		pending = new ArrayBlockingQueue<T>(capacity);
		incoming = new ArrayBlockingQueue<T>(capacity);
	}

	/**
	 * At most one delayed flush is pending at a time, so offers made within the delay join the
	 * same batch.
	 */
	private void scheduleDelayed() {
		// schedule only if no flush is pending
		if (pendingFuture == null || pendingFuture.isDone()) {
			pendingFuture = scheduler.schedule(new FlushTask(), delaySeconds, TimeUnit.SECONDS);
		}
	}
	
	/**
	 * Dispatches a single item
	 */
	protected abstract void dispatch(Object datum);
	
	/** A notification of a new batch-oriented dispatch */
	protected abstract boolean beginFlush();
	
	/** A notification of the end of a batch-oriented dispatch */
	protected abstract void endFlush();
	
	private class FlushTask implements Runnable {
		public void run() {
			flush();
			// Cleared before the check below so that scheduleDelayed or scheduleNow will schedule
			// a fresh flush for leftover items.
			pendingFuture = null;
			if (!incoming.isEmpty() || !pending.isEmpty()) {
				if (!immediate) {
					scheduleDelayed();
				} else {
					scheduleNow();
				}
			}
		}
	}

	private final void flush() {
		// move incoming items into the pending queue
		incoming.drainTo(pending, pending.remainingCapacity());
		
		// Only one thread flushes at a time; a call that loses the race returns, and the items it
		// moved to pending are left for the running or next flush.
		if (flushing.compareAndSet(false, true)) {
			try {
				beginFlush();
				while (true) {
					final T datum = pending.poll();
					if (datum == null) {
						break;
					}
					dispatch(datum);
					// Dispatched items are released from the filter; whether they can pass again
					// depends on that filter's remove.
					callback.remove(datum);
				}
				endFlush();
			} finally {
				// Reset in finally so an exception from dispatch does not block later flushes.
				flushing.compareAndSet(true, false);
			}
		}
	}
	
	public void offer(Object msg) {
		// Items the filter has already seen are dropped without scheduling a flush.
		final boolean accepted = callback.isUnseen(msg);

		assert AppUtils.logCaller("action=%s accepted=%s", msg, accepted);

		if (accepted) {
			callback.add(msg);
		} else {
			return;
		}

		// If incoming is at capacity the item is not queued and is released from the filter.
		if (!incoming.offer((T) msg)) {
			callback.remove(msg);
			return;
		}
		
		if (!flushing.get()) {
			incoming.drainTo(pending, pending.remainingCapacity());
		}

		if (!immediate) {
			scheduleDelayed();
		} else {
			scheduleNow();
		}
	}
	
	public final void scheduleNow() {
		// a pending flush that can't be cancelled stays as it is
		if (pendingFuture != null && !pendingFuture.isDone() && !pendingFuture.cancel(false)) {
			return;
		}
		
		// schedule immediate flush
		pendingFuture = scheduler.submit(new FlushTask());
	}
}
