package com.studio.xlauncher.retrofit.entity;

import com.studio.xlauncher.entity.Album;

import java.util.List;

/**
 * Past albums: an ablist of Album entries, plus the BaseModel fields.
 */
public class AlbumRes extends BaseModel {
    private List<Album> ablist;

    public List<Album> getAblist() {
        return ablist;
    }
}
