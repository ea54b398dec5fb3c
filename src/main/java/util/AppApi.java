/*
 * Declares Retrofit GET endpoints that all request the base URL itself. They differ only in the
 * response model that Gson parses, and each sends the same view, pagecode and type query
 * parameters.
 */
package util;

import model.Tipsmodel;
import model.VidModel;
import model.WhatisKModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppApi {

    /* Videos List Api*/

    @GET(".")
    Call<VidModel> getVideosAPI(@Query("view") String view, @Query("pagecode") int pagecode,@Query("type") String type);

    /* Tips List Api*/

    @GET(".")
    Call<Tipsmodel> getTipAPI(@Query("view") String view, @Query("pagecode") int pagecode, @Query("type") String type);

    /* WhatisK List Api*/

    @GET(".")
    Call<WhatisKModel> getWhatisAPI(@Query("view") String view, @Query("pagecode") int pagecode, @Query("type") String type);

}
