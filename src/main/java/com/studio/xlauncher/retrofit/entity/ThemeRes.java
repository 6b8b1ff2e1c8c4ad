/*
 * Response body holding a list of Theme items under xt_list, next to whatever BaseModel carries.
 */
package com.studio.xlauncher.retrofit.entity;

import com.studio.xlauncher.entity.Theme;

import java.util.List;

public class ThemeRes extends BaseModel {
    private List<Theme> xt_list;

    public List<Theme> getXt_list() {
        return xt_list;
    }

    public void setXt_list(List<Theme> xt_list) {
        this.xt_list = xt_list;
    }

    @Override
    public String toString() {
        // The list part prints each Theme through its own toString.
        return "ThemeRes{" +
                "xt_list=" + xt_list +
                '}';
    }
}
