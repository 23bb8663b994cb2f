package com.pelbetix.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class MarketUtils {
    /**
     * Package names of store apps the intent can be pinned to; the search order is set in
     * openMarketDetail, not by the order of these fields.
     */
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

    public static boolean openMarketDetail(Activity activity, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK opens the store in its own task instead of on the caller's
            // back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            boolean canOpen = false;
            if ("xiaomi".equalsIgnoreCase(Build.BRAND)) {
                // Xiaomi devices only open through their own market
                if (AppUtils.isPackageInstalled(XIAOMI_MARKET_PACKAGE)) {
                    canOpen = true;
                    intent.setPackage(XIAOMI_MARKET_PACKAGE);
                }
            } else {
                // Other devices use the first installed market, or the system chooser
                if (AppUtils.isPackageInstalled(HUAWEI_APPMARKET_PACKAGE)) {
                    // The first installed package wins, e.g. with both HUAWEI_APPMARKET_PACKAGE
                    // and XIAOMI_MARKET_PACKAGE present, the intent goes to
                    // HUAWEI_APPMARKET_PACKAGE. Each check is a separate package-manager lookup,
                    // so up to sixteen run.
                    intent.setPackage(HUAWEI_APPMARKET_PACKAGE);
                } else if (AppUtils.isPackageInstalled(OPPO_MARKET_PACKAGE)) {
                    intent.setPackage(OPPO_MARKET_PACKAGE);
                } else if (AppUtils.isPackageInstalled(HEYTAP_MARKET_PACKAGE)) {
                    intent.setPackage(HEYTAP_MARKET_PACKAGE);
                } else if (AppUtils.isPackageInstalled(BBK_APPSTORE_PACKAGE)) {
                    intent.setPackage(BBK_APPSTORE_PACKAGE);
                } else if (AppUtils.isPackageInstalled(XIAOMI_MARKET_PACKAGE)) {
                    intent.setPackage(XIAOMI_MARKET_PACKAGE);
                } else if (AppUtils.isPackageInstalled(LENOVO_APPSTORE_PACKAGE)) {
                    intent.setPackage(LENOVO_APPSTORE_PACKAGE);
                } else if (AppUtils.isPackageInstalled(LETV_APPSTORE_PACKAGE)) {
                    intent.setPackage(LETV_APPSTORE_PACKAGE);
                } else if (AppUtils.isPackageInstalled(GIONEE_MARKET_PACKAGE)) {
                    intent.setPackage(GIONEE_MARKET_PACKAGE);
                } else if (AppUtils.isPackageInstalled(MEIZU_MSTORE_PACKAGE)) {
                    intent.setPackage(MEIZU_MSTORE_PACKAGE);
                } else if (AppUtils.isPackageInstalled(TENCENT_DOWNLOADER_PACKAGE)) {
                    intent.setPackage(TENCENT_DOWNLOADER_PACKAGE);
                } else if (AppUtils.isPackageInstalled(BAIDU_APPSEARCH_PACKAGE)) {
                    intent.setPackage(BAIDU_APPSEARCH_PACKAGE);
                } else if (AppUtils.isPackageInstalled(QIHOO_APPSTORE_PACKAGE)) {
                    intent.setPackage(QIHOO_APPSTORE_PACKAGE);
                } else if (AppUtils.isPackageInstalled(WANDOUJIA_PACKAGE)) {
                    intent.setPackage(WANDOUJIA_PACKAGE);
                } else if (AppUtils.isPackageInstalled(PP_ASSISTANT_PACKAGE)) {
                    intent.setPackage(PP_ASSISTANT_PACKAGE);
                } else if (AppUtils.isPackageInstalled(GOAPK_MARKET_PACKAGE)) {
                    intent.setPackage(GOAPK_MARKET_PACKAGE);
                } else if (AppUtils.isPackageInstalled(SAMSUNG_APPS_PACKAGE)) {
                    intent.setPackage(SAMSUNG_APPS_PACKAGE);
                }
                // Set whatever the lookups found, so on these devices only an exception can
                // produce false.
                canOpen = true;
            }
            if (!canOpen) {
                return false;
            }
            // A true return means startActivity returned without throwing, not that the store page
            // loaded.
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
