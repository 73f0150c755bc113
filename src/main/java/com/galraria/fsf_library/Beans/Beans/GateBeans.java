/*
 * Getter-only holder of an int id and a name; nothing here assigns them, so they read 0 and null
 * unless filled from outside.
 */
package com.galraria.fsf_library.Beans.Beans;

public class GateBeans {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
