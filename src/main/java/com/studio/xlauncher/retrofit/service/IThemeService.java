package com.studio.xlauncher.retrofit.service;

import com.studio.xlauncher.retrofit.entity.AlbumInfoRes;
import com.studio.xlauncher.retrofit.entity.AlbumRes;
import com.studio.xlauncher.retrofit.entity.CarBrandRes;
import com.studio.xlauncher.retrofit.entity.CarModelRes;
import com.studio.xlauncher.retrofit.entity.CategoryInfoRes;
import com.studio.xlauncher.retrofit.entity.CategoryRes;
import com.studio.xlauncher.retrofit.entity.ThemeRes;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Online theme catalogue. Every call sends the app version code as "vercode".
 */
public interface IThemeService {

    /**
     * All categories (classlist); type 1 lists car brands, type 2 lists themes.
     */
    @GET("theme/categories")
    Observable<CategoryRes> getAllCategory(@Query("vercode") String verCode);

    /**
     * Car brands (lv1_list) of a car category.
     */
    @GET("theme/brands")
    Observable<CarBrandRes> getAllCarBrand(@Query("vercode") String verCode, @Query("cfid") int cfid);

    /**
     * Car models (lv2_list) of a brand.
     */
    @GET("theme/models")
    Observable<CarModelRes> getAllCarModel(@Query("vercode") String verCode, @Query("lv1_id") int lv1Id);

    /**
     * Themes (xt_list) of a car model.
     */
    @GET("theme/model_themes")
    Observable<ThemeRes> getAllThemeOfCarModel(@Query("vercode") String verCode, @Query("lv2_id") int lv2Id);

    /**
     * Themes (themelist) of a theme category.
     */
    @GET("theme/category_themes")
    Observable<CategoryInfoRes> getAllThemeOfCategory(@Query("vercode") String verCode, @Query("cfid") int cfid);

    /**
     * One album with its themes; abid -1 asks for the newest album.
     */
    @GET("theme/album")
    Observable<AlbumInfoRes> getAlbumInfo(@Query("vercode") String verCode, @Query("abid") int abid);

    /**
     * All albums (ablist), newest first, for the album history.
     */
    @GET("theme/albums")
    Observable<AlbumRes> getAllAlbum(@Query("vercode") String verCode);
}
