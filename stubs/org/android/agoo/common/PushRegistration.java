// Stand-in for the phone makers' push SDKs (services no registry serves): a token comes from
// this stand-in's own registration for this install (a random id kept in the app's preferences).
package org.android.agoo.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushRegistration {
    private PushRegistration() {
    }

    /** This install's token with the vendor, made on first use and kept. */
    public static synchronized String token(Context context, String vendor) {
        SharedPreferences prefs = context.getSharedPreferences("agoo_push_registration", Context.MODE_PRIVATE);
        String token = prefs.getString(vendor, null);
        if (token == null) {
            token = vendor + "_" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(vendor, token).apply();
        }
        return token;
    }
}
