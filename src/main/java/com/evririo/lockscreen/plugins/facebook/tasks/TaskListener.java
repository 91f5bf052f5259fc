package com.evririo.lockscreen.plugins.facebook.tasks;

/**
 * A listener for data loading.
 */
public interface TaskListener {

    /**
     * Called on completion of data retrieval.
     */
    void onResult(BaseFacebookTask.Result result);

    /**
     * Called on data load progress.
     */
    void onProgress(int progress);

    /**
     * Called when the data load has started.
     */
    void onStart();

}
