/*
 * Holds one recognition box with its confidence and, after cropping, the saved image path; width
 * and height are derived from rect, and compareTo orders results by descending confidence.
 */
package com.pelbetix.app.shitu;

import androidx.annotation.Keep;

//识图的识别结果
@Keep
public class ShituResult implements Comparable<ShituResult> {
    public String path; //裁剪图的路径
    //图像的位置
    public int[] rect; //裁剪图4边位置，数组依次为左、上、右、下
    public float[] vec; //对应元素的向量
    //识别结果的自信程度
    public float confidence; //0 - 1.0
    public String filter; //过滤标记

    //获取图像的宽高
    public int getWidth() {
        // A null rect or one with fewer than four entries gives 0, which ImageDetector skips as
        // invalid.
        if (rect != null && rect.length >= 4) {
            return rect[2] - rect[0];
        } else {
            return 0;
        }
    }

    public int getHeight() {
        if (rect != null && rect.length >= 4) {
            return rect[3] - rect[1];
        } else {
            return 0;
        }
    }

    @Override
    public int compareTo(ShituResult other) {
        // Higher confidence sorts first, so sorting puts the most confident result at index 0.
        if (this.confidence > other.confidence) {
            return -1;
        } else if (this.confidence < other.confidence) {
            return 1;
        } else {
            return 0;
        }
    }
}
