/*
 * Mutable data holder for one weather kind, filled field by field through its setters.
 */
package com.studio.xlauncher.entity;

import java.util.ArrayList;

/**
 * One weather kind of assets/weather/weather_bg.xml: its id, name and hour ranges.
 */
public class Weather {
    private int id;
    private String name;
    /**
     * Each TimeImage covers one begin–end hour range with its own images; setTimeImages stores the
     * list reference as passed.
     */
    private ArrayList<TimeImage> timeImages;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimeImages(ArrayList<TimeImage> timeImages) {
        this.timeImages = timeImages;
    }
}
