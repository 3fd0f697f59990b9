/*
 * Each call builds a new OkHttp client and Retrofit instance for ShopApi.
 */
package com.lanlaren.gxmz.network;

import android.os.Handler;
import android.os.Looper;

import com.lanlaren.gxmz.Utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppNetworkUtils {

    /**
     * The shop API whose requests carry the app's cookie once Utils.appCookie is set; results
     * come back on the main thread.
     */
    public static ShopApi initHeadersRetrofitApi() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            // The cookie is read on every request, so a cookie set after this client was built is
            // still sent.
            if (Utils.appCookie() != null) {
                request.header("Cookie", Utils.appCookie().getName() + "=" + Utils.appCookie().getValue());
            }
            return chain.proceed(request.build());
        }).build();
        // Retrofit delivers callbacks through this executor, so NetworkUtils reaches onSuccess and
        // onFailure on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(ApiConfig.BASE_URL)
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ShopApi.class);
    }
}
