/*
 * Helpers that read a whole InputStream into memory, as bytes or as UTF-8 text.
 */
package com.tormetra.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTool {

	/**
	 * 读取流中的全部数据
	 */
	public static byte[] readInputStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 把流按UTF-8转成字符串
	 */
	public static String InputStreamToString(InputStream inStream) throws IOException {
		// Bytes that are not valid UTF-8 are replaced with the replacement character rather than
		// causing an error.
		return new String(readInputStream(inStream), "UTF-8");
	}
}
