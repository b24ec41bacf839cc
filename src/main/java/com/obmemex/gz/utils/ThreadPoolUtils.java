/*
 * Runs submitted jobs on one cached pool shared by the whole process, which creates threads as
 * needed and reuses idle ones.
 */
package com.obmemex.gz.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One shared pool of background threads for short jobs.
 */
public class ThreadPoolUtils {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadPoolUtils");
			// Daemon threads do not keep the JVM alive when only they remain.
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void execute(Runnable runnable) {
		sExecutor.execute(runnable);
	}
}
