package com.studio.xlauncher.entity;

/**
 * Online theme category (Gson, field names are the JSON keys). type 1 opens the car brand list,
 * type 2 the theme list; logo is the card image.
 */
public class Category {
    private int cfid;
    private String cfname;
    private String logo;
    private int type;

    public int getCfid() {
        return cfid;
    }

    public String getCfname() {
        return cfname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
