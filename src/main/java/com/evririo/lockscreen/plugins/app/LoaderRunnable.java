/*
 * Executor task that runs one load of a BackgroundLoader and reports each stage as a message to
 * that loader's Handler.
 */
package com.evririo.lockscreen.plugins.app;

class LoaderRunnable implements Runnable {

    final BackgroundLoader loader;
    final Object[] params;

    LoaderRunnable(BackgroundLoader loader, Object[] params) {
        this.loader = loader;
        this.params = params;
    }

    @Override
    public void run() {

        // The start message is posted first, so through the Handler's single queue the listener
        // always sees onLoadStarted before the result or the failure.
        loader.handler.obtainMessage(2).sendToTarget();
        try {
            Object result =  loader.doInBackground(params);
            loader.handler.obtainMessage(0, result).sendToTarget();
        } catch (Exception reason) {
            // Any Exception from doInBackground is converted by mapError and delivered as a
            // failure message.
            Object error =  loader.mapError(reason);
            loader.handler.obtainMessage(1, error).sendToTarget();
        }
    }
}
