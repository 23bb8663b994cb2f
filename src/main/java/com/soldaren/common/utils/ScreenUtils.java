/*
 * Caches screen width, height, real height per orientation, status and navigation bar heights and
 * wide color gamut support in static fields, read lazily from the application context. A cached
 * size of zero or less means not yet read, so those getters retry until they obtain a positive
 * value. refreshScreenSize and reset update or clear the cache after display changes. It also
 * crops screenshots from an activity's decor view to the cached size, sets a notch window flag
 * through reflection and toggles full-screen system UI.
 */
package com.soldaren.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>获取屏幕宽高、截屏</p>
 *
 */
public class ScreenUtils {

	private static final String TAG = "ScreenUtil";

	private ScreenUtils() {
		// Throwing stops instantiation even through reflection.
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int statusBarHeight = 0;
	private static int navigationBarHeight = 0;
	private static Boolean wideGamut = null;
	private static final int PORTRAIT_INDEX = 0;
	private static final int LANDSCAPE_INDEX = 1;
	/**
	 * Slot 0 holds the portrait size and slot 1 the landscape size; volatile lets other threads
	 * see the fresh array that reset assigns.
	 */
	private static volatile Point[] realSizeCache = new Point[2];

	/**
	 * 获取导航栏高度
	 */
	public static int getNavigationBarHeight() {
		if (navigationBarHeight <= 0) {
			try {
				// getIdentifier returns 0 when the resource is missing, getDimensionPixelSize then
				// throws, and the height stays 0 so the next call tries again.
				int resourceId = ApplicationHolder.getAppContext().getResources().getIdentifier(
						"navigation_bar_height", "dimen",
						"android");
				navigationBarHeight = ApplicationHolder.getAppContext().getResources().getDimensionPixelSize(resourceId);
			}catch (Exception e){
			}
		}
		return navigationBarHeight;
	}

	public static int getScreenHeight() {
		if (screenHeight <= 0) {
			DisplayMetrics displayMetrics = ApplicationHolder.getAppContext().getResources().getDisplayMetrics();
			screenHeight = displayMetrics.heightPixels;
		}
		return screenHeight;
	}

	/**
	 * 获取真实的屏幕高度，包含底部虚拟按键高度
	 * 注意，这个方法需要考虑屏幕的旋转，除非支持旋转，否则就只能用{@link #getScreenHeight()}
	 **/
	@SuppressLint("ObsoleteSdkInt")
	public static int getRealScreenHeight() {
		// Any orientation other than portrait, including undefined, uses the landscape slot.
		int index = ApplicationHolder.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT_INDEX : LANDSCAPE_INDEX;
		if (realSizeCache[index] == null) {
			WindowManager wm = (WindowManager) ApplicationHolder.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			if(wm == null) {
				// Nothing is cached on this fallback, so a later call retries the real size.
				return getScreenHeight();
			}
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			// getRealSize reports the full display size, system bars included, for the current
			// rotation, which is why each orientation gets its own slot.
			display.getRealSize(size);
			realSizeCache[index] = size;
		}
		return realSizeCache[index].y;
	}

	public static int getScreenWidth() {
		if (screenWidth <= 0) {
			DisplayMetrics displayMetrics = ApplicationHolder.getAppContext().getResources().getDisplayMetrics();
			screenWidth = displayMetrics.widthPixels;
		}
		return screenWidth;
	}

	public static int getStatusBarHeight() {
		if (statusBarHeight <= 0) {
			try {
				int resourceId = ApplicationHolder.getAppContext().getResources().getIdentifier(
						"status_bar_height", "dimen", "android");
				statusBarHeight = ApplicationHolder.getAppContext().getResources().getDimensionPixelSize(resourceId);
			}catch (Exception e){}
		}
		return statusBarHeight;
	}

	/**
	 * 判断屏幕显示的色彩是否支持广色域，支持广色域时，才需要将图像转成广色域。
	 */
	public static boolean isScreenWideColorGamut() {
		// null means not yet computed; once set the value is kept for the process, since reset
		// does not clear it.
		if(wideGamut == null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					wideGamut = ApplicationHolder.getAppContext().getResources().getConfiguration().isScreenWideColorGamut();
				} catch (Exception e) {
					// 兼容 crash
					wideGamut = false;
				}
			} else {
				wideGamut = false;
			}
		}
		return wideGamut;
	}

	public static void refreshScreenSize() {
		// Refreshes only after one dimension was already read; if only the width was cached, the
		// height gets filled here too.
		if (screenWidth > 0 || screenHeight > 0) {
			try {
				DisplayMetrics displayMetrics = ApplicationHolder.getAppContext().getResources().getDisplayMetrics();
				if (screenWidth != displayMetrics.widthPixels) {
					screenWidth = displayMetrics.widthPixels;
				}
				if (screenHeight != displayMetrics.heightPixels) {
					screenHeight = displayMetrics.heightPixels;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void reset() {
		// navigationBarHeight and wideGamut keep their cached values.
		screenWidth = 0;
		screenHeight = 0;
		statusBarHeight = 0;
		realSizeCache = new Point[2];
	}

	/**
	 * 截屏
	 *
	 * @param activity activity
	 * @return bitmap
	 */
	public static Bitmap captureScreen(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();
		int width = getScreenWidth();
		int height = getScreenHeight();
		// The crop is copied out before destroyDrawingCache releases the cache, and it throws
		// IllegalArgumentException if the cached size exceeds the bitmap.
		Bitmap temp = Bitmap.createBitmap(bmp, 0, 0, width, height);
		view.destroyDrawingCache();
		return temp;
	}

	/**
	 * 获取除通知栏之外的截屏区域
	 *
	 * @param activity activity
	 * @return bitmap
	 */
	public static Bitmap captureContentScreen(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is where the visible area starts: with height 2000 and top 80, the crop starts
		// at y 80 and is 1920 pixels high.
		int statusBarHeight = frame.top;
		int width = getScreenWidth();
		int height = getScreenHeight();
		Bitmap temp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return temp;
	}

	/**
	 * 刘海屏，全面屏等异形屏，需要手动设置,才可以正常全屏显示.
	 *
	 * @param w 窗口
	 */
	public static void enableNotchSupport(Window w) {
		// 通过反射调用隐藏的addExtraFlags方法
		try {
			// The method is looked up by name at runtime, and if it is absent the exception is
			// only logged.
			Method addExtraFlags = Window.class.getMethod("addExtraFlags", new Class[]{Integer.TYPE});
			addExtraFlags.invoke(w, new Object[]{768});
		} catch (Exception e) {
			Log.d(TAG, "supportBangs: addExtraFlags not found");
		}
	}

	/**
	 * A copy to iterate over while the original may change.
	 */
	public static <T> List<T> copyList(List<T> list) {
		// A shallow copy: elements are shared, but later changes to the original list don't affect
		// it.
		return new ArrayList<>(list);
	}

	/**
	 * Hides the status and navigation bars of the context's activity (full screen).
	 */
	public static void hideSystemUi(Context context) {
		Activity activity = ActivityUtils.getActivity(context);
		// Nothing happens when no activity is found for the context.
		if (activity != null) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Shows the status and navigation bars of the context's activity again.
	 */
	public static void showSystemUi(Context context) {
		Activity activity = ActivityUtils.getActivity(context);
		if (activity != null) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// SYSTEM_UI_FLAG_VISIBLE clears the hide flags that hideSystemUi set.
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}
}
