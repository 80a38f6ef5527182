/*
 * Base for one image request: it carries the image address and runs its work in execute on
 * ImageTaskExecutor's thread.
 */
package com.tormetra.cache;

/**
 * 一个图片请求,由ImageTaskExecutor的线程执行
 */
public abstract class ImageTask {

	protected String imgUrl;

	public ImageTask(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public abstract void execute();
}
