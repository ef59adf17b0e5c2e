/*
 * Holds one process-wide fixed-size thread pool, created eagerly when the class loads, and hands
 * Runnables to it; when every thread is busy, a task waits in the queue.
 */
package com.EvsaRia.activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    // 线程池
	private ExecutorService service;
	 
    private ThreadPoolManager(){
    	// 初始化线程池
    	service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()*20);
    }
	
    private static final ThreadPoolManager manager = new ThreadPoolManager();
     
    public static ThreadPoolManager getInstance(){
    	return manager;
    }
     
    /**
     * 将task加入线程池
     * @param r
     * 
     */
    public void executeTask(Runnable r){
    	
        service.execute(r);
    }
}
