package com.studio.xlauncher.entity;

import java.util.ArrayList;

/**
 * An hour range of one weather kind in assets/weather/weather_bg.xml, with the background images
 * used in that range.
 */
public class TimeImage {
    private int begin;
    private int end;
    private ArrayList<String> images;

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
