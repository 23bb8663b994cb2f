/*
 * Callback contracts for an HTTP request. Cache and result callbacks each get a start notice
 * before their value, and error callbacks receive the failed Response. The Empty classes are no-op
 * implementations for callers that need only some of these events.
 */
package com.melnodex.msg.utils.network;

import http.Response;

public interface HttpCallbacks<T> {
    int INVALID_VALUE = -1;
    interface CacheCallback<T>{
        void onCacheStart();
        void onCacheResult(T result);
    }

    interface ResultCallback<T>{
        void onStart();
        void onResult(T result);
    }

    interface ErrorCallback{
        void onError(Response e);
    }

    class EmptyResultCallback<T> implements ResultCallback<T>{

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(T result) {

        }
    }

    class EmptyCacheCallback<T> implements CacheCallback<T>{

        @Override
        public void onCacheStart() {
        }

        @Override
        public void onCacheResult(T result) {

        }
    }
}
