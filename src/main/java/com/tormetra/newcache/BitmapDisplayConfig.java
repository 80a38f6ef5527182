/*
 * Per-display options, currently only the placeholder images from BitmapResidConfig.
 */
package com.tormetra.newcache;

/**
 * 一次显示用的设置:各状态下显示的默认图
 */
public class BitmapDisplayConfig {

	public BitmapResidConfig residConfig = new BitmapResidConfig();

}
