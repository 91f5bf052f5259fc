package com.brilerex.plugin;

class TimeoutResetTask implements Runnable {

	final MainWebViewActivity.ProgressWebViewClient pageClient;

	TimeoutResetTask(MainWebViewActivity.ProgressWebViewClient pageClient) {
		this.pageClient = pageClient;
	}

	public void run() {
		pageClient.loading = false;
	}
}
