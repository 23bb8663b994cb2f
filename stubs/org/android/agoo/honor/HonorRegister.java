// Stand-in for the phone makers' push SDKs (services no registry serves): a token comes from
// this stand-in's own registration for this install (a random id kept in the app's preferences).
package org.android.agoo.honor;

import android.content.Context;

import com.hihonor.push.sdk.HonorPushCallback;

import org.android.agoo.common.PushRegistration;

public class HonorRegister {
    public static void getToken(Context context, HonorPushCallback<String> callback) {
        callback.onSuccess(PushRegistration.token(context, "honor"));
    }
}
