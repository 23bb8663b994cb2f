/*
 * Loads, samples, scales, rotates and saves Android bitmaps taken from file paths, content Uris
 * and video frames. Most decoders make two BitmapFactory passes. A bounds-only pass fills outWidth
 * and outHeight, a sample size is derived from those, and then the real decode runs and the result
 * is rotated by its EXIF orientation. Video frames come from MediaMetadataRetriever and are shrunk
 * so that their longer side fits a limit. saveBitmapWithQuality writes JPEG files and creates
 * missing parent folders.
 */
package com.soldaren.common.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.RequiresApi;

import com.soldaren.common.log.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

/**
 * 图片工具类
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    private BitmapUtil() {
    }

    public static Bitmap scaleBitmapToSize(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 asked to become
        // 100x100 gives wRatio 0.5 and hRatio 1.0. A zero-sized bitmap is returned unchanged, and
        // the input bitmap is never recycled.
        if ((width > 0) && (height > 0)) {

            // 设置图片缩放的比例
            float wRatio = ((float)reqWidth) / ((float)width);
            float hRatio = ((float)reqHeight) / ((float)height);

            // 调用核心代码
            Matrix matrix = new Matrix();
            matrix.postScale(wRatio, hRatio);

            // 创建新的图片
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        return bitmap;
    }

    /**
     * 根据文件路径加载位图
     * @param filePath 文件路径
     * @param reqWidth 必须显示区域的宽度
     * @param reqHeight 必须显示区域的高度
     * @return 符合宽高的位图
     */
    public static Bitmap decodeFileSampled(String filePath, int reqWidth, int reqHeight) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(filePath, options);

        // 调用方法计算inSimpleSize值在哪个数值范围
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        // 设置inJustDecodeBounds=false 重新解析图片
        options.inJustDecodeBounds = false;

        // Unlike decodeFile, this path applies no EXIF rotation.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }

    /**
     * 按照面积大小获取图片的采样因子，长款的乘积如果大于面积，那么采样因子翻倍
     * @param options 解析位图的选项
     * @param maxArea 最大的面积(宽，高使用图片本身的宽高)
     * @return 采样因子
     */
    public static int calculateSampleSizeByArea(BitmapFactory.Options options, int maxArea) {
        // Halves both sides and doubles the factor until the area fits. For example, 4000x3000
        // (12,000,000) with maxArea 3,000,000 becomes 2000x1500 after one halving; that is not
        // greater than 3,000,000, so the result is 2.
        if (maxArea < 1) {
            return 1;
        }

        int sampleSize = 1;

        float width = options.outWidth;
        float height = options.outHeight;

        while (width * height > maxArea) {
            width = width / 2;
            height = height / 2;

            sampleSize = sampleSize * 2;
        }

        return sampleSize;
    }

    /**
     * 根据给定的宽、高解析位图进行缩放
     *
     * @param options 解析位图的选项
     * @param reqWidth  必须显示区域的宽度
     * @param reqHeight 必须显示区域的高度
     * @return inSimpleSize值
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Picks the largest power of two that still leaves the decoded size at least the requested
        // size. For 4000x3000 with a request of 1000x1000, the halves are 2000x1500. At factor 1
        // both halves are at least 1000, so the factor doubles to 2. At factor 2 the height gives
        // 750, which is below 1000, so the result is 2 and the decoded image is 2000x1500.
        int inSampleSize = 1;

        // A required width and height of 0 mean no limit.
        if ((reqWidth > 0 || reqHeight > 0) && (height > reqHeight || width > reqWidth)) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // 选择宽高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽高
            // 一定大于等于目标的宽高
            while (heightRatio / inSampleSize >= reqHeight && widthRatio / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 预加载图片并计算缩放因子
     * 如果指定了targetSize则计算对应的Sample值
     * @param filePath file path
     * @param maxArea maxArea 最大的面积(宽，高使用图片本身的宽高)
     * @return 采样因子
     */
    public static int getSampleSize(String filePath, int maxArea) {
        if (filePath == null || filePath.isEmpty()) {
            return 1;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 加载图片后，如果option里inJustDecodeBounds是true，那么仅解码边界
        BitmapFactory.decodeFile(filePath, options);

        // A maxArea of 0 or less means no limit, so the factor is 1.
        if (maxArea > 0) {
            return calculateSampleSizeByArea(options, maxArea);
        } else {
            return 1;
        }
    }

    /**
     * 压缩图片，先读取图片信息，获取图片大小，计算宽高，按照宽高进行压缩
     */
    public static Bitmap compressImage(String imagePath, double needCompressSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // 需要压缩的图片大小
        double ratio = FileUtils.calculateSize(new File(imagePath)) / needCompressSize;
        // A zero or negative ratio, for example from a file whose size reads as 0, returns null.
        if (ratio <= 0d) {
            return null;
        }
        int destWidth = (int) (options.outWidth / Math.sqrt(ratio));
        int destHeight = (int) (options.outHeight / Math.sqrt(ratio));

        // decodeFile only samples down, so a ratio below 1 (larger targets) still yields the
        // full-size image.
        Bitmap result = decodeFileScaled(imagePath, destWidth, destHeight);

        // getByteCount reports the bitmap's in-memory pixel size, not the size of any file.
        Logger.e(TAG, "compress：" + (result == null ? "压缩失败" : "压缩成功，图片大小为" + result.getByteCount()));
        return result;
    }

    /**
     * 测量图片大小
     * @param path 图片路径
     * @param size 预设输出值 0 表示横向
     */
    public static void readImageSize(String path, int[] size) {
        // size[0] receives the width and size[1] the height when the array has room for it;
        // BitmapFactory reports -1 when the bounds cannot be read.
        if (size == null || size.length == 0) {
            return;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;

        size[0] = opts.outWidth;

        if (size.length > 1) {
            size[1] = opts.outHeight;
        }
    }

    /**
     * Opens the Uri read-only and returns null on any failure, such as a missing item or a denied
     * permission.
     */
    private static ParcelFileDescriptor openFileDescriptor(ContentResolver resolver, Uri uri) {
        try {
            return resolver.openFileDescriptor(uri, "r", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取视频文件截图
     *
     * @param path 视频文件的路径
     * @return Bitmap 返回获取的Bitmap
     */
    public static Bitmap getVideoThumbnail(String path) {
        // A negative time lets MediaMetadataRetriever pick a frame it considers representative,
        // and the longer side is capped at 640.
        return extractVideoFrame(path, -1L, 640);
    }

    /**
     * 获取视频文件截图
     *
     * @param path 视频文件的路径
     * @return Bitmap 返回获取的Bitmap
     */
    public static Bitmap getVideoThumbnailWithMaxSize(String path, int maxLength) {
        return extractVideoFrame(path, -1L, maxLength);
    }

    /**
     * Get video thumbnail
     *
     * @param videoPath    video file path
     * @return video thumbnail bitmap
     */
    public static Bitmap extractVideoFrame(String videoPath, long timeUs, int size) {
        // Returns null for an empty path, a missing file, or a video from which no frame could be
        // read.
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }

        File file = new File(videoPath);
        if (!file.exists()) {
            return null;
        }

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(timeUs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released on every path, including after a failure.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bitmap == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int maxSize = Math.max(bitmapWidth, bitmapHeight);
        if (maxSize > size) {
            // One scale for both sides keeps the aspect ratio: 1920x1080 with size 640 gives scale
            // 0.333 and 640x360.
            float scale = (size * 1.0f) / maxSize;
            Logger.d(TAG, "getVideoThumbnail: scale = " + scale);
            int dstWidth = Math.round(bitmapWidth * scale);
            int dstHeight = Math.round(bitmapHeight * scale);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
            // createScaledBitmap can return the same object, so the source is recycled only when a
            // new bitmap was made.
            if (bitmap != scaledBitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = scaledBitmap;
        }

        return bitmap;
    }

    /**
     * 从视频中提取截图并保存
     * @return image path
     */
    public static String saveVideoThumbnail(String videoPath, String savePath) {
        return saveVideoThumbnailWithSize(videoPath, savePath, -1L, 640);
    }

    /**
     * 从视频中提取截图并保存
     * @return image path
     */
    public static String saveVideoThumbnailWithSize(String videoPath, String savePath, long timeUs, int size) {
        File file = new File(savePath);
        boolean exists = file.exists();
        // An existing file at savePath is returned as it is, without extracting a new frame, so
        // this also acts as a cache.
        if (!exists) {
            try {
                Bitmap bitmap = BitmapUtil.extractVideoFrame(videoPath, timeUs, size);
                if (bitmap == null) {
                    // Fallback when the retriever gives no frame; this bitmap is not limited to
                    // size.
                    bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                }
                boolean ret = BitmapUtil.saveBitmap(bitmap, savePath);
                if (ret) {
                    return savePath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return savePath;
        }

        // Reached when saving fails or an exception was printed.
        return null;
    }

    /**
     * 读取图片文件的旋转角度，需要 Android N (API 24) 及以上
     * @param fileDescriptor file descriptor
     * @return 图片旋转角度
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int readPictureDegree(FileDescriptor fileDescriptor){
        // Maps only the three pure rotation orientations to degrees; any other EXIF value,
        // including mirrored ones, and any read failure give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(fileDescriptor);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
                degree = 90;
            }else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
                degree = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "readPictureDegree degree == " + degree);
        return degree;
    }

    /**
     * Same mapping as readPictureDegree, read from a path, with no API level requirement in this
     * method.
     */
    public static int readPictureDegreeFromPath(String path){
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "readPictureDegree degree == " + degree + " path == " + path);
        return degree;
    }

    /**
     * 给图片进行角度的旋转
     * @param bitmap 待处理图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree){
        // Degree 0 returns the same object. Any other value creates a new bitmap and leaves the
        // input unrecycled; 90 turns a 4000x3000 bitmap into 3000x4000.
        if (degree == 0) {
            return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((bitmap.getWidth() > 0) && (bitmap.getHeight() > 0)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    private static Bitmap rotateBitmapByExif(Bitmap bitmap, FileDescriptor fileDescriptor) {
        // Below API 24 the bitmap comes back unrotated, because readPictureDegree needs the
        // FileDescriptor form of ExifInterface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int degree = readPictureDegree(fileDescriptor);
            if (degree != 0) {
                bitmap = rotateBitmap(bitmap, degree);
            }
        }
        return bitmap;
    }

    private static Bitmap rotateBitmapByPath(Bitmap bitmap, String path) {
        int degree = readPictureDegreeFromPath(path);
        if (degree != 0) {
            bitmap = rotateBitmap(bitmap, degree);
        }
        return bitmap;
    }

    /**
     * 保存图片，质量为 70
     */
    public static boolean saveBitmap(Bitmap bitmap, String path){
        // Quality is fixed at 70 on the 0 to 100 JPEG scale.
        return saveBitmapWithQuality(bitmap, path, 70);
    }

    /**
     * 以 JPEG 格式保存图片，必要时创建父目录
     */
    public static boolean saveBitmapWithQuality(Bitmap bitmap,  // 图片
                                                String path ,   // 图片路径
                                                @IntRange(from = 0, to = 100) int quality) {
        if (bitmap == null || path == null || path.isEmpty()) {
            return false;
        }

        File file = new File(path);
        File parentDir = file.getParentFile();

        // 判断目录是否存在，如果不存在：
        // 1. 递归创建目录
        // 2. 如果创建失败，直接返回
        if (parentDir != null && !parentDir.exists()) {
            boolean createDirSuccess = parentDir.mkdirs();

            if (!createDirSuccess) {
                Logger.e(TAG, "Failed to create directory: " + parentDir.getAbsolutePath());

                return false;
            }
        }

        // try-with-resources closes the stream on every path; a false return from compress falls
        // through and the method returns false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                out.flush();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 缩放 Bitmap，X、Y 比例一样
     * @param bitmap 需要缩放的Bitmap
     * @param scale 缩放比例
     * @return 缩放后的Bitmap
     */
    public static Bitmap scaleBitmapUniform(Bitmap bitmap, float scale) {
        // Delegates with equal factors, so the aspect ratio is kept; for example, 0.5 turns
        // 800x600 into 400x300.
        return scaleBitmapXY(bitmap, scale, scale);
    }

    /**
     * 缩放 Bitmap
     * @param bitmap 需要缩放的Bitmap
     * @param scaleX x scale
     * @param scaleY y scale
     * @return 缩放后的Bitmap
     */
    public static Bitmap scaleBitmapXY(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A zero-sized bitmap is returned unchanged, and the input is never recycled.
        if ((width > 0) && (height > 0)) {

            // 设置图片缩放的比例
            // 调用核心代码
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);

            // 创建新的图片
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        return bitmap;
    }

    /**
     * 缩小 Bitmap，以该 bitmap 的宽高较大的一边决定缩小比例
     * @param bitmap 需要缩放的 Bitmap
     * @param size 该 bitmap 的宽高较大的一边最终的大小
     * @return 缩放后的Bitmap
     */
    public static Bitmap scaleDownBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxSize = Math.max(width, height);
        // Only shrinks: when the longer side already fits within size, the same bitmap is
        // returned. When a smaller bitmap is made, the input is recycled, so callers must not use
        // it afterwards.
        if (maxSize > size) {
            float scale = (size * 1.0f) / maxSize;
            Logger.d(TAG, "getVideoThumbnail: scale = " + scale);
            int dstWidth = Math.round(width * scale);
            int dstHeight = Math.round(height * scale);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
            if (bitmap != scaledBitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = scaledBitmap;
        }

        return bitmap;
    }

    /**
     * 解析Uri，以期望的宽高为依据缩放
     * @param uri Uri
     * @param maxWidth 宽度大小要求
     * @param maxHeight 高度大小要求
     * @return Bitmap
     */
    public static Bitmap decodeUriScaled(Uri uri, int maxWidth, int maxHeight) {
        return decodeUri(uri, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, null);
    }

    /**
     * 根据一定的Config进行解析, 可通过inBitmap复用已经存在的位图
     * @param uri Uri
     * @param maxWidth 宽度大小要求
     * @param maxHeight 高度大小要求
     * @param preferredConfig 期望的 Bitmap.Config
     * @param inBitmap 可以复用的 Bitmap
     * @return Bitmap Bitmap
     */
    public static Bitmap decodeUri(Uri uri,
                                   int maxWidth,
                                   int maxHeight,
                                   Bitmap.Config preferredConfig,
                                   Bitmap inBitmap) {
        Logger.d(TAG, "zoom: uri =  " + uri + "  maxWidth = " + maxWidth + "  maxHeight = " + maxHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // On API 26 and later, with a wide color gamut screen, decoding targets the DISPLAY_P3
        // color space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ScreenUtils.isScreenWideColorGamut()) {
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        }

        // Requires ApplicationHolder to have been set, or this line throws.
        ContentResolver resolver = ApplicationHolder.getAppContext().getContentResolver();
        ParcelFileDescriptor parcelFileDescriptor = openFileDescriptor(resolver, uri);
        FileDescriptor fileDescriptor = parcelFileDescriptor != null ? parcelFileDescriptor.getFileDescriptor() : null;
        // When the Uri cannot be opened, anything opened is closed and null is returned.
        if (fileDescriptor == null) {
            StreamUtils.closeQuietly(parcelFileDescriptor);
            return null;
        }

        // The same descriptor can be decoded twice because decodeFileDescriptor leaves the
        // descriptor's position unchanged.
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = 1;
        if (maxWidth > 0 && options.outWidth > 0 && options.outWidth > maxWidth) {
            // Uses the ceiling of the ratio rather than a power of two: 4000x3000 with limits of
            // 1000x1000 gives 4 for width and 3 for height, and the larger value, 4, wins.
            // BitmapFactory rounds factors that are not powers of two down to one, so 3 would act
            // as 2.
            options.inSampleSize = (int)Math.ceil(options.outWidth*1.0/maxWidth);
        }
        if (maxHeight > 0 && options.outHeight > 0 && options.outHeight > maxHeight) {
            int sampleSize = (int)Math.ceil(options.outHeight*1.0/maxHeight);
            options.inSampleSize = Math.max(options.inSampleSize, sampleSize);
        }
        Logger.d(TAG, "zoom: inSampleSize = " + options.inSampleSize);

        options.inJustDecodeBounds = false;

        // 如果指定 config
        if (preferredConfig != null) {
            options.inPreferredConfig = preferredConfig;
        }

        // 复用已存在的 Bitmap
        options.inBitmap = inBitmap;

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            // The EXIF orientation is read from the same descriptor after decoding.
            bitmap = rotateBitmapByExif(bitmap, fileDescriptor);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the descriptor on both the success and the failure path, after the return
            // value is computed.
            StreamUtils.closeQuietly(parcelFileDescriptor);
        }

        return null;
    }

    /**
     * 根据文件路径生成Bitmap, 特定分辨率可以减少获取Bitmap的内存使用
     * @param filePath 文件路径
     * @param reqWidth 宽度大小要求
     * @param reqHeight 高度大小要求
     * @return Bitmap Bitmap
     */
    public static Bitmap decodeFileScaled(String filePath, int reqWidth, int reqHeight) {
        return decodeFile(filePath, reqWidth, reqHeight, Bitmap.Config.ARGB_8888, null);
    }

    /**
     * 根据文件路径生成Bitmap, 特定的分辨率、配置可以显式生成Bitmap, 可复用inBitmap
     * @param filePath 文件路径
     * @param reqWidth 宽度大小要求
     * @param reqHeight 高度大小要求
     * @param preferredConfig 期望的 Bitmap.Config
     * @param inBitmap 可以复用的 Bitmap
     * @return Bitmap Bitmap
     */
    public static Bitmap decodeFile(String filePath,
                                    int reqWidth,
                                    int reqHeight,
                                    Bitmap.Config preferredConfig,
                                    Bitmap inBitmap) {
        Logger.d(TAG, "zoom: filePath =  " + filePath + "  maxWidth = " + reqWidth + "  maxHeight = " + reqHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Android 8.0 以上如果当前是广色域设备，将色彩空间设置为 DISPLAY_P3
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ScreenUtils.isScreenWideColorGamut()) {
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        }

        BitmapFactory.decodeFile(filePath, options);
        // Same ceiling-based sampling as decodeUri, taking the larger of the width and height
        // factors.
        options.inSampleSize = 1;
        if (reqWidth > 0 && options.outWidth > 0 && options.outWidth > reqWidth) {
            options.inSampleSize = (int) Math.ceil(options.outWidth * 1.0 / reqWidth);
        }

        if (reqHeight > 0 && options.outHeight > 0 && options.outHeight > reqHeight) {
            int sampleSize = (int)Math.ceil(options.outHeight*1.0/reqHeight);
            options.inSampleSize = Math.max(options.inSampleSize, sampleSize);
        }
        Logger.d(TAG, "zoom: inSampleSize = " + options.inSampleSize);

        options.inJustDecodeBounds = false;

        // 如果指定 config
        if (preferredConfig != null) {
            options.inPreferredConfig = preferredConfig;
        }

        // 复用已存在的 Bitmap
        options.inBitmap = inBitmap;

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
            // Rotation reads EXIF from the path, so unlike decodeUri it does not depend on the API
            // level.
            bitmap = rotateBitmapByPath(bitmap, filePath);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据文件路径生成Bitmap, 按宽度限制采样，并可指定配置
     * @param filePath 文件路径
     * @param reqWidth 宽度大小要求
     * @param preferredConfig 期望的 Bitmap.Config
     * @return Bitmap Bitmap
     */
    public static Bitmap decodeFileByWidth(String filePath,
                                    int reqWidth,
                                    Bitmap.Config preferredConfig) {
        Logger.d(TAG, "zoom: filePath =  " + filePath + "  maxWidth = " + reqWidth);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = 1;
        // Only the width limits sampling: 3000 wide with reqWidth 1080 gives ceil(2.78) = 3, which
        // the decoder rounds down to 2, giving 1500 wide. No color space or inBitmap is set here.
        if (reqWidth > 0 && options.outWidth > 0 && options.outWidth > reqWidth) {
            options.inSampleSize = (int) Math.ceil(options.outWidth * 1.0 / reqWidth);
        }

        Logger.d(TAG, "zoom: inSampleSize = " + options.inSampleSize);

        options.inJustDecodeBounds = false;

        // 如果指定 config
        if (preferredConfig != null) {
            options.inPreferredConfig = preferredConfig;
        }

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
            bitmap = rotateBitmapByPath(bitmap, filePath);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
