/*
 * Keeps the process-wide list of log URLs waiting to be sent, plus a wait queue for URLs built
 * before the advertising id is known. getQueue must run before addToQueue or flushQueue, since
 * both lock the list it creates. It first tries to restore a list saved in a file. flushQueue
 * starts one LogSender thread per URL, at most ten per call and only while the network is up; the
 * rest wait for the next flush.
 */
package com.welrenex.android.sdk.system.event;

import android.content.Context;

import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogQueue {

	static final String TAG = LogQueue.class.getSimpleName();

	private List queue;
	private List waitQueue;
	
	LogQueue() {
		
	}

	public static LogQueue getInstance() {
		return LogQueueHolder.instance;
	}
	
	private void loadQueue(Context context, String queuefileName)
			throws IOException, ClassNotFoundException {
		FileInputStream fileInputStream = context.openFileInput(queuefileName);
		try {
			ObjectInputStream info = new ObjectInputStream(fileInputStream);
			ArrayList objs = (ArrayList) info.readObject();
			queue = Collections
					.synchronizedList(objs);
		} finally {
			fileInputStream.close();
		}
		// Reached only after a successful read. If reading throws, the file stays and getQueue
		// starts an empty list.
		Boolean result = context.deleteFile(queuefileName);  //Delete file
	}
	
	public List getQueue(Context context){
		if (queue == null) {
			try {
				loadQueue(context, "logQueue.data");
			} catch (Exception e) {
				queue = Collections
						.synchronizedList(new ArrayList());  //create it 
			}
			
		}
		return queue;
	}
	
	/**
	 * Appends the id fields to each held URL, so "...&anxe=x" becomes
	 * "...&anxe=x&anxui=<id>&anxut=AdvertisingID", then queues and sends them.
	 */
	public void flushWaitQueue(String adId, String adIdType, Context context) {
		if (waitQueue != null && waitQueue.size() > 0) {
			for(int i = 0; i < waitQueue.size(); i++) {
				URL url = (URL)waitQueue.get(i);
				try {
					addToQueue(new URL(url.toString().concat("&anxui="+adId).concat("&anxut="+adIdType)));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			waitQueue.clear();
			flushQueue(context);
		}
	}

	public void addToQueue(URL writeUrl) {
		synchronized (queue) {
			queue.add(writeUrl);
		}
		
	}

	protected void flushQueue(Context context) {
		int attemptCount = 10;
		
		
		synchronized (queue){
			int i = 0;
			int queueSize = queue.size();
			  	
			// queueSize counts down from the starting size. With 25 queued and the network up, 10
			// are removed and 15 stay for a later flush.
			while (i < attemptCount && ApiUrlBuilder.isNetworkAvailable(context) && queueSize != 0) {
			    i++;
			    queueSize--;
				 
				// Removed before sending, so a failed send is not retried.
				new LogSender(this, context, (URL) queue.remove(0)).start();
			}
		}

	}
	
	public void addToWaitQueue(URL writeUrl) {
		if (waitQueue == null) {
			waitQueue = new ArrayList();
		}
		
		synchronized (waitQueue) {
			waitQueue.add(writeUrl);
		}		
	}
	

	protected void removeFromQueue(URL writeUrl) {
		synchronized (queue) {
			if (queue.size() > 0) {
				queue.remove(writeUrl);
			}
		}
		
	}
}
