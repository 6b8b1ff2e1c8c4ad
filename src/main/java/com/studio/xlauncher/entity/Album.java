package com.studio.xlauncher.entity;

/**
 * Album of the album history (Gson, field names are the JSON keys). abid is the id that
 * NewAlbumThemeListActivity reads from its "abid" extra.
 */
public class Album {
    private int abid;
    private String title;
    private String title_sub;
    private String cover;

    public int getAbid() {
        return abid;
    }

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

    public String getCover() {
        return cover;
    }
}
