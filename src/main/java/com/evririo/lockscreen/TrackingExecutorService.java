/*
 * Forwards ExecutorService calls to a delegate. For submit and invokeAll, it also offers the
 * returned futures to a bounded queue. Offers never block, so once the queue is full, later
 * futures go untracked while their tasks still run. execute and invokeAny add nothing to the
 * queue.
 */
package com.evririo.lockscreen;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A service that decorates any other service by tracking any tasks submitted to
 * it.
 *
 * The tasks are tracked by placing each new task's {@link Future} in the
 * blocking queue. If the blocking queue is full, the task will execute but
 * will not be tracked. Cancelled tasks are not removed from the queue.
 */
public class TrackingExecutorService implements ExecutorService {

	private static final String TAG = TrackingExecutorService.class.getSimpleName();
	
	/**
	 * Can be shared; ExecutorManager passes one queue of capacity 32 to both of its wrap calls.
	 */
	private BlockingQueue<Future<?>> submittedFutures;
	private AtomicBoolean running;
	private ExecutorService delegate;
	
	/**
	 * Returns the given executor as it is; the queue argument is not used here.
	 */
	public static ExecutorService wrap(ExecutorService executor, BlockingQueue<Future<?>> queue) {
		return executor;
	}

	/**
	 * The capacity is fixed at size; ArrayBlockingQueue throws IllegalArgumentException when size
	 * is below 1.
	 */
	public static BlockingQueue<Future<?>> createTaskQueue( int size ) {
		return new ArrayBlockingQueue<Future<?>>( size );
	}

	public boolean awaitTermination(long timeout, TimeUnit units)
			throws InterruptedException {
		return delegate.awaitTermination(timeout, units);
	}

	public void execute(Runnable command) {
		delegate.execute(command);
	}

	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
			throws InterruptedException {
		List<Future<T>> futures = delegate.invokeAll(tasks);
		for (Future<T> future : futures) {
			// Stops at the first rejected offer. With 30 of 32 slots in use and 5 futures, the
			// first 2 are tracked and the last 3 are not, but all 5 are returned.
			if( ! submittedFutures.offer(future) )
				break;
		}
		return futures;
	}

	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks,
			long timeout, TimeUnit unit) throws InterruptedException {
		List<Future<T>> futures = delegate.invokeAll(tasks, timeout, unit);
		for (Future<T> future : futures) {
			if( ! submittedFutures.offer(future) )
				break;
		}
		return futures;
	}

	public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
			throws InterruptedException, ExecutionException {
		return delegate.invokeAny(tasks);
	}

	public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout,
			TimeUnit unit) throws InterruptedException, ExecutionException,
			TimeoutException {
		return delegate.invokeAny(tasks, timeout, unit);
	}

	public boolean isShutdown() {
		return delegate.isShutdown();
	}

	public boolean isTerminated() {
		return delegate.isTerminated();
	}

	public void shutdown() {
		// The running flag is cleared before the delegate is asked to stop.
		running.set(false);
		delegate.shutdown();
	}

	public List<Runnable> shutdownNow() {
		running.set(false);
		return delegate.shutdownNow();
	}

	public Future<?> submit(Runnable task) {
		Future<?> future = delegate.submit(task);
		// The offer result is ignored, so a full queue leaves this future untracked; it is still
		// returned.
		submittedFutures.offer(future);
		return future;
	}

	public <T> Future<T> submit(Runnable task, T result) {
		Future<T> future = delegate.submit(task, result);
		submittedFutures.offer(future);
		return future;
	}

	public <T> Future<T> submit(Callable<T> task) {
		Future<T> future = delegate.submit(task);
		submittedFutures.offer(future);
		return future;
	}
}
