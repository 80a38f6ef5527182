/*
 * Copies the body of an HTTP GET into a caller-supplied stream and reports success as a boolean
 * instead of throwing.
 */
package com.tormetra.newcache.downloader;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用HttpURLConnection获取网络图片
 */
public class SimpleHttpDownloader implements Downloader {

	@Override
	public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Redirects that HttpURLConnection does not follow itself, such as a change of
			// protocol, end up here as a non-200 code and count as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every exit, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
