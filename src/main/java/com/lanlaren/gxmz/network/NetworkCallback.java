/*
 * The outcome of one request: a parsed body, or the failure.
 */
package com.lanlaren.gxmz.network;

public interface NetworkCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable e);
}
