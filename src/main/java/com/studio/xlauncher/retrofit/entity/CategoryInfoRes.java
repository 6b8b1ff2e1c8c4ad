package com.studio.xlauncher.retrofit.entity;

import com.studio.xlauncher.entity.Theme;

import java.util.List;

/**
 * Themes of one category: a themelist of Theme entries, plus the BaseModel fields.
 */
public class CategoryInfoRes extends BaseModel {
    private List<Theme> themelist;

    public List<Theme> getThemelist() {
        return themelist;
    }

    public void setThemelist(List<Theme> themelist) {
        this.themelist = themelist;
    }
}
