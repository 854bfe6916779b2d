/*
 * Singleton registry of running HttpThreads keyed by URL; it caps concurrency at 10 and folds a
 * duplicate request into the one already running.
 */
package com.velsatec.misdk.http;

import com.velsatec.misdk.utils.L;

import java.util.HashMap;
import java.util.Map;

public class HttpThreadPool {
	private static HttpThreadPool mPool = null;
	private Map<String, HttpThread> mThreads = new HashMap<String, HttpThread>();
	private HttpThreadPool() {
	}

	public static HttpThreadPool getHttpThreadPool() {
		if (mPool == null) {
			mPool = new HttpThreadPool();
		}
		return mPool;
	}
	
	// return 0 means OK
	public synchronized int addThread(HttpThread thread) {
		// Returns -2 for no URL, -4 when the same URL is running and -3 when ten threads are
		// running; in each of these cases the thread is not started.
		String key = thread.getKey();
		if (key == null) {
			L.e("key not exist");
			return -2;
		}
		
		if (mThreads.get(key) != null) {
			HttpCallback callback = thread.getHttpParam().getHttpCallback();
			// The duplicate only hands its callback to the running request, which replaces the
			// earlier caller's callback, so that caller no longer hears the result.
			mThreads.get(key).getHttpParam().setCallback(callback);
			L.e( "request already exist");
			return -4;
		}
		if (mThreads.size() >= 10) {
			L.e( "thread pool full");
			return -3;
		}
		mThreads.put(key, thread);
		// The thread starts while the pool lock is held, so its own removeThread call waits until
		// addThread returns.
		thread.start();
		return 0;
	}
	public synchronized void removeThread(String key) {
		if (mThreads.get(key) != null) {
			mThreads.remove(key);
		}
	}
}
