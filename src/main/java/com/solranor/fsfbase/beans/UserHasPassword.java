/*
 * Wraps a single InfoReturn, an integer returnID and a description string, inside an outer object.
 * Both classes are plain accessors, and InfoReturn is a non-static inner class, so creating one
 * needs an enclosing UserHasPassword instance.
 */
package com.solranor.fsfbase.beans;

public class UserHasPassword {

    private InfoReturn infoReturn;
    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }
    public class InfoReturn{
        private int returnID;
        private String returnDescr;
        public int getReturnID() {
            return returnID;
        }

        public void setReturnID(int returnID) {
            this.returnID = returnID;
        }

        public String getReturnDescr() {
            return returnDescr;
        }

        public void setReturnDescr(String returnDescr) {
            this.returnDescr = returnDescr;
        }

    }
}
