/*
 * Gson fills publickey and key from the activation answer; with no setters they are read-only
 * after parsing.
 */
package com.studio.xlauncher.retrofit.entity;

/**
 * 激活的回答：成功时 {"result":1, "publickey":"...", "key":"..."}，失败时 {"result":0, "err":{"code":-119}}。
 */
public class AppActivation extends BaseModel {
    private String publickey;
    private String key;

    public String getPublickey() {
        return publickey;
    }

    public String getKey() {
        return key;
    }

    /**
     * Adds result and err from BaseModel through their getters.
     */
    @Override
    public String toString() {
        return "AppActivation{" + "result=" + getResult() + ", err=" + getErr() + ", publickey='" + publickey + '\''
                + ", key='" + key + '\'' + '}';
    }
}
