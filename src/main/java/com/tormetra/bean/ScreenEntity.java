/*
 * Global width and height, both 0 until some code assigns them, shared by every caller through
 * static fields.
 */
package com.tormetra.bean;

/**
 * 屏幕的大小
 * 
 */
public class ScreenEntity {
	public static int width = 0;
	public static int height = 0;
}
