/*
 * Runs one POST request on the network thread pool and reports the outcome through the callbacks
 * passed to execute. execute stores the configuration and callbacks, then submits this Runnable.
 * run sends the cache and start notices, checks connectivity, posts with retries, parses the body
 * with the parser given at construction, and reports either the parsed data or an error. When
 * callbackOnMain is set, each notice is posted to the main looper's Handler; otherwise it runs on
 * the network thread. cancel only sets a flag that is checked after the request finishes, so a
 * cancelled request is still sent but skips parsing and reports an error.
 */
package com.melnodex.msg.utils.network;

import android.os.Handler;
import android.os.Looper;

import http.HttpClient;
import http.Response;
import app.response.ResponseParser;
import app.response.ResponseWrapper;

import com.melnodex.msg.utils.NetworkStateUtil;
import com.melnodex.msg.utils.log.AppLog;
import com.melnodex.msg.utils.thread.ThreadManager;

import java.util.HashMap;

public class HttpRequest<T, V extends ResponseParser<T>> implements Runnable {


    private boolean cacheReturn;
    private boolean skipCache;
    private static final String PARSE_ERROR = "数据解析错误";
    private static final int MAX_RETRY = 2;
    private static String TAG = "DuoHttpRequest";
    private static HashMap<String,Long> requestTimes = new HashMap<>();
    private HttpCallbacks.CacheCallback<T> cacheCallback;
    private HttpCallbacks.ResultCallback<T> resultCallback;
    private HttpCallbacks.ErrorCallback errorCallback;

    private RequestConfig config;
    private ResponseParser<T> parser;
    /**
     * Volatile so that a cancel call made on another thread is seen by run on the network thread.
     */
    private volatile boolean cancelled = false;
    private boolean pending = true;
    private boolean callbackOnMain = true;

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread created
     * this object.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpRequest(V parser){
        this.parser = parser;
    }

    /**
     * Sends only the start event. Returns false when no cache callback was supplied.
     */
    private boolean notifyCacheHit(){
        if(cacheCallback == null){
            return false;
        }
        if(callbackOnMain){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cacheCallback.onCacheStart();
                }
            });
        }else {
            cacheCallback.onCacheStart();
        }
        return true;
    }

    private void notifyError(final Response response) {
        if(errorCallback != null) {
            if (callbackOnMain) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorCallback.onError(response);
                    }
                });
            }
            else
                errorCallback.onError(response);
        }
    }

    private void notifySuccess(final T result){
        AppLog.logDebug(TAG,"remote Handler");
        if(resultCallback == null)
            return;
        if (callbackOnMain) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onResult(result);
                }
            });
        }
        else
            resultCallback.onResult(result);
    }

    private void notifyStart(){
        if(resultCallback == null)
            return;
        if (callbackOnMain) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onStart();
                }
            });
        }
        else
            resultCallback.onStart();
    }

    public void cancel(){
        this.cancelled = true;
    }

    /**
     * run reads config without a null check, so this method has to set everything before the
     * Runnable is submitted.
     */
    public void execute(RequestConfig config,
                        HttpCallbacks.CacheCallback<T> cacheCallback,
                        boolean cacheReturn,
                        HttpCallbacks.ResultCallback<T> resultCallback,
                        HttpCallbacks.ErrorCallback errorCallback,
                        boolean skipCache,boolean callbackOnMain) {
        this.config = config;
        this.cacheCallback = cacheCallback;
        this.resultCallback = resultCallback;
        this.errorCallback = errorCallback;
        this.cacheReturn = cacheReturn;
        this.skipCache = skipCache;
        this.pending = false;
        this.callbackOnMain = callbackOnMain;

        ThreadManager.submit(ThreadManager.ThreadType.NET, this);
    }

    @Override
    public void run() {
        config.getCacheKey();
        Response response;

        // Cache and start notices go out before the connectivity check, so a listener gets onStart
        // even when the request then fails offline.
        notifyCacheHit();

        notifyStart();

        // When offline, reports an error with a user-facing message and sends no request.
        if(!NetworkStateUtil.isConnected()){
            response = new Response();
            response.errorMessage = "当前网络不可用，请检查你的网络设置";

            notifyError(response);
            return;
        }

        config.getInterval();
        int requestNum = 0;


        // one initial attempt plus up to MAX_RETRY retries
        do{

            AppLog.logDebug(TAG, "post :" + config.getUrl());
            AppLog.logDebug(TAG, "post :" + config.getPostData());

            response = new HttpClient().post(
        			config.getUrl(),config.getPostData());
            // With MAX_RETRY 2 the loop stops once requestNum reaches 3, so a server that keeps
            // failing is tried three times; the first success ends the loop early.
            requestNum++;

            AppLog.logDebug(TAG, "No." + requestNum +" return:" + config.getUrl());
        }while((response == null || !response.isSuccess()) && requestNum <= MAX_RETRY);


        AppLog.logDebug(TAG, response.describe());

        byte[] ret = response.data;
        // Success needs a successful status, a body and no cancellation. Any other case goes to
        // the error branch with the raw response.
        if (response.isSuccess() && ret != null && !cancelled) {
            ResponseWrapper<T> wrapper = parser.parseResponse(ret);
            // A body that parses to nothing is reported as an error, and the parse-failure message
            // replaces any message from the server.
            if(wrapper == null || wrapper.data == null) {
                AppLog.logDebug(TAG, "失败：" + response.detail);
                response.errorMessage = PARSE_ERROR;
                notifyError(response);
                return;
            }

            notifySuccess(wrapper.data);
        } else {
            AppLog.logDebug(TAG,config.getUrl() + "\r\n"
                    + response.status + "\r\r" + response.errorMessage);

            notifyError(response);
        }

    }
}
