package com.studio.xlauncher.retrofit.service;

import com.studio.xlauncher.retrofit.entity.Update;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 手动检查更新（设置界面"检查更新"按钮）。参数与回答同 IUpdateService。
 */
public interface ICheckUpdateService {

    /**
     * @param verCode 当前版本号（versionCode 的字符串）
     * @param verName 当前版本名
     */
    @GET("app/checkupdate")
    Observable<Update> update(@Query("vercode") String verCode, @Query("vername") String verName);
}
