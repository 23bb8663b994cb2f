// Stand-in for the phone makers' push SDKs (services no registry serves): a token comes from
// this stand-in's own registration for this install (a random id kept in the app's preferences).
package org.android.agoo.xiaomi;

import android.content.Context;

import org.android.agoo.common.PushRegistration;

public class MiPushRegistar {
    public static String getToken(Context context) {
        return PushRegistration.token(context, "xiaomi");
    }
}
