/*
 * Holds one student notification entry: an id, a name, a photo and a nested device record, plus
 * editing and loading flags. Of the top-level fields, only the two flags have setters; the rest
 * are only read here.
 */
package com.solranor.fsfbase.beans.StudentApp;

public class StudentNotificationBeans {
    /**
     * Device is a non-static inner class, so every Device instance belongs to an enclosing
     * StudentNotificationBeans instance.
     */
    private Device device;
    private String id;
    private boolean isEditing;
    private boolean isLoading;
    private String name;
    private String photo;

    public Device getDevice() {
        return this.device;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPhoto() {
        return this.photo;
    }

    public boolean isEditing() {
        return this.isEditing;
    }

    public boolean isLoading() {
        return this.isLoading;
    }

    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Its id has a getter but no setter, while device_info and status can both be changed.
     */
    public class Device {
        private String device_info;
        private int id;
        private int status;

        public String getDevice_info() {
            return this.device_info;
        }

        public int getId() {
            return this.id;
        }

        public int getStatus() {
            return this.status;
        }

        public void setDevice_info(String device_info) {
            this.device_info = device_info;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
