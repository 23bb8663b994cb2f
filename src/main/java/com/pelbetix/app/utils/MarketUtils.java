package com.pelbetix.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class MarketUtils {
    private static final String BAIDU_APPSEARCH_PACKAGE = "com.baidu.appsearch";
    private static final String BBK_APPSTORE_PACKAGE = "com.bbk.appstore";
    private static final String GIONEE_MARKET_PACKAGE = "com.gionee.aora.market";
    private static final String GOAPK_MARKET_PACKAGE = "cn.goapk.market";
    private static final String HEYTAP_MARKET_PACKAGE = "com.heytap.market";
    private static final String HUAWEI_APPMARKET_PACKAGE = "com.huawei.appmarket";
    private static final String LENOVO_APPSTORE_PACKAGE = "com.lenovo.leos.appstore";
    private static final String LETV_APPSTORE_PACKAGE = "com.letv.app.appstore";
    private static final String MEIZU_MSTORE_PACKAGE = "com.meizu.mstore";
    private static final String OPPO_MARKET_PACKAGE = "com.oppo.market";
    private static final String PP_ASSISTANT_PACKAGE = "com.pp.assistant";
    private static final String QIHOO_APPSTORE_PACKAGE = "com.qihoo.appstore";
    private static final String SAMSUNG_APPS_PACKAGE = "com.sec.android.app.samsungapps";
    private static final String TENCENT_DOWNLOADER_PACKAGE = "com.tencent.android.qqdownloader";
    private static final String WANDOUJIA_PACKAGE = "com.wandoujia.phoenix2";
    private static final String XIAOMI_MARKET_PACKAGE = "com.xiaomi.market";

    /**
     * Opens the store page for packageName. Returns false if starting the activity throws, or on
     * Xiaomi when its own market is not installed.
     */
    public static boolean openMarketDetail(Activity activity, String packageName) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            // FLAG_ACTIVITY_NEW_TASK, as in AppUtils.installApk.
            intent.setFlags(268435456);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            boolean canOpen = false;
            if ("xiaomi".equalsIgnoreCase(Build.BRAND)) {
                // Xiaomi devices only open through their own market
                if (AppUtils.isPackageInstalled("com.xiaomi.market")) {
                    canOpen = true;
                    intent.setPackage("com.xiaomi.market");
                }
            } else {
                // Other devices use the first installed market, or the system chooser
                if (AppUtils.isPackageInstalled("com.huawei.appmarket")) {
                    // Order sets preference: when several markets are installed, the first one in
                    // this chain gets the intent.
                    intent.setPackage("com.huawei.appmarket");
                } else if (AppUtils.isPackageInstalled("com.oppo.market")) {
                    intent.setPackage("com.oppo.market");
                } else if (AppUtils.isPackageInstalled("com.heytap.market")) {
                    intent.setPackage("com.heytap.market");
                } else if (AppUtils.isPackageInstalled("com.bbk.appstore")) {
                    intent.setPackage("com.bbk.appstore");
                } else if (AppUtils.isPackageInstalled("com.xiaomi.market")) {
                    intent.setPackage("com.xiaomi.market");
                } else if (AppUtils.isPackageInstalled("com.lenovo.leos.appstore")) {
                    intent.setPackage("com.lenovo.leos.appstore");
                } else if (AppUtils.isPackageInstalled("com.letv.app.appstore")) {
                    intent.setPackage("com.letv.app.appstore");
                } else if (AppUtils.isPackageInstalled("com.gionee.aora.market")) {
                    intent.setPackage("com.gionee.aora.market");
                } else if (AppUtils.isPackageInstalled("com.meizu.mstore")) {
                    intent.setPackage("com.meizu.mstore");
                } else if (AppUtils.isPackageInstalled("com.tencent.android.qqdownloader")) {
                    intent.setPackage("com.tencent.android.qqdownloader");
                } else if (AppUtils.isPackageInstalled("com.baidu.appsearch")) {
                    intent.setPackage("com.baidu.appsearch");
                } else if (AppUtils.isPackageInstalled("com.qihoo.appstore")) {
                    intent.setPackage("com.qihoo.appstore");
                } else if (AppUtils.isPackageInstalled("com.wandoujia.phoenix2")) {
                    intent.setPackage("com.wandoujia.phoenix2");
                } else if (AppUtils.isPackageInstalled("com.pp.assistant")) {
                    intent.setPackage("com.pp.assistant");
                } else if (AppUtils.isPackageInstalled("cn.goapk.market")) {
                    intent.setPackage("cn.goapk.market");
                } else if (AppUtils.isPackageInstalled("com.sec.android.app.samsungapps")) {
                    intent.setPackage("com.sec.android.app.samsungapps");
                }
                canOpen = true;
            }
            // Only the Xiaomi branch can reach here with canOpen false.
            if (!canOpen) {
                return false;
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
