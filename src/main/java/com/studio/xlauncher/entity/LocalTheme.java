/*
 * Describes a theme stored on the device: wallpaper id, type, name, the car models and brand it
 * targets, a plugin path, a cached image path and a last-modified time. equals and hashCode use
 * only the wallpaper id, name, models and brand. compareTo orders themes by lastModified with the
 * newest first, so sorting a list puts recent themes at the front.
 */
package com.studio.xlauncher.entity;

import android.support.annotation.NonNull;

import java.util.Date;

public class LocalTheme implements Comparable<LocalTheme> {

    private int wallpaper_id;

    private int theme_type;

    private String theme_name;

    private String theme_models;

    private String theme_brand;

    private String plugin_path;

    private String img_cache_path;

    /**
     * Read by compareTo as milliseconds since the epoch through Date.
     */
    private long lastModified;

    public String getPlugin_path() {
        return plugin_path;
    }

    public void setPlugin_path(String plugin_path) {
        this.plugin_path = plugin_path;
    }

    public int getWallpaper_id() {
        return wallpaper_id;
    }

    public void setWallpaper_id(int wallpaper_id) {
        this.wallpaper_id = wallpaper_id;
    }

    public int getTheme_type() {
        return theme_type;
    }

    public void setTheme_type(int theme_type) {
        this.theme_type = theme_type;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public void setTheme_name(String theme_name) {
        this.theme_name = theme_name;
    }

    public String getTheme_models() {
        return theme_models;
    }

    public void setTheme_models(String theme_models) {
        this.theme_models = theme_models;
    }

    public String getTheme_brand() {
        return theme_brand;
    }

    public void setTheme_brand(String theme_brand) {
        this.theme_brand = theme_brand;
    }

    public String getImg_cache_path() {
        return img_cache_path;
    }

    public void setImg_cache_path(String img_cache_path) {
        this.img_cache_path = img_cache_path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * lastModified is left out of this text.
     */
    @Override
    public String toString() {
        return "LocalTheme{" +
                "wallpaper_id=" + wallpaper_id +
                ", theme_type=" + theme_type +
                ", theme_name='" + theme_name + '\'' +
                ", theme_models='" + theme_models + '\'' +
                ", theme_brand='" + theme_brand + '\'' +
                ", plugin_path='" + plugin_path + '\'' +
                ", img_cache_path='" + img_cache_path + '\'' +
                '}';
    }

    /**
     * theme_name, theme_models and theme_brand must be non-null on this object because they are
     * dereferenced directly; theme_type, plugin_path, img_cache_path and lastModified do not
     * affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalTheme that = (LocalTheme) o;

        if (wallpaper_id != that.wallpaper_id) return false;
        if (!theme_name.equals(that.theme_name)) return false;
        if (!theme_models.equals(that.theme_models)) return false;
        return theme_brand.equals(that.theme_brand);

    }

    @Override
    public int hashCode() {
        // Folds the same four fields as equals with multiply-by-31 steps, so equal themes get
        // equal hashes.
        int result = wallpaper_id;
        result = 31 * result + theme_name.hashCode();
        result = 31 * result + theme_models.hashCode();
        result = 31 * result + theme_brand.hashCode();
        return result;
    }

    /**
     * Compares the other theme's time against this one's, which reverses the natural order. With
     * this at 100 and o at 200, Date(200).compareTo(Date(100)) is positive, so this sorts after o
     * and newer themes come first.
     */
    @Override
    public int compareTo(@NonNull LocalTheme o) {
        Date t = new Date(o.getLastModified());
        Date t1 = new Date(getLastModified());
        return t.compareTo(t1);

    }
}
