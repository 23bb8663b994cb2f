/*
 * Groups static helpers for vendor push channels, each keyed on DeviceUtils.getVendorCode()
 * matched against the PushConstants brand codes. createChannel registers the IM notification
 * channel on OPPO devices with Android 8.0 or later. getBusinessId maps the brand to its channel
 * business ID. fetchToken reads the vendor token on the network executor and hands it to
 * dispatchToken, which posts the callback on the main thread. setHuaweiBadge sets the launcher
 * badge count on Huawei devices only. Unknown brands get 0 as business ID and an empty token.
 */
package com.pelbetix.app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.pelbetix.app.utils.DeviceUtils;
import com.hihonor.push.sdk.HonorPushCallback;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.log.Logger;
import com.soldaren.common.utils.ApplicationHolder;
import com.vivo.push.listener.IPushQueryActionListener;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * 推送管理器
 * 
 * <p>负责：
 * <ul>
 *   <li>Android 通知渠道管理（Channel 创建）</li>
 *   <li>根据设备品牌获取 token</li>
 *   <li>根据设备品牌获取 businessId（厂商通道业务ID）</li>
 * </ul>
 */
public class PushManager {
    
    private static final String LOG_TAG = "PushManager";
    
    /** Token 回调接口 */
    public interface PushTokenCallback {
        /**
         * Called on the main thread; an empty string is passed for unknown brands and for failed
         * vivo or Honor queries.
         */
        void onToken(String token);
    }
    
    /**
     * 创建通知渠道。
     * 
     * <p>只在 OPPO 设备上创建 IM 通知渠道（duobao_im）。
     * </p>
     */
    public static void createChannel(Context context) {
        // 只在 OPPO 设备上创建渠道
        if (!DeviceUtils.isOppo()) {
            return;
        }
        
        // NotificationChannel exists only from API 26, so older OPPO devices create nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IM 离线私信渠道
            NotificationChannel imChannel = new NotificationChannel(
                PushConstants.IM_CHANNEL_ID, "私信", NotificationManager.IMPORTANCE_DEFAULT);
            imChannel.setDescription("私信离线推送通知");
            
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            // A null NotificationManager means the channel is skipped without any error.
            if (nm != null) {
                nm.createNotificationChannel(imChannel);
            }
        }
    }
    
    /**
     * 根据设备品牌返回对应的 businessId（厂商推送通道ID）
     * 
     * @return businessId，如果未知品牌则返回 0
     */
    public static double getBusinessId() {
        // The int IDs widen to double on return; for example a Huawei device (brand 2001) yields
        // 33863.0, and any code not listed yields 0.0.
        int brand = DeviceUtils.getVendorCode();
        Logger.debug(LOG_TAG, "getBusinessId brand is " + brand);
        switch (brand) {
            case PushConstants.BRAND_HUAWEI:
                return PushConstants.BIZ_ID_HUAWEI;
            case PushConstants.BRAND_XIAOMI:
                return PushConstants.BIZ_ID_XIAOMI;
            case PushConstants.BRAND_MEIZU:
                return PushConstants.BIZ_ID_MEIZU;
            case PushConstants.BRAND_VIVO:
                return PushConstants.BIZ_ID_VIVO;
            case PushConstants.BRAND_OPPO:
                return PushConstants.BIZ_ID_OPPO;
            case PushConstants.BRAND_HONOR:
                return PushConstants.BIZ_ID_HONOR;
            default:
                return 0;
        }
    }
    
    /**
     * 根据设备品牌获取 token，结果在主线程回调
     *
     * @param callback token 回调接口
     */
    public static void fetchToken(PushTokenCallback callback) {
        // The vendor lookups run off the main thread; the result reaches the caller only through
        // dispatchToken.
        AppExecutors.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Starts empty so a brand code with no case reaches dispatchToken with "".
                String token = "";
                Context context = ApplicationHolder.getAppContext();
                switch (DeviceUtils.getVendorCode()) {
                    case PushConstants.BRAND_XIAOMI:
                        token = MiPushRegistar.getToken(context);
                        break;
                    case PushConstants.BRAND_HUAWEI:
                        token = HuaWeiRegister.getToken(context);
                        break;
                    case PushConstants.BRAND_OPPO:
                        token = OppoRegister.getToken(context);
                        break;
                    case PushConstants.BRAND_MEIZU:
                        token = MeizuRegister.getToken(context);
                        break;
                    case PushConstants.BRAND_VIVO:
                        // vivo returns its token asynchronously through this listener, which
                        // dispatches success or failure itself.
                        VivoRegister.getToken(context, new IPushQueryActionListener() {
                            @Override
                            public void onFail(Integer code) {
                                dispatchToken(callback, "");
                            }

                            @Override
                            public void onSuccess(String msg) {
                                dispatchToken(callback, msg);
                            }
                        });
                        // Returning here keeps the empty default at the end from being dispatched
                        // as a second callback; the Honor branch does the same.
                        return;
                    case PushConstants.BRAND_HONOR:
                        HonorRegister.getToken(context, new HonorPushCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                dispatchToken(callback, result);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dispatchToken(callback, "");
                            }
                        });
                        return;
                }
                dispatchToken(callback, token);
            }
        });
    }
    
    /**
     * A null callback drops the token; otherwise the call is posted to the main-thread executor,
     * so the caller never receives it synchronously.
     */
    private static void dispatchToken(PushTokenCallback callback, String token) {
        if (callback != null) {
            AppExecutors.getInstance().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onToken(token);
                }
            });
        }
    }

    /**
     * 华为角标设置
     * @param context 上下文
     * @param number 华为APP角标值
     */
    public static void setHuaweiBadge(Context context, int number) {
        // Every other brand returns before any work is done.
        if (DeviceUtils.getVendorCode() != PushConstants.BRAND_HUAWEI) {
            return;
        }
        Logger.info(LOG_TAG, "huawei badge = " + number);
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", "com.pelbetix.app.MainActivity");
            extra.putInt("badgenumber", number);
            // The Huawei launcher provider gets the package, the MainActivity class name and the
            // count; any Exception from this call is logged as a warning, not thrown.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
        } catch (Exception e) {
            Logger.warn(LOG_TAG, "huawei badge exception: " + e.getLocalizedMessage());
        }
    }
}
