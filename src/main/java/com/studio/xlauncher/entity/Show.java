package com.studio.xlauncher.entity;

import java.util.List;

/**
 * What a RunTask shows: layout type (1 or 2), image paths (already under the task folder) and
 * texts.
 */
public class Show {

    private int type;

    private List<String> imgs;

    private List<String> texts;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }
}
