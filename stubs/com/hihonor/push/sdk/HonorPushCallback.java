// Stand-in for the phone makers' push SDKs (services no registry serves): a token comes from
// this stand-in's own registration for this install (a random id kept in the app's preferences).
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMessage);
}
