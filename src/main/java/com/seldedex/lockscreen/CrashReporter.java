/*
 * Default uncaught-exception handler installed by LockScreenApplication. It sends an "Error"
 * analytics event for crashes whose stack trace passes through this package, then hands every
 * crash on to the handler that was the default when it was constructed.
 */
package com.seldedex.lockscreen;

import android.content.Context;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    public CrashReporter(Context ctx) {
        context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        boolean shouldReport = false;

        // Report only crashes that pass through this app's own classes
        for( StackTraceElement trace : e.getStackTrace() ) {
            // A frame matches when its class name starts with this class's package name, for
            // example com.seldedex.lockscreen.FirstRunRunnable.
            if( trace.getClassName().startsWith( getClass().getPackage().getName() ) ) {
                shouldReport = true;
            }
        }

        if (shouldReport) {
            String errorType = e.getClass().getSimpleName();
            String errorMessage = e.getMessage();
            InstallTracker tracker = new InstallTracker(context);
            tracker.trackError(errorType, errorMessage);
        }

        defaultHandler.uncaughtException(t, e);
    }
}
