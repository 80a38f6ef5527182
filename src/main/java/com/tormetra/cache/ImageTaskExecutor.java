package com.tormetra.cache;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 图片请求线程:一个线程按顺序执行队列中的请求
 */
public class ImageTaskExecutor {

	/**
	 * The queue is unbounded, so offer never refuses a task.
	 */
	private LinkedBlockingQueue<ImageTask> mTaskQueue = new LinkedBlockingQueue<ImageTask>();
	private Thread mTaskThread;

	/**
	 * Starts one daemon thread that takes tasks in arrival order and runs them one at a time. A
	 * task that throws is logged and the loop goes on. Interrupting the thread while it waits in
	 * take ends the loop. Being a daemon, the thread does not keep the process alive.
	 */
	public ImageTaskExecutor() {
		mTaskThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						ImageTask task = mTaskQueue.take();
						try {
							task.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (InterruptedException e) {
					// terminateTaskThread
				}
			}
		});
		mTaskThread.setDaemon(true);
		mTaskThread.start();
	}

	public void addNewTask(ImageTask task) {
		mTaskQueue.offer(task);
	}

	/**
	 * 结束线程,未执行的请求丢弃
	 */
	public void terminateTaskThread() {
		mTaskQueue.clear();
		// If the thread is inside a task when interrupted, the flag stays set and the next take
		// throws, so the thread still ends after that task.
		mTaskThread.interrupt();
	}
}
