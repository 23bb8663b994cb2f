// Stand-in for the phone makers' push SDKs (services no registry serves): a token comes from
// this stand-in's own registration for this install (a random id kept in the app's preferences).
package org.android.agoo.vivo;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;

import org.android.agoo.common.PushRegistration;

public class VivoRegister {
    public static void getToken(Context context, IPushQueryActionListener listener) {
        listener.onSuccess(PushRegistration.token(context, "vivo"));
    }
}
