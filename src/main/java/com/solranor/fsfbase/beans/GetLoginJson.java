/*
 * Maps a login response. It pairs a status block of an integer id and a description with a
 * UserBeans.
 */
package com.solranor.fsfbase.beans;

public class GetLoginJson {
    private InfoReturn infoReturn;
    /**
     * The field is named info, so Gson's default name-based mapping fills it from an info key.
     * Java code reaches it through getUserBeans and setUserBeans.
     */
    private UserBeans info;

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public UserBeans getUserBeans() {
        return info;
    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    public void setUserBeans(UserBeans userBeans) {
        this.info = userBeans;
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
}
