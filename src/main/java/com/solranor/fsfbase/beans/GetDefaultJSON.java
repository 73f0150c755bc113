/*
 * Maps a response that has only a status block, an integer return id and a description, with no
 * info field.
 */
package com.solranor.fsfbase.beans;

public class GetDefaultJSON {
    private InfoReturn infoReturn;

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }



    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    /**
     * The int defaults to 0 and the description to null when they are not set.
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
}
