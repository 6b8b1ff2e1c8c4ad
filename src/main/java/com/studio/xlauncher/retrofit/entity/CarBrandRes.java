/*
 * Response body holding the first-level list of CarBrand items under lv1_list, next to whatever
 * BaseModel carries.
 */
package com.studio.xlauncher.retrofit.entity;

import com.studio.xlauncher.entity.CarBrand;

import java.util.List;

public class CarBrandRes extends BaseModel {
    private List<CarBrand> lv1_list;

    public List<CarBrand> getLv1_list() {
        return lv1_list;
    }

    public void setLv1_list(List<CarBrand> lv1_list) {
        this.lv1_list = lv1_list;
    }
}
