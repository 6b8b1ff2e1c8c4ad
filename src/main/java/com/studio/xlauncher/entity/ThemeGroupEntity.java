package com.studio.xlauncher.entity;

/**
 * A group of local themes: one car brand and model, as in LocalTheme's theme_brand and
 * theme_models.
 */
public class ThemeGroupEntity {
    private String theme_brand;
    private String theme_models;

    public String getTheme_brand() {
        return theme_brand;
    }

    public void setTheme_brand(String theme_brand) {
        this.theme_brand = theme_brand;
    }

    public String getTheme_models() {
        return theme_models;
    }

    public void setTheme_models(String theme_models) {
        this.theme_models = theme_models;
    }
}
