/*
 * Turns recognition boxes for a bitmap into at most three cropped image files, or one in-memory
 * crop, reported through DetectCallback. detectAndCrop filters boxes by aspect ratio, share of the
 * image and confidence, using looser rules when redo is true. On a first pass with no survivors it
 * falls back to filterByArea; with a single survivor under 0.6 confidence it returns that crop via
 * onBitmap. Otherwise each kept box is cut by cropBitmap, saved as JPEG by cropToFile in a
 * directory prepareCacheDir clears on first use, and returned through onResults with path set.
 */
package com.pelbetix.app.shitu;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.soldaren.common.utils.ApplicationHolder;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//根据识别结果过滤并裁剪图片
public class ImageDetector {
    private static final String LOG_TAG = "ImageDetector";
    private static final int MAX_RESULTS = 3; //最大的结果数量

    /**
     * Empty until prepareCacheDir first runs; after that the stored path is reused and the
     * directory is not cleared again.
     */
    private static String cacheDir = "";

    /**
     * 过滤掉面积太小的元素，其余加入到结果元素中
     */
    private static List<ShituResult> filterByArea(int width,
                                                  int height,
                                                  int pixelTotal, //图像总像素数
                                                  List<ShituResult> allResults) {
        List<ShituResult> filterResults = new ArrayList<>();
        // Starts at 2% of the image and drops by 1% after each pass; the loop ends once this falls
        // below 1%, so at most two passes run, at 0.02 and then 0.01.
        float validWidthPercent = 0.02f; //最小像素比例

        while (true) {
            // Each pass rescans all boxes; only the area threshold differs between passes.
            for (int i = 0; i < allResults.size(); i++) {
                ShituResult result = allResults.get(i);
                int rWidth = result.getWidth();
                int rHeight = result.getHeight();
                if (rWidth <= 0 || rHeight <= 0) {
                    continue;
                }

                //如果识别结果的宽比例大于某个阈值，则略过该元素
                if (rWidth * 1f / rHeight > 5) {
                    continue;
                }

                //如果识别结果的高比例大于某个阈值，则略过该元素
                if (rHeight * 1f / rWidth > 5) {
                    continue;
                }

                //如果识别元素占整个图像比例低于某个阈值，或者
                //识别元素的宽高比例如果小于某个阈值，且识别结果的自信度较低，则略过该结果
                if (rWidth * rHeight * 1f / pixelTotal < validWidthPercent) {
                    // For example a 100x80 box in a 1000x1000 image covers 0.008, below both 0.02
                    // and 0.01, so it is dropped on every pass.
                    continue;
                }
                // A box narrower or shorter than 5% of the image is kept only if its confidence is
                // at least 0.2.
                if ((rWidth * 1f / width < 0.05 || rHeight * 1f / height < 0.05) &&
                        result.confidence < 0.2) {
                    continue;
                }

                result.filter = "filterByPercentArea";
                filterResults.add(result);
                // The break leaves only the for loop; the outer loop then stops because the list
                // is no longer empty.
                if (filterResults.size() >= MAX_RESULTS) {
                    break;
                }
            }

            //识别结果数量太少了，将阈值降低一个比例
            validWidthPercent -= 0.01f;
            if (!filterResults.isEmpty() || validWidthPercent < 0.01f) {
                break;
            }
        }

        return filterResults;
    }

    /**
     * Expects cropRect as left, top, right, bottom in src pixels; returns null when the rect is
     * inverted or passes the right or bottom edge, or when createBitmap throws, for example on a
     * zero width or height.
     */
    public static Bitmap cropBitmap(Bitmap src,
                                    int[] cropRect,
                                    boolean scaleIfBigger) {
        int left = cropRect[0];
        int top = cropRect[1];
        int right = cropRect[2];
        int bottom = cropRect[3];
        int width = right - left;
        int height = bottom - top;
        if (left > right || top > bottom || right > src.getWidth() || bottom > src.getHeight()) {
            return null;
        }

        try {
            Bitmap croppedBitmap = Bitmap.createBitmap(src, left, top, width, height);
            // Only with scaleIfBigger, a crop whose width or height exceeds 640 is passed to
            // BitmapUtil.scaleDownBitmap with 640; a 1280x600 crop qualifies, 640x640 does not.
            if (scaleIfBigger && (croppedBitmap.getWidth() > 640
                    || croppedBitmap.getHeight() > 640)) {
                return BitmapUtil.scaleDownBitmap(croppedBitmap, 640);
            } else {
                return croppedBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Crops with scaling enabled and writes a .jpg named by System.nanoTime() into the cache
     * directory; null means the crop or the save failed.
     */
    public static String cropToFile(Bitmap bitmap, int[] cropRect) {
        try {
            Bitmap croppedBitmap = cropBitmap(bitmap, cropRect, true);
            if (croppedBitmap == null) {
                return null;
            }

            String cacheDir = prepareCacheDir();
            // Run on every call because prepareCacheDir returns the stored path without checking
            // that the directory still exists.
            FileUtils.createDirectoryStrict(cacheDir);
            String finalPath = cacheDir + "/crop_" + System.nanoTime() + ".jpg";
            if (BitmapUtil.saveBitmap(croppedBitmap, finalPath)) {
                return finalPath;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the external cache dir when storage is mounted and that dir is available, else the
     * internal cache dir, with shitu_image appended.
     */
    private static String prepareCacheDir() {
        if (!TextUtils.isEmpty(cacheDir)) {
            return cacheDir;
        }

        Context context = ApplicationHolder.getAppContext();
        String imageCacheDir;
        if (FileUtils.isExternalStorageMounted()) {
            File cacheDirFile = context.getExternalCacheDir();
            if (cacheDirFile != null) {
                imageCacheDir = cacheDirFile.getPath();
            } else {
                imageCacheDir = context.getCacheDir().getPath();
            }
        } else {
            imageCacheDir = context.getCacheDir().getPath();
        }
        imageCacheDir += "/shitu_image";

        cacheDir = imageCacheDir;
        File file = new File(cacheDir);
        // Files left from earlier runs are removed on first use; cropToFile creates the directory
        // again before each save.
        if (file.exists() && file.isDirectory()) {
            FileUtils.deleteRecursively(file); //删除之前的文件
        } else {
            FileUtils.ensureDirectory(file); //创建缓存目录
        }

        return cacheDir;
    }

    /**
     * 过滤识别结果，并按结果的位置裁剪图片。
     * 返回的ShituResult中，path表示裁剪出来的图片路径
     * 返回的结果个数不超过MAX_RESULTS个
     *
     * @param bitmap      被识别的图
     * @param allResults  识别结果
     * @param redo      是否放宽标准，检测出更多的元素
     * @param callback    结果回调
     */
    public static void detectAndCrop(Bitmap bitmap,
                                     List<ShituResult> allResults,
                                     boolean redo,
                                     DetectCallback callback) {
        if (callback == null) {
            return;
        }

        List<ShituResult> filterResults = new ArrayList<>();
        if (bitmap == null || allResults.isEmpty()) {
            callback.onResults(filterResults);
            return;
        }

        final float ratioThreshold = 5;
        int totalWidth = bitmap.getWidth();
        int totalHeight = bitmap.getHeight();
        // A zero-sized bitmap would make the ratio divisions below meaningless, so an empty result
        // is reported instead.
        if (totalHeight == 0 || totalWidth == 0) {
            callback.onResults(filterResults);
            return;
        }
        int totalPixel = totalWidth * totalHeight;

        //获取识别结果
        for (int i = 0; i < allResults.size(); i++) {
            ShituResult result = allResults.get(i);
            int rWidth = result.getWidth();
            int rHeight = result.getHeight();
            if (rWidth <= 0 || rHeight <= 0) {
                continue;
            }

            //如果识别结果的宽比例大于某个阈值，则略过该元素
            if (rWidth * 1f / rHeight > ratioThreshold) {
                continue;
            }

            //如果识别结果的高比例大于某个阈值，则略过该元素
            if (rHeight * 1f / rWidth > ratioThreshold) {
                continue;
            }

            //如果识别元素占整个图像比例低于某个阈值，或者
            //识别元素的宽高比例如果小于某个阈值，且识别结果的自信度较低，则略过该结果
            if (redo) {
                if (rWidth * rHeight * 1f / totalPixel < 0.02) {
                    continue;
                }
                if ((rWidth * 1f / totalWidth < 0.3f
                        || rHeight * 1f / totalHeight < 0.3 )
                        && result.confidence < 0.2){
                    continue;
                }
                if (rWidth * rHeight * 1f / totalPixel < 0.05 &&
                        result.confidence < 0.1) {
                    continue;
                }
            } else {
                // First-pass rules: under 5% of the area needs confidence 0.75, under 30% of a
                // side needs 0.2, under 10% of the area needs 0.6; a 500x400 box in a 1000x1000
                // image covers 0.2 with sides of 50% and 40%, so it passes at any confidence.
                if (rWidth * rHeight * 1f / totalPixel < 0.05 &&
                        result.confidence < 0.75) {
                    continue;
                }
                if ((rWidth * 1f / totalWidth < 0.3
                        || rHeight * 1f / totalHeight < 0.3)
                        && result.confidence < 0.2) {
                    continue;
                }
                if (rWidth * rHeight * 1f / totalPixel < 0.1 &&
                        result.confidence < 0.6) {
                    continue;
                }
            }

            // Marks which rule set kept the box, alongside filterByPercentArea from the fallback.
            result.filter = redo ? "redo" : "first";
            filterResults.add(result);
            if (filterResults.size() >= MAX_RESULTS) {
                break;
            }
        }

        //尝试使用另外一种方式获取识别结果
        if (!redo && filterResults.isEmpty()) {
            // Reached only on a first pass with no survivors; filterByArea drops the stricter
            // confidence rules, and its boxes are cropped to files below.
            filterResults.addAll(filterByArea(totalWidth,
                    totalHeight,
                    totalPixel,
                    allResults));
            //如果唯一结果的自信度低于0.6，这时候只返回裁剪后的图片
        } else if (!redo &&
                filterResults.size() == 1 &&
                filterResults.get(0).confidence < 0.6) {

            // A lone first-pass survivor under 0.6 confidence goes back unscaled through onBitmap;
            // if this crop fails, it falls through and is saved like any other result.
            Bitmap cropBitmap = cropBitmap(bitmap,
                    filterResults.get(0).rect,
                    false);
            if (cropBitmap != null) {
                callback.onBitmap(cropBitmap);
                return;
            }
        }

        //根据元素的位置信息，切割图片
        List<ShituResult> results = new ArrayList<>();
        // Boxes whose crop or save fails are dropped, so the list can be shorter than
        // filterResults; the kept ShituResult objects gain their path.
        for (int i = 0; i < filterResults.size(); i++) {
            ShituResult result = filterResults.get(i);
            String path = cropToFile(bitmap, result.rect);
            if (path != null) {
                result.path = path;
                results.add(result);
            }
        }

        callback.onResults(results);
    }

    /**
     * Each detectAndCrop call that gets past the null-callback check calls exactly one of these
     * methods, once.
     */
    public static interface DetectCallback {
        public void onResults(List<ShituResult> resultList);
        public void onBitmap(Bitmap bitmap);
    }
}
