package com.lanlaren.gxmz.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class NetworkUtils {

    /**
     * Runs the call in the background; a body goes to onSuccess, an HTTP error or a network
     * failure to onFailure.
     */
    public static <T> void fetchInfo(Call<T> call, final NetworkCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A success with no body, such as 204, goes to onFailure as an HttpException.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors, cancellation and failed conversions land here.
                callback.onFailure(t);
            }
        });
    }
}
