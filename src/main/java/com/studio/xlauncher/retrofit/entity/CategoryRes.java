/*
 * Response body holding a list of Category items under classlist, next to whatever BaseModel
 * carries.
 */
package com.studio.xlauncher.retrofit.entity;

import com.studio.xlauncher.entity.Category;

import java.util.List;

public class CategoryRes extends BaseModel {
    private List<Category> classlist;

    public List<Category> getClasslist() {
        return classlist;
    }

    public void setClasslist(List<Category> classlist) {
        this.classlist = classlist;
    }
}
