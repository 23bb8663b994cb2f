/*
 * Works out the device maker from the Build brand and manufacturer strings and maps it to a
 * PushConstants brand code. getVendorCode caches a matched code in vendorCode, so after a match
 * the checks do not run again in the process. With no match the code stays 0 and the checks are
 * repeated on the next call.
 */
package com.pelbetix.app.utils;

import android.os.Build;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.pelbetix.app.push.PushConstants;
import com.soldaren.common.utils.ApplicationHolder;

public class DeviceUtils {
    private static int vendorCode = 0;

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The order matters: isHonor runs before isHuawei because isHuawei also accepts the brand
     * "honor". A device whose brand and manufacturer are both "honor" gets BRAND_HONOR, while
     * brand "honor" with any other manufacturer falls through to BRAND_HUAWEI.
     */
    public static int getVendorCode() {
        if (vendorCode != 0) {
            return vendorCode;
        }
        if (isXiaomi()) {
            vendorCode = PushConstants.BRAND_XIAOMI;
        } else if (isHonor()) {
            vendorCode = PushConstants.BRAND_HONOR;
        } else if (isHuawei()) {
            vendorCode = PushConstants.BRAND_HUAWEI;
        } else if (isMeizu()) {
            vendorCode = PushConstants.BRAND_MEIZU;
        } else if (isOppo()) {
            vendorCode = PushConstants.BRAND_OPPO;
        } else if (isVivo()) {
            vendorCode = PushConstants.BRAND_VIVO;
        }
        return vendorCode;
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(getBrand()) || "xiaomi".equalsIgnoreCase(getManufacturer());
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(getBrand()) || "vivo".equalsIgnoreCase(getManufacturer());
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(getBrand()) || "realme".equalsIgnoreCase(getBrand()) || "oneplus".equalsIgnoreCase(getBrand()) || "oppo".equalsIgnoreCase(getManufacturer()) || "realme".equalsIgnoreCase(getManufacturer()) || "oneplus".equalsIgnoreCase(getManufacturer());
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(getBrand()) || "huawei".equalsIgnoreCase(getManufacturer()) || "honor".equalsIgnoreCase(getBrand());
    }

    public static boolean isHonor() {
        return "honor".equalsIgnoreCase(getBrand()) && "honor".equalsIgnoreCase(getManufacturer());
    }

    public static boolean isMeizu() {
        // Besides the string comparisons, this also uses the push SDK's own brand test with the
        // app context.
        return "meizu".equalsIgnoreCase(getBrand()) || "meizu".equalsIgnoreCase(getManufacturer()) || "22c4185e".equalsIgnoreCase(getBrand()) || MzSystemUtils.isBrandMeizu(ApplicationHolder.getAppContext());
    }
}
