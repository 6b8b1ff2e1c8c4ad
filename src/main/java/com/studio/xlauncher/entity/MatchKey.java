/*
 * Holds one shortcut definition: a display name and icon name, plus either a fixed package and
 * class or a list of keywords. All fields are plain values set through setters, and canEdit is the
 * only one with a non-default starting value.
 */
package com.studio.xlauncher.entity;

import java.util.List;

/**
 * One entry of assets/app_keys_config.xml: the shortcut's display name and icon, either a fixed
 * package and class, or keywords matched against the labels of installed apps.
 */
public class MatchKey {
    private String iconName;
    private String displayName;
    private String packageName;
    private String className;
    /**
     * Null until set, since nothing here creates an empty list, so readers must handle null.
     */
    private List<String> keys;
    /**
     * Defaults to true, so an entry stays editable unless false is set explicitly.
     */
    private boolean canEdit = true;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

}
