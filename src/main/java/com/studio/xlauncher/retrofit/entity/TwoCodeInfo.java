/*
 * Gson fills scurl from the answer; toString adds the inherited result and err through their
 * getters.
 */
package com.studio.xlauncher.retrofit.entity;

/**
 * 激活二维码信息的回答：{"result":1, "scurl":"http://..."}，scurl 为二维码内容。
 */
public class TwoCodeInfo extends BaseModel {
    private String scurl;

    public String getScurl() {
        return scurl;
    }

    @Override
    public String toString() {
        return "TwoCodeInfo{" + "result=" + getResult() + ", err=" + getErr() + ", scurl='" + scurl + '\'' + '}';
    }
}
