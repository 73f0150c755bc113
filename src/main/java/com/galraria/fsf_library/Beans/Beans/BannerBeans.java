/*
 * Holds a banner's id, link and banner strings together with an in-memory Bitmap.
 */
package com.galraria.fsf_library.Beans.Beans;

import android.graphics.Bitmap;

public class BannerBeans {

    /**
     * transient keeps the Bitmap out of Java serialization and out of Gson's default field
     * handling, so only the three strings are serialized.
     */
    private transient Bitmap imgBanner;
    private String id,link,banner;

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
