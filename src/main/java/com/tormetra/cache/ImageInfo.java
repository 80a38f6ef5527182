/*
 * Identifies a cached image by its URL and carries a timestamp used to order eviction. Equality
 * and hash depend on the URL alone, so the timestamp can be changed while the object is a map key
 * or queued; changing the URL of such an object would make it unreachable by lookup.
 */
package com.tormetra.cache;

public class ImageInfo {
    private String imageUrl = "";
    private long timeStamp = 0;

    public ImageInfo(String imageUrl, long timeStamp) {
        super();
        this.imageUrl = imageUrl;
        this.timeStamp = timeStamp;
    }

    @Override
    public int hashCode() {
        return imageUrl.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (o != null) {
            if (this == o) {
                flag = true;
            } else {
                if (getClass() == o.getClass() && (o instanceof ImageInfo)) {
                    ImageInfo info = (ImageInfo) o;
                    if (imageUrl.equals(info.getImageUrl())) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
