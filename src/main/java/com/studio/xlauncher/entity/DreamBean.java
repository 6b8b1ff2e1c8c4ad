/*
 * Maps list positions of the screensaver styles to fixed style ids, and keeps thumbnail resources
 * and titles in arrays ordered by the same positions. ids, resIds and titles each hold eight
 * entries, so an entry added to one must be added to the others at the same index.
 */
package com.studio.xlauncher.entity;

import com.studio.xlauncher.R;

public class DreamBean {


    public static final int ID_COLOR_CLOCK = 0;
    public static final int ID_DYNAMIC_WEATHER = 1;
    public static final int ID_PHANTOM_POWER = 2;
    public static final int ID_BLUE_ENGINE = 3;
    public static final int ID_SPACE_TUNNEL = 4;
    public static final int ID_OBSIDIAN_CLOCK = 5;
    public static final int ID_SPEED_STORM = 6;
    public static final int ID_CUSTOM_DREAM = 100;

    /**
     * Position order differs from id order; for example ID_CUSTOM_DREAM (100) sits at position 3
     * and ID_DYNAMIC_WEATHER (1) at position 6.
     */
    private static int[] ids = {ID_COLOR_CLOCK, ID_SPACE_TUNNEL, ID_SPEED_STORM, ID_CUSTOM_DREAM, ID_OBSIDIAN_CLOCK, ID_BLUE_ENGINE, ID_DYNAMIC_WEATHER, ID_PHANTOM_POWER};

    /**
     * position must be 0 to 7; anything else throws ArrayIndexOutOfBoundsException.
     */
    public static int getId(int position) {
        return ids[position];
    }

    /**
     * Linear search over ids. An id that is not listed returns 0, the position of ID_COLOR_CLOCK,
     * so getPosition(100) gives 3 while getPosition(42) falls back to 0.
     */
    public static int getPosition(int id) {
        for (int index = 0; index < ids.length; index++) {
            if (ids[index] == id) {
                return index;
            }
        }
        return 0;
    }

    public static final int[] resIds = {
            R.drawable.dashbroad_thumb_01,
            R.drawable.dashbroad_thumb_05,
            R.drawable.dashbroad_thumb_07,
            R.drawable.dashbroad_thumb_00,
            R.drawable.dashbroad_thumb_06,
            R.drawable.dashbroad_thumb_04,
            R.drawable.dashbroad_thumb_02,
            R.drawable.dashbroad_thumb_03

    };

    public static final String[] titles = {
            "多彩仪表",
            "时空隧道",
            "速度风暴",
            "自定义",
            "黑曜时钟",
            "蓝色引擎",
            "动态天气",
            "幻影动力"
    };


}
