package com.galraria.fsf_library.Beans.Beans;

import android.graphics.Bitmap;

/**
 * One guardian of a student, as listed by v1/guardian/findGuardian. statusPhoto follows the user's
 * statusPhoto: -1 or 1 the photo is set, 2 it waits for approval, other values no photo yet.
 */
public class GuardianBeans {
    private String id;
    private String name;
    private String doc;
    private String email;
    private String photo;
    /**
     * Stays 0, "no photo yet", when the reply has no statusPhoto.
     */
    private int statusPhoto = 0;
    /**
     * transient: Gson skips it, so a parsed guardian always starts with no bitmap.
     */
    private transient Bitmap bmp;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDoc() {
        return doc;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoto() {
        return photo;
    }

    public int getStatusPhoto() {
        return statusPhoto;
    }

    public Bitmap getBmp() {
        return bmp;
    }
}
