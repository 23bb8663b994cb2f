/*
 * Wraps each response body in a ProgressResponseBody keyed by the request URL's string form, which
 * must equal the key given to DownloadProgressRegistry.register for progress to be reported.
 */
package com.soldaren.common.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用带进度回调的响应体包装原响应
 */
public class ProgressInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResponse = chain.proceed(request);

        String url = request.url().toString();

        return originalResponse.newBuilder().body(
                new ProgressResponseBody(url, originalResponse.body())).build();
    }
}
