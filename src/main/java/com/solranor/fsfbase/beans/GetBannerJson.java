/*
 * Maps a banner response. infoReturn carries an integer return id and a description, and info
 * wraps one BannerBeans.
 */
package com.solranor.fsfbase.beans;

public class GetBannerJson {
    private InfoReturn infoReturn;
    private Info info;

    public Info getInfo() {
        return info;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfo(Info info) {

    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    /**
     * An inner class, so code outside needs an enclosing GetBannerJson instance to create one with
     * new. Both values are stored as given, with no range check.
     */
    public class InfoReturn {
        private int returnID;
        private String returnDescr;

        public String getReturnDescr() {
            return returnDescr;
        }

        public int getReturnID() {
            return returnID;
        }

        public void setReturnDescr(String returnDescr) {
            this.returnDescr = returnDescr;
        }

        public void setReturnID(int returnID) {
            this.returnID = returnID;
        }
    }

    /**
     * getBanner returns null until setBanner is called or the field is filled reflectively.
     */
    public class Info {
        private BannerBeans banner;

        public BannerBeans getBanner() {
            return banner;
        }

        public void setBanner(BannerBeans banner) {
            this.banner = banner;
        }
    }
}
