package com.studio.xlauncher.retrofit.service;

import com.studio.xlauncher.retrofit.entity.TwoCodeInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 获取终端用户激活页的二维码链接。
 */
public interface ITwoCodeService {

    /**
     * @param uu 厂家代码 + 设备 uu
     */
    @GET("app/twocode")
    Observable<TwoCodeInfo> getTwoCode(@Query("uu") String uu);
}
