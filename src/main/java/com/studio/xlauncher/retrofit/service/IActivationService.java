package com.studio.xlauncher.retrofit.service;

import com.studio.xlauncher.retrofit.entity.AppActivation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 激活（授权服务器）。提交设备信息，服务器决定是否签发激活码。
 */
public interface IActivationService {

    /**
     * @param deviceJson 设备信息 JSON（sign, vername, osvername, mac, sim, osid, androidver, iccid, model, uu）
     * @param verCode    当前版本号
     */
    @FormUrlEncoded
    @POST("app/activation")
    Observable<AppActivation> activation(@Field("data") String deviceJson, @Field("vercode") String verCode);
}
