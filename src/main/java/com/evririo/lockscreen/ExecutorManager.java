package com.evririo.lockscreen;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ExecutorManager {
    /**
     * Holds the shared executors. The queue executor runs up to 4 threads;
     * further work waits in a LIFO (last in first out) queue, so the newest
     * runnable runs first.
     */
    INSTANCE;

    /**
     * number of threads of the queue executor.
     */
    private static final int MAX_THREADS = 4;
    /**
     * capacity of the queue that tracks submitted futures.
     */
    private static final int QUEUE_SIZE = 32;

    public final ExecutorService queueExecutor;
    public final ScheduledExecutorService scheduledExecutor;
    public final ExecutorService serialExecutor;
    public final Handler mainHandler;

    private ExecutorManager() {
        // One queue is shared by both executors, so together they track at most 32 futures.
        BlockingQueue<Future<?>> queue = TrackingExecutorService.createTaskQueue( QUEUE_SIZE );
        // Daemon threads never keep the process alive, and minimum priority leaves the UI thread
        // ahead.
        ThreadPoolConfig daemon = new ThreadPoolConfig().setDaemon( true ).setThreadPriority( Thread.MIN_PRIORITY );

		ThreadFactory tpcQueue = daemon.setThreadNamePattern( "Queue-Executor-Th-%1$d" ).newThreadFactory();
		queueExecutor = TrackingExecutorService.wrap( createThreadPool( MAX_THREADS, tpcQueue ), queue );

		ThreadFactory tpcSerial = daemon.setThreadNamePattern( "Serial-Executor-Th-%1$d" ).newThreadFactory();
		// Runs one task at a time, but with the LIFO queue waiting tasks run newest first, not in
		// submission order.
		serialExecutor = TrackingExecutorService.wrap( createThreadPool( 1, tpcSerial ), queue );

		ThreadFactory tpcScheduled = new ThreadPoolConfig().setThreadNamePattern( "Scheduled-Executor-Th-%1$d" ).
				setDaemon(true).setThreadPriority(Thread.MIN_PRIORITY).newThreadFactory();
		// Two core threads for delayed and periodic work. This pool is not tracked.
		scheduledExecutor = new ScheduledThreadPoolExecutor( 2, tpcScheduled );
        // Always posts to the main thread, whichever thread first touches INSTANCE.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * provide a ThreadPoolExecutor with given maximum threads that using LIFO
     * work queue (stack like behavior). Below API level 9 a plain fixed
     * thread pool is returned.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static ExecutorService createThreadPool(int size, ThreadFactory factory) {
        // Below API 9 the queue is the fixed pool's own FIFO queue.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            return Executors.newFixedThreadPool(size, factory);

        // Core equals max, so there are never more than size threads. The deque is unbounded, so
        // queued work is never rejected for lack of room.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 0,
                TimeUnit.MILLISECONDS, new LifoTaskQueue(),
                factory);
        return executor;
    }

    /**
     * Executes the given task on the queue executor, or with
     * {@link AsyncTask#execute} below API level 11.
     */
	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	public <Params, Progress, Result, T extends AsyncTask<Params, Progress, Result>> AsyncTask<Params, Progress, Result> executeTask( T task, Params ... params ) {
		// doInBackground then receives null instead of an empty array.
		if( params == null || params.length == 0 ) {
			params = null;
		}

		// Below API 11, execute uses AsyncTask's own executor, not queueExecutor.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				? task.executeOnExecutor( queueExecutor, params )
				: task.execute( params );
	}

}
