package com.solranor.fsfbase.beans;

/**
 * One agenda event of a day: its id ("0" marks the no-events placeholder), title, hour and
 * description.
 */
public class ScheduleBeans {
    /**
     * Text, not a number: the no-events placeholder has the id "0".
     */
    private String id;
    private String title;
    private String hour;
    private String description;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHour() {
        return hour;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The setters let a placeholder be built in code from an id, title and hour, with no
     * description.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }
}
