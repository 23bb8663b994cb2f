// Stand-in for Umeng push (a push service no registry serves).
// The click of an offline (phone maker channel) notification opens an activity whose intent
// carries the message JSON as the extra "body"; this turns it into a UMessage for onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

import com.umeng.message.common.UPLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UmengNotifyClick {
    public void onCreate(Activity activity, Intent intent) {
        handle(intent);
    }

    public void onNewIntent(Intent intent) {
        handle(intent);
    }

    private void handle(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra("body");
        if (body == null && intent != null && intent.getData() != null) {
            body = intent.getData().getQueryParameter("body");
        }
        if (body == null) {
            return;
        }
        try {
            onMessage(new UMessage(new JSONObject(body)));
        } catch (JSONException e) {
            UPLog.e("UmengNotifyClick", "bad message: ", e.getMessage());
        }
    }

    protected abstract void onMessage(UMessage message);
}
