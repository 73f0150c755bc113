/*
 * Maps the password-reset response. infoReturn carries an integer return id and a description.
 * info holds two text strings, a URL string and an integer single sign-on indicator, all passed
 * through unchanged.
 */
package com.solranor.fsfbase.beans;

public class GetForgetPasswordJson {
    private InfoReturn infoReturn;
    private Info info;

    public Info getInfo() {
        return info;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfo(Info info) {
        this.info = info;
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
     * An inner class, so code outside needs an enclosing GetForgetPasswordJson instance to create
     * one with new. setInfo on the outer class stores the instance it is given.
     */
    public class Info {

        private String textForgetPassword;
        private String urlForgetPass;
        private String textForgetPasswordEn;
        /**
         * A primitive int, so it reads 0 when never set, and a caller cannot tell an absent value
         * from an explicit 0.
         */
        private int indSingleSignOn;

        /**
         * Returns the raw number; no value is mapped to a meaning in this class.
         */
        public int getIndSingleSignOn() {
            return indSingleSignOn;
        }

        public String getTextForgetPassword() {
            return textForgetPassword;
        }

        public String getTextForgetPasswordEn() {
            return textForgetPasswordEn;
        }

        public String getUrlForgetPass() {
            return urlForgetPass;
        }

        public void setIndSingleSignOn(int indSingleSignOn) {
            this.indSingleSignOn = indSingleSignOn;
        }

        public void setTextForgetPassword(String textForgetPassword) {
            this.textForgetPassword = textForgetPassword;
        }

        public void setTextForgetPasswordEn(String textForgetPasswordEn) {
            this.textForgetPasswordEn = textForgetPasswordEn;
        }

        public void setUrlForgetPass(String urlForgetPass) {
            this.urlForgetPass = urlForgetPass;
        }
    }
}
