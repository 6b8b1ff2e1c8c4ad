/*
 * Gson fills these fields from JSON keys of the same name, so the snake-case names must match the
 * backend's keys.
 */
package com.studio.xlauncher.retrofit.entity;

import com.studio.xlauncher.entity.Theme;

import java.util.List;

/**
 * One album: title, subtitle, logo image URL and its themelist, plus the BaseModel fields.
 */
public class AlbumInfoRes extends BaseModel {
    private String title;
    private String title_sub;
    private String logo;
    /**
     * Stays null when the answer has no themelist key, as Gson leaves absent fields unset.
     */
    private List<Theme> themelist;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_sub() {
        return title_sub;
    }

    public void setTitle_sub(String title_sub) {
        this.title_sub = title_sub;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<Theme> getThemelist() {
        return themelist;
    }

    public void setThemelist(List<Theme> themelist) {
        this.themelist = themelist;
    }
}
