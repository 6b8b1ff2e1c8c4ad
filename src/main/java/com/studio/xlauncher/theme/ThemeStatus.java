/*
 * Holds one shared theme status constant, STATUS_USING, equal to -5.
 */
package com.studio.xlauncher.theme;

public class ThemeStatus {
    public static final int STATUS_USING = -5;


}
