package com.studio.xlauncher.retrofit.service;

import com.studio.xlauncher.retrofit.entity.BaseModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 上传日志。
 */
public interface IUpLogService {

    /**
     * @param logs 服务中的日志，每条一行
     */
    @FormUrlEncoded
    @POST("app/uplogs")
    Observable<BaseModel> uplogs(@Field("logs") String logs);
}
