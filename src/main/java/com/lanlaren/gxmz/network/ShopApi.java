/*
 * Declares a Retrofit GET to dynamic/detail that sends the id as a query parameter and answers
 * with DynamicData.
 */
package com.lanlaren.gxmz.network;

import com.lanlaren.gxmz.data.DynamicData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShopApi {

    @GET("dynamic/detail")
    Call<DynamicData> getDynamicDetail(@Query("id") String id);
}
