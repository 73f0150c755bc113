/*
 * Holds one student as shown with a notification: identity and photo, a go-out-alone permission
 * with its expiry text, three UI state flags and an attached Device. Id, name, photo and device
 * have getters but no setters, so this class never assigns them itself. The permission fields and
 * flags are written only through their setters.
 */
package com.galraria.fsf_library.Beans.Beans.StudentApp;

public class StudentNotificationBeans {
    private String id;
    private String name;
    private String photo;
    /**
     * This is kept as an int, not a boolean. Nothing here attaches a meaning to particular values.
     */
    private int studentAllowedToGoOutAlone;
    private String goOutAloneExpirationDate;
    /**
     * These three flags are screen state rather than student data. Each starts false and changes
     * only through its own setter.
     */
    private boolean isLoading;
    private boolean isLoadingAllowStudentAlone;
    private boolean isEditing;
    private Device device;

    public Device getDevice() {
        return device;
    }

    public String getGoOutAloneExpirationDate() {
        return goOutAloneExpirationDate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getStudentAllowedToGoOutAlone() {
        return studentAllowedToGoOutAlone;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isLoadingAllowStudentAlone() {
        return isLoadingAllowStudentAlone;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public void setGoOutAloneExpirationDate(String goOutAloneExpirationDate) {
        this.goOutAloneExpirationDate = goOutAloneExpirationDate;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setLoadingAllowStudentAlone(boolean loadingAllowStudentAlone) {
        isLoadingAllowStudentAlone = loadingAllowStudentAlone;
    }

    public void setStudentAllowedToGoOutAlone(int studentAllowedToGoOutAlone) {
        this.studentAllowedToGoOutAlone = studentAllowedToGoOutAlone;
    }

    /**
     * Device is a non-static inner class, so each Device is tied to an enclosing
     * StudentNotificationBeans. Its id has no setter, while device_info and status do.
     */
    public class Device {
        private int id;
        private String device_info;
        private int status;

        public String getDevice_info() {
            return device_info;
        }

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public void setDevice_info(String device_info) {
            this.device_info = device_info;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
