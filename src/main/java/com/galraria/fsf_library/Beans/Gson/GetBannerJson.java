/*
 * Mirrors a banner reply. infoReturn holds the result code and its description, and info wraps a
 * single BannerBeans. The nested types are plain holders read through getters.
 */
package com.galraria.fsf_library.Beans.Gson;

import com.galraria.fsf_library.Beans.Beans.BannerBeans;

public class GetBannerJson {

    private Info info;
    private InfoReturn infoReturn;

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
     * Wraps exactly one BannerBeans, not a list.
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
