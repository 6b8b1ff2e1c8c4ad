/*
 * BaseModel subclass carrying a list of Category2 id and name pairs under lv2_list.
 */
package com.studio.xlauncher.retrofit.entity;

import java.util.List;

public class XlCategory2 extends BaseModel {

    private List<Category2> lv2_list;

    public List<Category2> getLv2_list() {
        return lv2_list;
    }

    public void setLv2_list(List<Category2> lv2_list) {
        this.lv2_list = lv2_list;
    }

}
