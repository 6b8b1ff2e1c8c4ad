package com.studio.xlauncher.retrofit.service;

import com.studio.xlauncher.retrofit.entity.Update;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 自动检查更新（Launcher 启动后静默检查）。提交当前版本号与版本名，服务器回答是否有新版本。
 */
public interface IUpdateService {

    /**
     * @param verCode 当前版本号（versionCode 的字符串）
     * @param verName 当前版本名
     */
    @GET("app/update")
    Observable<Update> update(@Query("vercode") String verCode, @Query("vername") String verName);
}
