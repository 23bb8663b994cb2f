/*
 * Lets the user choose a cover image for a video, either from a frame of the video or from a photo
 * in the album, then crops it and reports the resulting file path. onCreate requires an existing
 * video file. It then builds a non-scrolling strip of thumbnails that FrameLoader fills once the
 * player is prepared, and links a seek bar to the player. Saving captures the visible frame on a
 * background executor and returns through CoverTask to cropImage; album picks go straight to
 * cropImage. A successful crop sets resultPath and finishes the screen, and onDestroy passes that
 * path, or null, to the static callback.
 */
package com.pelbetix.app.vframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetix.app.R;
import com.pelbetix.app.imagepicker.MediaPickConfig;
import com.pelbetix.app.imagepicker.ui.local.LocalDataActivity;
import com.pelbetix.app.utils.AppUtils;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.LoadingUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.videoplayer.VideoConstants;
import com.soldaren.videoplayer.ZVideoView;
import com.yalantis.ucrop.UCrop;
import media.LocalMediaItem;
import playerlistener.SimpleStateChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从视频中选取封面图片
 */

public class VideoFrameActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = VideoFrameActivity.class.getSimpleName();
    private static final String EXTRA_VIDEO_PATH = "extra_key_video_path";
    private static final String EXTRA_CACHE_PATH = "extra_key_cache_path";
    private static final String EXTRA_VIDEO_WIDTH = "extra_key_video_width";
    private static final String EXTRA_VIDEO_HEIGHT = "extra_key_video_height";
    private static final int REQUEST_CROP = 1004;
    /**
     * Number of thumbnails requested from FrameLoader, and also the divisor for each item's width,
     * so the row fills the list.
     */
    private static final int FRAME_COUNT = 11;
    private String videoPath;
    private String cachePath;
    private int videoWidth, videoHeight;
    private RecyclerView frameList;
    private SeekBar seekBar;
    private ZVideoView videoView;
    /**
     * Crop output file. prepareImageFile recreates it on every cropImage call, and
     * onActivityResult reads it back.
     */
    private File imageFile;
    /**
     * The same list object the adapter reads. FrameReceiver appends to it, and onDestroy clears it
     * and drops the reference.
     */
    private List<Bitmap> frames;
    private FrameLoader frameLoader;
    private FrameAdapter adapter;

    /**
     * Not assigned in this class. It is invoked once from onDestroy and then set to null, so it
     * must be assigned again for each launch.
     */
    public static PathCallback callback;
    /**
     * Stays null unless a crop returns RESULT_OK and its output file exists.
     */
    private String resultPath;

    private void pickImage() {
        LocalDataActivity.start(this, 10001, new MediaPickConfig.PickConfigBuilder()
                .setPageType(1)
                .addDataType(MediaPickConfig.TYPE_IMAGE)
                .setSelectMaxSize(1)
                .setSelectListener(new MediaPickConfig.SelectListener() {
                    @Override
                    public void onSelected(@NonNull LinkedHashMap<String, LocalMediaItem> selectedImageMap) {
                        // Only the first entry of the selection map is cropped; an empty map does
                        // nothing.
                        if (selectedImageMap.size() > 0) {
                            Iterator<Map.Entry<String, LocalMediaItem>> iterator = selectedImageMap.entrySet().iterator();
                            if (iterator.hasNext()) {
                                Map.Entry<String, LocalMediaItem> element = iterator.next();
                                String imagePath = element.getValue().getPath();
                                cropImage(Uri.fromFile(new File(imagePath)));
                            }
                        }
                    }
                }).build());
    }

    /**
     * The extras written here are read back by parseIntent. A width or height of 0 keeps the crop
     * square.
     */
    public static void start(Activity activity, String videoPath, String cachePath, int videoWidth, int videoHeight) {
        Intent intent = new Intent(activity, VideoFrameActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_CACHE_PATH, cachePath);
        intent.putExtra(EXTRA_VIDEO_WIDTH, videoWidth);
        intent.putExtra(EXTRA_VIDEO_HEIGHT, videoHeight);
        activity.startActivity(intent);
    }

    private void prepareImageFile() {
        String dirPath;
        // A non-empty cachePath from the intent takes priority. Otherwise a video_thumb folder is
        // used in the external cache when storage is mounted, or in the internal cache if not.
        if (cachePath != null && !cachePath.isEmpty()) {
            dirPath = cachePath;
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dirPath = this.getExternalCacheDir().getAbsolutePath() + "/video_thumb";
        } else {
            dirPath = this.getCacheDir().getAbsolutePath() + "/video_thumb";
        }
        // The millisecond timestamp gives each crop its own file instead of overwriting an earlier
        // one.
        String imagePath = dirPath + "/" + System.currentTimeMillis() + ".jpg";
        Log.i(TAG, "imagePath: " + imagePath);
        imageFile = new File(imagePath);

        File parent = imageFile.getParentFile();
        if (parent == null) {
            return;
        }
        if (!parent.exists()) {
            // mkdir creates only one directory level. If the parent still doesn't exist,
            // createNewFile throws, the error is logged, and cropImage stops with a toast.
            parent.mkdir();
        }
        try {
            imageFile.createNewFile();
        } catch (Exception e) {
            Log.e(TAG, "createImageFile: " + e.getMessage());
        }
    }

    final void cropImage(Uri sourceUri) {
        // CoverTask and the album picker both call this, so every crop gets a fresh output file
        // before UCrop starts.
        prepareImageFile();
        if (!FileUtils.isExistingFile(imageFile)) {
            ToastUtil.show("裁剪图片创建失败");
            return;
        }
        // 宽度固定，高度按视频宽高比计算
        int outputWidth = 640;
        int outputHeight = 640;
        // The height follows the video's aspect ratio at a fixed width of 640. A 1920x1080 video
        // gives 360, and 1080x1920 gives 1137 after truncation; unknown dimensions keep a 640x640
        // square.
        if (videoWidth > 0 && videoHeight > 0) {
            outputHeight = (int) (videoHeight * 1.0F / videoWidth * outputWidth);
        }
        // 裁剪选项
        UCrop.Options options = new UCrop.Options();

        // Using the same values for the ratio and the maximum result size locks the output to the
        // video's proportions at a width of 640.
        options.withAspectRatio(outputWidth, outputHeight);
        options.withMaxResultSize(outputWidth, outputHeight);

        options.setHideBottomControls(true);

        options.setStatusBarColor(Color.parseColor("#666666"));

        options.setToolbarColor(Color.parseColor("#666666"));

        // 允许的手势
        options.setAllowedGestures(3, 3, 3);

        // 设置裁剪源
        // 设置裁剪选项
        // The result comes back through onActivityResult with REQUEST_CROP.
        UCrop.of(sourceUri, Uri.fromFile(imageFile))
                .withOptions(options)
                .start(this, REQUEST_CROP);
    }

    private void setupListeners() {
        findViewById(R.id.title_back_iv).setOnClickListener(this::onBackClick);
        findViewById(R.id.save_tv).setOnClickListener(this);
        findViewById(R.id.album_ll).setOnClickListener(this::onAlbumClick);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player, so changes made from code don't move playback.
                if (fromUser && videoView != null) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private boolean parseIntent() {
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        cachePath = getIntent().getStringExtra(EXTRA_CACHE_PATH);
        videoWidth = getIntent().getIntExtra(EXTRA_VIDEO_WIDTH, 0);
        videoHeight = getIntent().getIntExtra(EXTRA_VIDEO_HEIGHT, 0);
        // The screen works only when the path names an existing file; missing dimensions default
        // to 0.
        return FileUtils.isExistingFilePath(videoPath);
    }

    private void initViews() {
        frameList = findViewById(R.id.seek_bar_rv);
        seekBar = findViewById(R.id.seek_bar_line);
        videoView = findViewById(R.id.video_view);
        TextView title = findViewById(R.id.title_name_tv);
        title.setText("选封面");

        frames = new ArrayList<>();
        adapter = new FrameAdapter(this, frames);
        // Scrolling is disabled so the thumbnails stay a static row of FRAME_COUNT equal slots.
        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(this, FixLinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        frameList.setLayoutManager(layoutManager);
        frameList.setAdapter(adapter);
        // Posted so the width is read after layout, since getWidth returns 0 before that. A 1100
        // px list gives 100 px per item.
        frameList.post(this::updateItemWidth);

        frameLoader = new FrameLoader();
        frameLoader.setFrameListener(new FrameReceiver());
        videoView.setVideoPath(videoPath);
        videoView.setBgColor(Color.TRANSPARENT);
        videoView.setPlayOnPrepared(false);
        videoView.setOnStateChangeListener(new SimpleStateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                super.onStateChanged(state);
                // Extraction waits for the prepared state because only then is the duration read.
                // The seek bar range uses the same duration.
                if (state == VideoConstants.PlayState.STATE_PREPARED) {
                    long duration = videoView.getDuration();
                    if (seekBar != null && frameLoader != null) {
                        seekBar.setMax((int) duration);
                        // The thumbnail size limit is 50 dp, converted to pixels for the current
                        // screen.
                        frameLoader.extractFrames(videoPath, duration, FRAME_COUNT, (int) DensityUtils.dpToPx(50.0F));
                    }
                }
            }
        });
        videoView.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so views and listeners are never set up for a missing
        // video. The null checks in onDestroy cover the fields left unset.
        boolean result = parseIntent();
        if (!result) {
            ToastUtil.show("获取数据失败");
            finish();
            return;
        }
        setContentView(R.layout.activity_video_thumb_select);
        initViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the screen ends while a cover is still being extracted.
        LoadingUtil.dismiss();
        if (videoView != null) {
            videoView.release();
        }
        if (frames != null) {
            frames.clear();
            frames = null;
        }
        if (frameLoader != null) {
            // Clearing the listeners drops frames already posted to the main thread, because
            // FrameLoader checks the listener when each task runs.
            frameLoader.setFrameListener(null);
            frameLoader.setFinishListener(null);
            frameLoader = null;
        }
        if (callback != null) {
            // resultPath is null unless a crop succeeded, so the callback also learns when the
            // user left without a cover.
            callback.onPathReady(resultPath);
            callback = null;
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onAlbumClick(View view) {
        pickImage();
    }

    private void updateItemWidth() {
        if (adapter != null) {
            // Integer division leaves any remaining pixels empty at the end of the row.
            adapter.setItemWidth(frameList.getWidth() / FRAME_COUNT);
        }
    }

    private void extractCover() {
        //perform in thread
        String parentPath = getCacheDir() + "/";
        if (!FileUtils.isExistingFilePath(parentPath)) {
            FileUtils.createParentlessDirectory(parentPath);
        }
        String coverPath = parentPath + "video_frame_temp.jpg";
        File coverFile = new File(coverPath);
        // The old temp cover is deleted first so a failed capture can't hand a stale image to
        // CoverTask; CoverTask then shows the failure toast instead.
        if (FileUtils.isExistingFile(coverFile)) {
            FileUtils.deleteRecursively(coverFile);
        }
        // Captures the frame the player is showing, which is wherever the user last seeked; this
        // runs on the background executor.
        Bitmap bitmap = videoView.captureFrame(false);
        if (bitmap != null) {
            bitmap = BitmapUtil.scaleDownBitmap(bitmap, 640);
            if (!BitmapUtil.saveBitmapWithQuality(bitmap, coverPath, 90)) {
                // If saving the captured bitmap fails, the frame is extracted again from the video
                // file at the current position, scaled by 1000 as FrameLoader does.
                BitmapUtil.saveVideoThumbnailWithSize(videoPath, coverPath, videoView.getCurrentPosition() * 1000L, 640);
            }
        }
        // Posted even when no file was written, so the loading dialog is always dismissed and the
        // user sees either the cropper or a toast.
        AppExecutors.getInstance().getMainThreadExecutor().execute(new CoverTask(this, coverPath));
    }

    private void startCoverExtraction() {
        // CoverTask or onDestroy dismisses this dialog.
        LoadingUtil.show(this, "封面图获取中...");
        AppExecutors.getInstance().getNetworkExecutor().execute(this::extractCover);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                // A successful crop whose output file is missing leaves the screen open and
                // resultPath unchanged.
                if (FileUtils.isExistingFile(imageFile)) {
                    resultPath = imageFile.getAbsolutePath();
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_tv) {
            // Taps that AppUtils.isFastClick flags are ignored.
            if (!AppUtils.isFastClick()) {
                startCoverExtraction();
            }
        }
    }

    private class FrameReceiver implements FrameLoader.FrameListener {

        @Override
        public void onFrame(Bitmap bitmap, long timestamp) {
            // Frames that arrive after onDestroy has nulled the list are dropped. Each frame
            // triggers a full adapter refresh.
            if (frames != null) {
                frames.add(bitmap);
            }
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }
}
