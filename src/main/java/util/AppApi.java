package util;

import model.Tipsmodel;
import model.VidModel;
import model.WhatisKModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * All three calls request the base URL itself; only the view, pagecode and type query values
 * distinguish them.
 */
public interface AppApi {

    /* Videos List Api*/

    @GET(".")
    Call<VidModel> VideosAPI(@Query("view") String view, @Query("pagecode") int pagecode,@Query("type") String snty);

    /* Tips List Api*/

    @GET(".")
    Call<Tipsmodel> getTipAPI(@Query("view") String view, @Query("pagecode") int pagecode, @Query("type") String devotnal);

    /* WhatisK List Api*/

    @GET(".")
    Call<WhatisKModel> sWhatisAPI(@Query("view") String view, @Query("pagecode") int pagecode, @Query("type") String FTSD);

}
