/*
 * Response body holding the second-level list of CarModel items under lv2_list, next to whatever
 * BaseModel carries.
 */
package com.studio.xlauncher.retrofit.entity;

import com.studio.xlauncher.entity.CarModel;

import java.util.List;

public class CarModelRes extends BaseModel {

    private List<CarModel> lv2_list;

    public List<CarModel> getLv2_list() {
        return lv2_list;
    }

    public void setLv2_list(List<CarModel> lv2_list) {
        this.lv2_list = lv2_list;
    }

}
