/*
 * Fetches one image URL for Glide over OkHttp and returns the response body as an InputStream.
 * loadData builds a request from the GlideUrl's string form and headers, keeps Glide's callback
 * and enqueues the call. The result arrives later on an OkHttp thread through onResponse or
 * onFailure, which this class implements as the call's Callback. A successful response leaves its
 * body and stream in fields until Glide calls cleanup, and cancel may run from another thread
 * while the call is in flight.
 */
package com.soldaren.common.okhttp;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 构造方式详见 {@link com.soldaren.common.okhttp.OkHttpModelLoader#buildLoadData} 方法
 */
public class OkHttpDataFetcher implements DataFetcher<InputStream>, Callback {
    private static final String TAG = "OkHttpFetcher";

    private final Call.Factory callFactory;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * Volatile because cancel may run on a different thread from the one that assigned the call in
     * loadData.
     */
    private volatile Call call;
    private DataFetcher.DataCallback<? super InputStream> callback;

    public OkHttpDataFetcher(Call.Factory callFactory, GlideUrl glideUrl) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
    }

    @Override
    @NonNull
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }

        if (responseBody != null) {
            responseBody.close();
        }

        callback = null;
    }

    @Override
    public void cancel() {
        // Copied to a local so the null check and cancel act on the same call even if the field is
        // reassigned meanwhile.
        Call localCall = call;
        if (localCall != null) {
            localCall.cancel();
        }
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(@NonNull Priority priority,
                         @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        // Every header carried by the GlideUrl is copied; addHeader keeps repeated names instead
        // of replacing them.
        for (Map.Entry<String, String> header : glideUrl.getHeaders().entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }

        //构建请求
        Request request = requestBuilder.build();//Okhttp的请求类
        // Stored before enqueue because onResponse and onFailure read this field and may run as
        // soon as the call is queued.
        this.callback = callback;

        //把请求体和回调放入call中
        call = callFactory.newCall(request);
        call.enqueue(this);//使用这个请求构建的Call对象异步的让服务器去响应请求
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OkHttp failed to obtain result", e);
        }

        callback.onLoadFailed(e);//告诉上层Okhttp没有获取数据
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        responseBody = response.body();//获取响应体
        // A non-2xx status, e.g. 404, reaches Glide as an HttpException carrying the message and
        // code instead of data.
        if (response.isSuccessful()) { // 没出错
            // checkNotNull throws when the body is missing; the length is -1 when the server
            // declares none.
            long contentLength = Preconditions.checkNotNull(responseBody).contentLength();

            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);

            callback.onDataReady(stream);

        } else {
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }
}
