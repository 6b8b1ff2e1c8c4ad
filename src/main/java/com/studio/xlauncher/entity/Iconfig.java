package com.studio.xlauncher.entity;

/**
 * One app section of /sdcard/Iconfig/Iconfig.ini. State 1 adds the app to the shortcut and grid
 * lists even when it has no launcher entry; any other state leaves it out.
 */
public class Iconfig {
    private String packageName;
    private String className;
    private int state;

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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
