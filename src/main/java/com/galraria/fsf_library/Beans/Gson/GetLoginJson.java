/*
 * Mirrors the login reply: the info field holds the logged-in user as a UserBeans, and infoReturn
 * holds the result code and description.
 */
package com.galraria.fsf_library.Beans.Gson;

import com.galraria.fsf_library.Beans.Beans.UserBeans;

public class GetLoginJson {

    /**
     * The accessors are named getUserBeans and setUserBeans, but they read and write this field
     * named info.
     */
    private UserBeans info;
    private InfoReturn infoReturn;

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
        info = userBeans;
    }

    public class InfoReturn{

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
