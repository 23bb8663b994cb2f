/*
 * Displays one image page. A thumbnail decoded from a local path appears at once, the full image
 * is downloaded with throttled progress, and the file is handed to a SubsamplingScaleImageView
 * whose load callback hides the thumbnail and the loader. onAttach must run before onViewCreated,
 * because it supplies the ImageData argument and the ImageViewerControls host that decide what
 * gets wired. A long press opens BottomSelectDialog: save asks the ImageActionHolder host and
 * writes the file only on status 0, while search closes the viewer and passes the path on.
 * imagePath and imageReady, set when the file arrives, gate both actions.
 */
package com.pelbetix.app.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.soldaren.common.imageloader.ImageLoadCallback;
import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.LoadingUtil;
import com.soldaren.common.utils.ParseUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class ImageViewerFragment extends Fragment {

	private static final String TAG = "ImageViewerFragment";

	private static final String KEY_IMAGE_DATA = "key_image_data";

	/**
	 * Message code for progress updates posted from the download callback to progressHandler.
	 */
	private static final int MSG_PROGRESS = 1001;

	private Handler progressHandler;
	private GestureDetector gestureDetector;

	private Activity activity;
	private ImageData imageData;

	private ImageView thumbView;
	private SubsamplingScaleImageView imageView;
	private ProgressBar loadingBar;
	private TextView progressText;

	private String imagePath;
	/**
	 * Becomes true as soon as the downloaded file's path is known, before the large view has
	 * finished decoding it; save and search refuse to run while it is false.
	 */
	private boolean imageReady = false;

	private ImageViewerControls listener;

	/**
	 * Time in milliseconds of the last forwarded progress update; it starts at 0, so the first
	 * update always goes through.
	 */
	private long lastProgressTime;

	public ImageViewerFragment() {
		// Required empty public constructor
	}


	private void setupImageView() {
		imageView.setMaxScale(10);
		imageView.setDoubleTapZoomDuration(400);
		imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// With xdpi and ydpi both 420 this gives 280, which becomes the minimum tile density.
		float dpi = (metrics.xdpi + metrics.ydpi) / 3;
		imageView.setMinimumTileDpi((int) dpi);
		// Long press opens options only when listener.canDownload() is true; a
		// single tap always closes.
		if (null != listener && listener.canDownload()) {
			// 设置图片长按响应，可以保存图片和搜图
			imageView.setOnLongClickListener(this::onImageLongClick);
		}
		imageView.setOnClickListener(this::onImageClick);
		imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
			@Override
			public void onReady() {
			}

			@Override
			public void onImageLoaded() {
				Log.i(TAG, "onImageLoaded");
				// Once the full image is decoded, the thumbnail placeholder is removed; on a load
				// error only the loader is hidden and the thumbnail stays visible.
				hideLoading();
				if (thumbView != null) {
					thumbView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPreviewLoadError(Exception e) {
				Log.i(TAG, "onPreviewLoadError");
			}

			@Override
			public void onImageLoadError(Exception e) {
				Log.i(TAG, "onImageLoadError");
				hideLoading();
			}

			@Override
			public void onTileLoadError(Exception e) {
				Log.i(TAG, "onTileLoadError");
			}

			@Override
			public void onPreviewReleased() {
				Log.i(TAG, "onPreviewReleased");
			}
		});
	}

	private boolean onImageLongClick(View view) {
		showOptionsDialog();
		return true;
	}

	private void onImageClick(View v) {
		if (null != listener) {
			listener.close();
		}
	}

	private boolean onImageTouch(View v, MotionEvent evt) {
		return gestureDetector.onTouchEvent(evt);
	}

	private void showImage(String path) {
		// Called from onFileReady; the path and flag are stored before any view is touched, so
		// they are kept even when the view is gone and imageView is null.
		imageReady = true;
		imagePath = path;
		if (imageView != null) {
			imageView.setImage(ImageSource.uri(path));
		}
		if (progressText != null) {
			progressText.setText("请稍等...");
		}
	}

	public static ImageViewerFragment newInstance(ImageData imageData) {
		Bundle args = new Bundle();
		args.putParcelable(KEY_IMAGE_DATA, imageData);
		ImageViewerFragment fragment = new ImageViewerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void saveImage() {
		// The host may answer after the page's view is gone; the picture is saved all the same.
		if (loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.GONE);
		}
		// Reads the file that showImage recorded; the saver's result counts as saved only when its
		// isSuccess entry is Boolean.TRUE, and a missing entry counts as a failure.
		if (FileUtils.pathExists(imagePath)) {
			ImageSaver saver = new ImageSaver();
			Map result = saver.save(imagePath, null, false);
			if (result.get("isSuccess") == Boolean.TRUE) {
				ToastUtil.show("已保存");
			} else {
				ToastUtil.show("保存失败");
			}
		} else {
			ToastUtil.show("保存失败");
		}
		hideLoading();
	}

	private void searchImage() {
		// Needs the file from showImage; until then a toast asks the user to try again later.
		if (!imageReady) {
			ToastUtil.show("图片还未下载完成，请稍后再试");
			return;
		}
		if (FileUtils.pathExists(imagePath)) {
			// The activity is finished before the path goes to the host's searchImage.
			activity.finish();
			ImageActionHolder.searchImage(imagePath);
		} else {
			ToastUtil.show("搜图失败");
		}
	}

	/**
	 * 提示底部选项
	 */
	private void showOptionsDialog() {
		// Also covers a detached fragment, where onDetach has set activity to null.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// The dialog takes the save cost, the login flag and the search cost from the host
		// controls, so its labels match the launch values.
		BottomSelectDialog dialog = new BottomSelectDialog(activity, listener.getNeedPoints(), listener.isLogin(), listener.getShituPoints());
		dialog.setListener(new BottomSelectDialog.SelectListener() {
			@Override
			public void onDownload() {
				requestDownload();
			}

			@Override
			public void onSearch() {
				searchImage();
			}
		});
		dialog.show();
	}

	@Keep
	private boolean isAnimEnd() {
		try {
			// Reads the library view's private anim field by reflection and returns true when it
			// is null; any lookup or access failure is printed and returns false.
			Field field = SubsamplingScaleImageView.class.getDeclaredField("anim");
			field.setAccessible(true);
			return field.get(imageView) == null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 请求保存图片，未登录时弹出积分提示框，否则等待宿主回调的结果
	 */
	private void requestDownload() {
		// Checks run in order: image downloaded, host present, then login; a missing host makes
		// the request a silent no-op.
		if (!imageReady) {
			ToastUtil.show("图片还未下载完成，请稍后再试");
			return;
		}
		ImageActionHolder.ImageActionHandler imageActionHandler = ImageActionHolder.getHost();
		if (imageActionHandler == null) {
			return;
		}
		if (!listener.isLogin()) {
			// A logged-out user gets a PointsDialog built with 0 and false; both of its buttons
			// finish the viewer before sending the user to login or to the points task through the
			// host.
			PointsDialog confirm = new PointsDialog(activity, 0, false);
			confirm.setCallback(new PointsDialog.Callback() {
				@Override
				public void onLoginClick() {
					activity.finish();
					ImageActionHolder.goLogin();
				}

				@Override
				public void onGetPointsClick() {
					activity.finish();
					ImageActionHolder.pointsTask();
				}
			});
			confirm.show();
		} else {
			// The loader stays up until the host calls back; both callbacks dismiss it, and
			// onFailure shows nothing else.
			LoadingUtil.show(activity, "请稍等...");
			imageActionHandler.download(new ImageActionHolder.ImageActionCallback() {
				@Override
				public void onFailure(String message) {
					LoadingUtil.dismiss();
				}

				@Override
				public void success(@Nullable Object object) {
					LoadingUtil.dismiss();
					handlePointsResponse(object);
				}
			});
		}
	}

	private void handlePointsResponse(Object object) {
		try {
			// Expects a Map reply. Status 0 saves the image, and a missing status defaults to -1,
			// so nothing is saved. Otherwise, action points opens a PointsDialog with need_points,
			// defaulting to 2; any other action does nothing. A reply that is not a Map, or any
			// other exception, is printed and dropped.
			Map result = (Map) object;
			int status = ParseUtils.toInt(result.get("status"), -1);
			if (status == 0) {
				saveImage();
			} else {
				Object action = result.get("action");
				if ("points".equals(action)) {
					int points = ParseUtils.toInt(result.get("need_points"), 2);
					PointsDialog confirm = new PointsDialog(activity, points, true);
					confirm.setCallback(new PointsDialog.Callback() {
						@Override
						public void onLoginClick() {
							activity.finish();
							ImageActionHolder.goLogin();
						}

						@Override
						public void onGetPointsClick() {
							activity.finish();
							ImageActionHolder.pointsTask();
						}
					});
					confirm.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideLoading() {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
		if (progressText != null) {
			progressText.setVisibility(View.GONE);
		}
	}

	public void resetZoom() {
		if (imageView != null) {
			imageView.resetScaleAndCenter();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without an ImageData argument or with an empty URL, the page stays as inflated: no
		// handler, no listeners and no download.
		if (imageData == null || TextUtils.isEmpty(imageData.getUrl())) {
			return;
		}

		// Built on the thread running onViewCreated, so progress posted from the download callback
		// updates progressText on that thread's looper; the callback consumes every message.
		progressHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(@NonNull Message msg) {
				if (MSG_PROGRESS == msg.what) {
					if (progressText != null) {
						progressText.setText(msg.arg1 + "%");
					}
				}
				return true;
			}
		});
		imageReady = false;

		// 加载缩略图
		thumbView = view.findViewById(R.id.thumb_iv);
		imageView = view.findViewById(R.id.image_view);
		loadingBar = view.findViewById(R.id.loadingBar);
		progressText = view.findViewById(R.id.loading_progress_tv);

		// 试用缩略图适配屏幕
		if (FileUtils.pathExists(imageData.getThumbPath())) {
			// The thumbnail is decoded with the screen width and height as bounds; if the path is
			// missing or decoding returns null, the thumbnail view keeps its layout content.
			Bitmap thumbBitmap = BitmapUtil.decodeFileScaled(imageData.getThumbPath(), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
			if (thumbBitmap != null) {
				thumbView.setImageBitmap(thumbBitmap);
			}
		}

		// Thumbnail touches go through the gesture detector only when downloading is allowed. A
		// single tap closes the viewer and a long press opens the options, matching the large
		// view's listeners.
		if (null != listener && listener.canDownload()) {
			gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
				@Override
				public boolean onDown(@NonNull MotionEvent e) {
					return false;
				}

				@Override
				public void onShowPress(@NonNull MotionEvent e) {

				}

				@Override
				public boolean onSingleTapUp(@NonNull MotionEvent e) {
					if (listener != null) {
						listener.close();
					}
					return false;
				}

				@Override
				public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onLongPress(@NonNull MotionEvent e) {
					// 设置图片长按响应，可以保存图片和搜图
					showOptionsDialog();
				}

				@Override
				public boolean onFling(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
					return false;
				}
			});
			thumbView.setOnTouchListener(this::onImageTouch);
		}

		// 设置大图加载控件
		setupImageView();

		// The loader is shown before the download starts; hideLoading hides it again on image
		// load, load error or download failure.
		loadingBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressText.setText("加载中...");

		// 加载大图
		ImageLoader.downloadWithProgress(activity, imageData.getUrl(), new ImageLoadCallback() {

			@Override
			public void onStart(String path) {
				Log.i(TAG, "onStart path: " + imageData.getUrl());
			}

			@Override
			public void onProgress(String path, int percent) {
				// 减少刷新次数
				if (System.currentTimeMillis() - lastProgressTime < 300) {
					return;
				}
				// Only updates at least 300 ms apart reach this line: after one is forwarded at
				// time 0, updates at 100 and 250 ms return early, and one at 350 ms is sent and
				// becomes the new reference.
				lastProgressTime = System.currentTimeMillis();
				// progressHandler is null once the view is destroyed, so late progress is dropped.
				if (progressHandler != null) {
					Message msg = new Message();
					msg.what = MSG_PROGRESS;
					msg.arg1 = percent;
					progressHandler.sendMessage(msg);
				}
			}

			@Override
			public void onComplete(String path) {

			}

			@Override
			public void onLoadFailed(String path, Drawable errorDrawable) {
				Log.i(TAG, "下载图片失败 path: " + imageData.getUrl());
				hideLoading();
			}

			@Override
			public void onFileReady(String path, File file) {
				// Only an existing file reaches showImage; otherwise the loader is hidden and
				// imageReady stays false, so save and search keep refusing.
				if (FileUtils.fileExists(file)) {
					Log.i(TAG, "下载图片成功 path: " + imageData.getUrl());
					showImage(file.getAbsolutePath());
				} else {
					Log.i(TAG, "下载图片未找到 path: " + imageData.getUrl());
					hideLoading();
				}
			}
		});
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The host context must implement ImageViewerControls, or attaching fails with a
		// RuntimeException; ImageViewerActivity implements it.
		activity = (Activity) context;

		Bundle args = getArguments();
		if (args != null) {
			imageData = args.getParcelable(KEY_IMAGE_DATA);
		}

		if (context instanceof ImageViewerControls) {
			listener = (ImageViewerControls) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement ImageViewerControls");
		}
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image_viewer, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// View references and the path are cleared and pending progress messages removed, so late
		// download callbacks find null views and skip them through their null checks.
		thumbView = null;
		imageView = null;
		loadingBar = null;
		progressText = null;
		imagePath = null;
		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
			progressHandler = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// activity and listener stay set from onAttach until here, across any destruction and
		// recreation of the view.
		activity = null;
		listener = null;
	}
}
