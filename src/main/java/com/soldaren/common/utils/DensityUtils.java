package com.soldaren.common.utils;

import android.content.res.Resources;

import androidx.annotation.DimenRes;

/**
 *  像素 & dp sp 单位转换
 */
public class DensityUtils {

    private DensityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 把dp转换为px
     *
     * @param dpValue dp值
     * @return px值
     */
    public static float dpToPx(float dpValue) {
        // Uses the system display metrics, so no Context is needed.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest whole pixel: 10dp at density 2.75
        // gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 资源转换为px
     *
     * @param resId 资源id
     * @return px值
     */
    public static int dimenToPx(@DimenRes int resId) {
        return ApplicationHolder.getAppContext().getResources().getDimensionPixelSize(resId);
    }

    /**
     * 把px值转换为dp
     *
     * @param px px值
     * @return dp值
     */
    public static float pxToDp(float px) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * 把px值转换为sp
     *
     * @param px px值
     * @return sp值
     */
    public static float pxToSp(float px) {
        // scaledDensity includes the user's font size setting, so the result changes when it
        // changes.
        float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (px / fontScale + 0.5f);
    }

    /**
     * 把sp值转换为px
     *
     * @param sp 大小
     */
    public static float spToPx(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

}
