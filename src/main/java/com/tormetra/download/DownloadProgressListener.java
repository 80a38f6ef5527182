/*
 * Callback contract that receives a download size as an int.
 */
package com.tormetra.download;

public interface DownloadProgressListener {

  public void onDownloadSize(int size);
}
