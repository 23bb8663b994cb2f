/*
 * Shows an in-app banner at the top of the current activity's content view, fills it from a
 * NotificationData and removes it after five seconds, on a swipe or on a tap. show() runs
 * showNotification on the main thread, either directly or through a main-looper Handler. A single
 * view holder is built once and reused for later banners. Each banner shown replaces the previous
 * one and restarts the removal timer. A tap brings MainActivity forward and sends the
 * notification's type and content to Flutter.
 */
package com.pelbetix.app.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.pelbetix.app.App;
import com.pelbetix.app.MainActivity;
import com.pelbetix.app.R;
import com.pelbetix.app.plugin.DDPluginHandler;
import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.log.Logger;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;

import java.util.HashMap;

public class InternalNotificationManager {
    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final InternalNotificationManager INSTANCE = new InternalNotificationManager();
    }
    private static final String TAG = "InternalNotification";

    private static final int DISMISS_DELAY_MS = 5000;

    private static final int MARGIN_PX = (int) DensityUtils.dpToPx(12f);

    public static InternalNotificationManager getInstance() {
        return InternalNotificationManager.SingletonHolder.INSTANCE;
    }

    /**
     * The pending auto-removal posted on handler, or null when none is pending; cancelDismiss is
     * what clears it.
     */
    private Runnable dismissRunnable;

    private void cancelDismiss() {
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
    }

    /**
     * Kept after removeCurrentView so the next show reuses the same view; it is set to null only
     * by dismiss, after which a fresh view is built.
     */
    private NotificationViewHolder currentHolder;

    /**
     * Binds one inflated banner view and records which activity and data it currently shows; the
     * listeners read activity and data when an event arrives.
     */
    private static class NotificationViewHolder {
        Activity activity;
        NotificationData data;
        View view;
        ImageView iconView;
        TextView titleView;
        TextView descView;
        TextView buttonView;

        public NotificationViewHolder(View view) {
            this.view = view;
            iconView = view.findViewById(R.id.image_iv);
            titleView = this.view.findViewById(R.id.title_tv);
            descView = this.view.findViewById(R.id.desc_tv);
            buttonView = this.view.findViewById(R.id.right_tv);
        }

        public void bind(NotificationData notification) {
            // An empty icon URL hides the image. Otherwise it is loaded circle-cropped, with the
            // default avatar as placeholder and on error.
            if (TextUtils.isEmpty(notification.icon)) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);

                RequestOptions options = RequestOptions.circleCropTransform().placeholder(R.mipmap.ic_default_avatar)
                        .error(R.mipmap.ic_default_avatar);
                ImageLoader.loadImageWithCallback(notification.icon, iconView, options, null);
            }
            titleView.setText(notification.title);
            descView.setText(notification.description);
            if (TextUtils.isEmpty(notification.buttonText)) {
                // An empty buttonText falls back to a fixed default label.
                buttonView.setText("去看看");
            } else {
                buttonView.setText(notification.buttonText);
            }
        }

        /**
         * Nulling activity and data makes the tap and swipe handlers ignore late events on a
         * detached banner and drops the activity reference.
         */
        public void clear() {
            activity = null;
            data = null;
        }
    }

    /**
     * Detaches the banner from its parent but keeps currentHolder, so the view can be attached
     * again by the next show.
     */
    private void removeCurrentView() {
        if (currentHolder != null) {
            currentHolder.clear();
            ViewGroup parent = (ViewGroup) currentHolder.view;
            if (parent != null && parent.getParent() instanceof ViewGroup) {
                try {
                    ((ViewGroup) parent.getParent()).removeView(parent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showNotification(NotificationData data) {
        // Falls back to MainActivity's instance when no top activity is known; if that is also
        // finished, nothing is shown.
        Activity activity = App.getTopActivity();
        if (activity == null) {
            activity = MainActivity.getInstance();
        }
        if (ActivityUtils.isActivityDead(activity)) {
            return;
        }

        if (data == null) {
            return;
        }

        ViewGroup parent = activity.findViewById(android.R.id.content);
        if (parent == null) {
            return;
        }
        // First show builds the view and its listeners; later shows detach the existing view
        // first, since a View can have only one parent.
        NotificationViewHolder holder = currentHolder;
        if (holder == null) {
            // Built on the application context, so reusing it over another activity keeps no
            // finished activity alive.
            InternalNotificationView view = new InternalNotificationView(activity.getApplicationContext());
            view.setOnClickNotificationListener(new InternalNotificationView.OnNotificationActionListener() {
                @Override
                public void onSlide() {
                    // Reads currentHolder at event time, because this listener is created once and
                    // outlives every individual banner.
                    NotificationViewHolder holder = currentHolder;
                    if (holder == null) {
                        return;
                    }

                    Activity activity = holder.activity;
                    NotificationData data = holder.data;
                    // After removeCurrentView has cleared the holder, data is null, so a second
                    // gesture on the same banner does nothing.
                    if (ActivityUtils.isActivityDead(activity) || data == null) {
                        return;
                    }

                    Logger.log(TAG, "slide internal notification : " + data.title);

                    cancelDismiss();
                    removeCurrentView();
                }

                @Override
                public void onClick() {
                    NotificationViewHolder holder = currentHolder;
                    if (holder == null) {
                        return;
                    }

                    Activity activity = holder.activity;
                    NotificationData data = holder.data;
                    if (ActivityUtils.isActivityDead(activity) || data == null) {
                        return;
                    }

                    Logger.log(TAG, "click internal notification : " + data.title);

                    cancelDismiss();

                    // delete the notification view
                    removeCurrentView();

                    // Only needed when the banner sat over another activity; SINGLE_TOP avoids
                    // stacking a second MainActivity if it is already on top.
                    if (!(activity instanceof MainActivity)) {
                        try {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("type", data.type);
                    params.put("content", data.content);
                    DDPluginHandler.sendToFlutter("onInternalNotificationClick", params);
                }
            });
            holder = new NotificationViewHolder(view);
            currentHolder = holder;
        } else {
            removeCurrentView();
        }
        // Set after removeCurrentView, which cleared both fields on the reuse path.
        holder.activity = activity;
        holder.data = data;
        holder.bind(data);
        // Full width below the status bar, with 12 dp gaps on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenUtils.getStatusBarHeight();
        params.rightMargin = params.leftMargin = MARGIN_PX;
        try {
            parent.addView(holder.view, params);
        } catch (Exception e) {
            e.printStackTrace();

            // Dropping the holder here means the next show builds a new view instead of reusing
            // the one that failed to attach.
            this.dismiss();
            return;
        }
        Logger.log(TAG, "show internal notification : ");

        // cancel the previous dismiss operation.
        cancelDismiss();

        // delay to dismiss the internal notification view.
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissRunnable = null;

                removeCurrentView();
            }
        };
        handler.postDelayed(dismissRunnable, DISMISS_DELAY_MS);
    }

    /**
     * Unlike removeCurrentView, also forgets the holder and any pending timer.
     */
    public void dismiss() {
        if (currentHolder != null) {
            removeCurrentView();
            currentHolder = null;
        }
        cancelDismiss();
    }

    private static final int WHAT_SHOW = 1000;

    /**
     * Main-looper handler that runs queued shows and the removal timer on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SHOW:
                    try {
                        NotificationData data = (NotificationData) msg.obj;
                        showNotification(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public void show(NotificationData data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                showNotification(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Drops a queued show that has not run yet. If background calls for A and then B
            // arrive before the queue is handled, only B is shown.
            handler.removeMessages(WHAT_SHOW);
            Message msg = new Message();
            msg.what = WHAT_SHOW;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    private InternalNotificationManager() {
    }
}
