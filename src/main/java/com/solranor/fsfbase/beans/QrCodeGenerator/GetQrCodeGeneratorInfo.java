/*
 * Models a reply holding a status part, the inner InfoReturn with a numeric code and a
 * description, plus a QR-code string. InfoReturn is a non-static inner class, so building one in
 * code needs an enclosing GetQrCodeGeneratorInfo instance.
 */
package com.solranor.fsfbase.beans.QrCodeGenerator;

public class GetQrCodeGeneratorInfo {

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

    private InfoReturn infoReturn;
    private String webviewQrCode;

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    public String getWebviewQrCode() {
        return webviewQrCode;
    }
}
