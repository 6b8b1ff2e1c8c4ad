/*
 * Read-only answer of the update check, filled by Gson from the matching JSON keys; only getters
 * are exposed.
 */
package com.studio.xlauncher.retrofit.entity;

/**
 * 检查更新的回答：{"result":1, "updtype":1, "nvc":12, "nv":"1.2", "desc":"...", "fsize":123456, "furl":"http://..."}.
 * updtype 1 表示有新版本，0 表示已是最新；nvc/nv 为新版本号/版本名，fsize 为安装包字节数，furl 为下载地址。
 */
public class Update extends BaseModel {
    /**
     * An int that stays 0 when the key is absent, which reads as already up to date.
     */
    private int updtype;
    private int nvc;
    private String nv;
    private String desc;
    /**
     * A long, so package sizes above 2 GB still fit; it stays 0 when the key is absent.
     */
    private long fsize;
    private String furl;

    public int getUpdtype() {
        return updtype;
    }

    public int getNvc() {
        return nvc;
    }

    public String getNv() {
        return nv;
    }

    public String getDesc() {
        return desc;
    }

    public long getFsize() {
        return fsize;
    }

    public String getFurl() {
        return furl;
    }

    @Override
    public String toString() {
        return "Update{" + "result=" + getResult() + ", err=" + getErr() + ", updtype=" + updtype + ", nvc=" + nvc
                + ", nv='" + nv + '\'' + ", desc='" + desc + '\'' + ", fsize=" + fsize + ", furl='" + furl + '\'' + '}';
    }
}
