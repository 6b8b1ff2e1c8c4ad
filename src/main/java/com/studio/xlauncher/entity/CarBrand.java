/*
 * Plain holder for a top-level car brand: a numeric id, a logo string and a name, exposed only
 * through getters and setters with no other logic.
 */
package com.studio.xlauncher.entity;

public class CarBrand {
    private int lv1_id;
    private String lv1_logo;
    private String lv1_name;

    public int getLv1_id() {
        return lv1_id;
    }

    public void setLv1_id(int lv1_id) {
        this.lv1_id = lv1_id;
    }

    public String getLv1_name() {
        return lv1_name;
    }

    public void setLv1_name(String lv1_name) {
        this.lv1_name = lv1_name;
    }

    public String getLv1_logo() {
        return lv1_logo;
    }

    public void setLv1_logo(String lv1_logo) {
        this.lv1_logo = lv1_logo;
    }
}
