/*
 * Wraps a SubsamplingScaleImageView with a small centred spinner so that one LocalMediaItem can be
 * shown with pinch and double-tap zoom. display first registers an image-event listener that
 * captures the item and the caller's listener. It then shows the spinner and picks a source. Items
 * with a positive id are fetched through ImageLoader.downloadWithProgress and shown from the
 * downloaded file. Local path URIs are shown directly, and anything else is shown from its path.
 * The spinner is hidden when the scale view reports the image loaded or failed, or when the
 * download fails, but only the first two outcomes reach the caller's listener.
 */
package com.pelbetix.app.imageviewer.detail.view.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.pelbetix.app.imageviewer.FileUtils;
import com.pelbetix.app.imageviewer.R;
import com.soldaren.common.imageloader.ImageLoadCallback;
import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.UriUtils;

import media.LocalMediaItem;

import java.io.File;

/**
 * 自己封装的图片缩放组件，基于 SubsamplingScaleImageView
 */
public class DImageView extends RelativeLayout {
    private static final String TAG = DImageView.class.getSimpleName();

    /**
     * Receives the outcome of display, with the same item that was passed to that display call.
     */
    public interface ImageLoadListener {

        /**
         * 加载成功
         */
        void onLoadSucceeded(LocalMediaItem item);

        /**
         * 加载失败
         */
        void onLoadFailed(LocalMediaItem item);
    }

    private final Context context;
    private ImageView loadingView;
    /**
     * Created in initViews and never reassigned, so the public methods use it without a null
     * check, apart from resetScale.
     */
    private SubsamplingScaleImageView imageView;

    public DImageView(@NonNull Context context) {
        this(context, null);
    }

    public DImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors funnel here, and context is stored before initViews because both
     * child views are built from it.
     */
    public DImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        imageView = new SubsamplingScaleImageView(context);
        imageView.setEnabled(true);
        // Allows zooming up to 10x, and a double tap animates its zoom over 400 ms.
        imageView.setMaxScale(10);
        imageView.setDoubleTapZoomDuration(400);
        // Rotates the image by its EXIF orientation tag, so photos taken sideways appear upright.
        imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // This is the sum of the two dpi values divided by 3, which equals two thirds of their
        // average. For example, 480 by 480 dpi gives (480 + 480) / 3 = 320, and that value becomes
        // the minimum tile density.
        final float calculatedDensity = (metrics.xdpi + metrics.ydpi) / 3f;
        imageView.setMinimumTileDpi((int) calculatedDensity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        // Added before the spinner, so the spinner is drawn on top of the image.
        addView(imageView, params);

        loadingView = new ImageView(context);
        // The spinner is a 25 dp square, converted to pixels for this screen.
        int loadingSize = (int) DensityUtils.dpToPx(25);
        LayoutParams loadingParams = new LayoutParams(loadingSize, loadingSize);
        loadingParams.addRule(CENTER_IN_PARENT);
        loadingView.setImageResource(R.drawable.local_progress_animlist);
        addView(loadingView, loadingParams);

    }

    /**
     * Makes the spinner visible and starts its frame animation when the drawable is an
     * AnimationDrawable; any other drawable is only made visible.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            Drawable d = loadingView.getDrawable();
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).start();
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE and stops the animation, so the frames do not keep running
     * while the spinner is hidden.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(INVISIBLE);
            Drawable d = loadingView.getDrawable();
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).stop();
            }
        }
    }


    /**
     * Each call replaces the previous event listener, so only the latest item and listener get
     * callbacks. The listener is set before any setImage call so that this load's events reach it.
     */
    public void display(LocalMediaItem item, ImageLoadListener listener) {
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onImageLoaded() {
                Log.i(TAG, "onImageLoaded");
                hideLoading();
                if (listener != null) {
                    listener.onLoadSucceeded(item);
                }
            }

            // Preview errors are only logged: the spinner stays visible and the caller is not
            // told.
            @Override
            public void onPreviewLoadError(Exception e) {
                Log.i(TAG, "onPreviewLoadError");
            }

            @Override
            public void onImageLoadError(Exception e) {
                Log.i(TAG, "onImageLoadError");
                hideLoading();
                if (listener != null) {
                    listener.onLoadFailed(item);
                }
            }

            // Tile errors are only logged too, since the base image has already loaded by this
            // point or will report its own error.
            @Override
            public void onTileLoadError(Exception e) {
                Log.i(TAG, "onTileLoadError");
            }

            @Override
            public void onPreviewReleased() {
                Log.i(TAG, "onPreviewReleased");
            }
        });

        showLoading();
        // The id check wins over the URI check: an item with id 5 is downloaded even if its path
        // URI is local, and only an id of 0 or less reaches the local-URI test.
        if (item.getId() > 0) {
            //id 大于 0 时先下载图片再显示
            downloadImage(item.getPath());
        } else if (UriUtils.isLocalUri(item.getPathUri())) {
            //本地 Uri 直接显示
            showImage(item.getPathUri());
        } else {
            // This branch covers items with neither a positive id nor a local path URI, whose
            // plain path string is handed to the scale view.
            showImage(item.getPath());
        }
    }

    /**
     * 下载并显示图片
     */
    private void downloadImage(String path) {
        // Progress and start events are only logged; the spinner keeps animating until the file is
        // ready or the download fails.
        ImageLoader.downloadWithProgress(context, path, new ImageLoadCallback() {
            @Override
            public void onStart(String imageUri) {
                Log.i(TAG, "onStart path: " + path);
            }

            @Override
            public void onProgress(String imageUri, int progress) {
                Log.i(TAG, "onProgress imageUri: " + imageUri + " progress: " + progress);
            }

            @Override
            public void onComplete(String imageUri) {
            }

            @Override
            public void onLoadFailed(String imageUri, Drawable errorDrawable) {
                Log.i(TAG, "下载图片失败 path: " + path);
                hideLoading();
            }

            @Override
            public void onFileReady(String imageUri, File file) {
                // A reported file that is missing fails to decode, so the load still ends in
                // onImageLoadError, which hides the spinner and tells the listener.
                if (FileUtils.fileExists(file)) {
                    Log.i(TAG, "下载图片成功 path: " + path);
                    showImage(file.getAbsolutePath());
                } else {
                    Log.i(TAG, "下载图片未找到 path: " + path);
                    showImage(file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * 显示图片
     */
    private void showImage(String absolutePath) {
        // The string can be a URI or an absolute file path, depending on which branch of display
        // or downloadImage calls this.
        imageView.setImage(ImageSource.uri(absolutePath));
    }

    /**
     * 重置缩放
     */
    public void resetScale() {
        if (imageView != null) {
            // Returns the image to its minimum scale, centred in the view.
            imageView.resetScaleAndCenter();
        }
    }


    /**
     * A null listener still installs a click handler, so clicks on the image are consumed and
     * ignored.
     */
    public void setOnSingleClickListener(@Nullable final OnClickListener onClickListener) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // The callback receives null instead of the clicked view, so callers must not
                    // read its View argument.
                    onClickListener.onClick(null);
                }
            }
        });
    }
}
