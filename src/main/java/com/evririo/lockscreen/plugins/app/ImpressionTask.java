/*
 * Runnable that posts a stored impression request when run, so the blocking send happens on the
 * executor thread.
 */
package com.evririo.lockscreen.plugins.app;

class ImpressionTask implements Runnable {

    final AppPlugin plugin;
    final AppWallResponse.ImpressionRequest request;

    ImpressionTask(AppPlugin plugin, AppWallResponse.ImpressionRequest request) {
        this.plugin = plugin;
            this.request = request;
        }

        @Override
        public void run() {
            request.send();
        }

}
