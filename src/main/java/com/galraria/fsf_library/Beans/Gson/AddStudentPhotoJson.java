/*
 * Mirrors the reply to a student photo upload. infoReturn carries a numeric result code with its
 * description, and info carries the stored photo path. The nested types are plain holders with
 * getters and setters.
 */
package com.galraria.fsf_library.Beans.Gson;

public class AddStudentPhotoJson {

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

    /**
     * InfoReturn is a non-static inner class, like Info, so each instance belongs to an enclosing
     * AddStudentPhotoJson.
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

    public class Info {
        private String path_photo;

        public String getPath_photo() {
            return path_photo;
        }

        public void setPath_photo(String path_photo) {
            this.path_photo = path_photo;
        }
    }
}
