/*
 * Plain holder for a second-level car model: an int id and a name, with getters and setters only.
 */
package com.studio.xlauncher.entity;

public class CarModel {
    private int lv2_id;
    private String lv2_name;

    public int getLv2_id() {
        return lv2_id;
    }

    public void setLv2_id(int lv2_id) {
        this.lv2_id = lv2_id;
    }

    public String getLv2_name() {
        return lv2_name;
    }

    public void setLv2_name(String lv2_name) {
        this.lv2_name = lv2_name;
    }
}
