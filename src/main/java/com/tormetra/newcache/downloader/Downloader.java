package com.tormetra.newcache.downloader;

import java.io.OutputStream;

/**
 * 网络图片数据获取器
 */
public interface Downloader {
    
    /**
     * 根据url指定的图片网络地址，下载图片到指定的out流中
     *
     * @param urlString 图片网络地址
     * @param outputStream 输出流
     */
    public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream);

}
