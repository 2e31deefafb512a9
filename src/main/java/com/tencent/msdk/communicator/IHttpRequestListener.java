package com.tencent.msdk.communicator;

/**
 * HttpRequestManager calls these on its request thread, not the main thread.
 */
public interface IHttpRequestListener {
    /**
     * Any HTTP answer, whatever its status; netContent is null when the answer has no body.
     */
    void onSuccess(String netContent, int statusCode, int what);

    /**
     * The request did not get an HTTP answer (statusCode 0).
     */
    void onFailure(String errorContent, int statusCode, int what);
}
