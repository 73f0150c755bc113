/*
 * Holds one banner: an id, a banner string, a link string and a Bitmap, each read and written
 * through plain accessors with no checks or conversion.
 */
package com.solranor.fsfbase.beans;

import android.graphics.Bitmap;

public class BannerBeans {
    private String id;
    private String banner;
    private String link;
    /**
     * Set on its own through setImgBanner; nothing in this class builds it from the banner string.
     */
    private Bitmap imgBanner;

    public String getBanner() {
        return banner;
    }

    public String getId() {
        return id;
    }

    public Bitmap getImgBanner() {
        return imgBanner;
    }

    public String getLink() {
        return link;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgBanner(Bitmap imgBanner) {
        this.imgBanner = imgBanner;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
