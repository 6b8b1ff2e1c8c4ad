/*
 * Same shape as CarBrandRes: a BaseModel subclass carrying a CarBrand list under lv1_list.
 */
package com.studio.xlauncher.retrofit.entity;

import com.studio.xlauncher.entity.CarBrand;

import java.util.List;

public class XlCategory1 extends BaseModel {

    private List<CarBrand> lv1_list;

    public List<CarBrand> getLv1_list() {
        return lv1_list;
    }

    public void setLv1_list(List<CarBrand> lv1_list) {
        this.lv1_list = lv1_list;
    }
}
