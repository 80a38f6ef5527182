/*
 * Holds four drawable resource ids for an image displayer: the default, loading, load-failed and
 * no-load images. One setter fills all four at once.
 */
package com.tormetra.newcache;

/**
 * 图片展示器的显示图片的默认设置初始化
 */
public class BitmapResidConfig {
    
    // 显示默认图资源id
    public int defaultBitmapResid;
    
    // 正在显示图资源id
    public int loadingBitmapResid;
    
    // 不用显示的图
    public int noLoadBitmapResid;
    
    // 显示失败图资源id
    public int loadfailBitmapResid;
    
    
    /**
     * 图片展示器的显示图片的默认设置初始化
     */
    public void setInitBitmap(int defaultBitmapResid,int loadingBitmapResid,int loadfailBitmapResid,int noLoadBitmapResid) {
       // The parameters come in the order default, loading, load-failed, no-load, which differs
       // from the field declaration order, so callers must pass the failed id third and the
       // no-load id fourth.
       this.defaultBitmapResid = defaultBitmapResid;
       this.loadingBitmapResid = loadingBitmapResid;
       this.loadfailBitmapResid = loadfailBitmapResid;
       this.noLoadBitmapResid = noLoadBitmapResid;
    }

}
