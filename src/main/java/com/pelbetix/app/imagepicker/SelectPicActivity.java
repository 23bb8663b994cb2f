/*
 * Lets the user take a photo or choose one from the album, crops it to a square, and returns the
 * cropped file's path to the caller. Taking a photo first asks for camera permission. Once it is
 * granted, the camera writes into a file made by createImageFile. Choosing from the album opens
 * LocalDataActivity, whose listener hands back one item. Both routes meet in startCrop, which
 * makes a fresh output file and launches the crop screen. onActivityResult moves the flow along by
 * request code, and the shared imageFile field holds the current target: first the photo, then the
 * crop output.
 */
package com.pelbetix.app.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelbetix.app.imagepicker.ui.local.LocalDataActivity;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.soldaren.common.utils.ToastUtil;
import com.yalantis.ucrop.UCrop;
import media.LocalMediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectPicActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = "SelectPicActivity";
    /**
     * Result extra key that carries the cropped file's path back to the caller.
     */
    public static final String EXTRA_SELECT_PIC_PATH = "KEY_SELECT_PIC_PATH";
    /**
     * Optional intent extras with rationale text. A missing or empty camera text falls back to a
     * built-in message, and the album text is passed to the picker as its reason.
     */
    public static final String EXTRA_CAMERA_REASON = "KEY_CAMERA_REASON";
    public static final String EXTRA_ALBUM_REASON = "KEY_ALBUM_REASON";
    /**
     * Request codes that onActivityResult switches on; REQUEST_ALBUM is also the code
     * LocalDataActivity.start is launched with.
     */
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_ALBUM = 1002;
    public static final int REQUEST_PICK_FILE = 1003;
    public static final int REQUEST_CROP = 1004;
    /**
     * Replaced on each createImageFile call. It holds the camera's target first, then the crop
     * output.
     */
    private File imageFile;
    private String cameraReason;
    private String albumReason;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_select_media);
        cameraReason = getIntent().getStringExtra(EXTRA_CAMERA_REASON);
        albumReason = getIntent().getStringExtra(EXTRA_ALBUM_REASON);

        // A tap on root_view closes the screen without setting a result.
        findViewById(R.id.root_view).setOnClickListener(this);
        findViewById(R.id.take_photos_tv).setOnClickListener(this);
        findViewById(R.id.album_choose_tv).setOnClickListener(this);
    }

    /**
     * Builds <cache root>/select_pic/<current millis>.jpg, for example .../select_pic/12345.jpg.
     * It uses the external cache while external storage is mounted and the internal cache
     * otherwise.
     */
    private void createImageFile() {
        String rootDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootDir = getExternalCacheDir().getAbsolutePath();
        } else {
            rootDir = getCacheDir().getAbsolutePath();
        }

        String imagePath = rootDir + "/select_pic/" + System.currentTimeMillis() + ".jpg";

        Log.i(LOG_TAG, "imagePath: " + imagePath);
        // imageFile is set before the file exists, so callers check exists() as well as null. A
        // failed createNewFile is only logged.
        imageFile = new File(imagePath);
        File parent = imageFile.getParentFile();
        if (parent == null) {
            return;
        }
        if (!parent.exists()) {
            // mkdir makes only the last directory level; select_pic sits directly inside the cache
            // directory.
            parent.mkdir();
        }
        try {
            imageFile.createNewFile();
        } catch (Exception e) {
            Log.e(LOG_TAG, "createImageFile: " + e.getMessage());
        }

    }

    private void startCrop(Uri srcUri) {
        // Replaces imageFile with a new empty file for the crop output. Callers pass a source uri
        // already built from the old file, so a camera photo is still read as input.
        createImageFile();
        if (imageFile == null || !imageFile.exists()) {
            showToast("裁剪图片创建失败");
            return;
        }
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(1, 1);//设置裁剪框比例
        options.withMaxResultSize(600, 600);//设置结果大小
        options.setHideBottomControls(true);
        options.setStatusBarColor(Color.parseColor("#666666"));
        options.setToolbarColor(Color.parseColor("#666666"));
        options.setAllowedGestures(3, 3, 3);

        // The cropped image is written into imageFile, and the result returns to onActivityResult
        // as REQUEST_CROP.
        UCrop.of(srcUri, Uri.fromFile(imageFile))
                .withOptions(options)
                .start(this, REQUEST_CROP);
    }

    private void showCameraRationale(ExplainScope scope, List<String> deniedList) {
        // TextUtils.isEmpty covers both null and "", so either one shows the built-in text.
        scope.showRequestReasonDialog(deniedList,
                TextUtils.isEmpty(cameraReason) ? "需要以下权限才能正常使用，用于拍摄照片" : cameraReason,
                "确认", "取消");
    }

    private static void showSettingsDialog(ForwardScope forwardScope, List<String> deniedList) {
        forwardScope.showForwardToSettingsDialog(deniedList, "需要在设置中打开以下权限才能拍照", "去设置", "取消");
    }

    private void showToast(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 启动 拍照 或 选择图片 后执行
        switch (requestCode) {
            case REQUEST_CAMERA: {
                if (resultCode == RESULT_OK) {
                    if (imageFile == null) {
                        showToast("拍照的图片不存在");
                        return;
                    }
                    // Uri.fromFile is evaluated before startCrop swaps imageFile, so the photo
                    // becomes the crop source.
                    startCrop(Uri.fromFile(imageFile));
                }
                break;
            }
            // Nothing is done here, because the album pick returns through the SelectListener in
            // openAlbum; only the shared non-OK check below applies.
            case REQUEST_ALBUM: {
                // 单选，只有一项
                break;
            }
            case REQUEST_PICK_FILE: {
                if (resultCode == RESULT_OK) {
                    // data may be null even on RESULT_OK. A missing uri ends with a toast, and the
                    // screen stays open.
                    Uri uri = data != null ? data.getData() : null;
                    if (uri == null) {
                        showToast("选择的图片不存在");
                        return;
                    }
                    startCrop(uri);
                }
                break;
            }
            case REQUEST_CROP: {
                if (resultCode == RESULT_OK) {
                    if (imageFile == null) {
                        showToast("裁剪的图片不存在");
                        return;
                    }
                    // imageFile now names the crop output made in startCrop.
                    Uri uri = Uri.fromFile(imageFile);
                    String realPath = getFilePath(this, uri);
                    finishWithResult(uri, realPath);
                }
                break;
            }
            // Unknown request codes return before the finish check, so they never close this
            // screen.
            default:
                return;
        }
        // A non-OK result for any of the four handled codes, such as a cancelled camera or crop,
        // closes the screen with no result set. The early returns above skip this, so a missing
        // file leaves the screen open.
        if (resultCode != RESULT_OK) {
            finish();
        }
    }

    // 解析文件本地路径
    private String getFilePath(Context context, @NonNull Uri fileUri) {
        String filePath = null;
        try {
            String[] selectionArg = new String[]{MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(fileUri, selectionArg, null, null, null);
            cursor.moveToFirst();
            filePath = cursor.getString(cursor.getColumnIndex(selectionArg[0]));
            cursor.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "parseFilePath: " + e.getMessage());
            filePath = fileUri.getPath();
        }
        return filePath;
    }

    /**
     * Only the path string goes back to the caller, under EXTRA_SELECT_PIC_PATH.
     */
    private void finishWithResult(Uri resultUri, String filePath) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECT_PIC_PATH, filePath);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root_view) {
            this.finish();
        } else if (id == R.id.take_photos_tv) {
            // The camera goes through the permission request first; the album opens directly.
            requestCameraPermission();
        } else if (id == R.id.album_choose_tv) {
            openAlbum();
        }
    }

    private void openCamera() {
        // Makes the empty file the camera writes into; it later becomes the crop source.
        createImageFile();
        if (imageFile == null || !imageFile.exists()) {
            ToastUtil.show("创建文件失败");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = null;
        // From Android N on, the output uri comes from a FileProvider whose authority is the
        // package name plus .myfileprovider, with read permission granted. Older versions pass a
        // plain file uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            photoUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".myfileprovider", imageFile);
        } else {
            photoUri = Uri.fromFile(imageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // If starting the capture intent throws, for example when no app handles it, the exception
        // is caught and a toast is shown.
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("打开相机失败！");
        }
    }

    /**
     * Opens a single-choice picker on the image page; the data type becomes 2, which the scan
     * reads as pictures only. The pick comes back through the listener, not onActivityResult.
     * overridePendingTransition(0, 0) turns off the switch animation.
     */
    private void openAlbum() {
        LocalDataActivity.start(
                this,
                REQUEST_ALBUM,
                new MediaPickConfig.PickConfigBuilder()
                        .setPageType(1)
                        .addDataType(MediaPickConfig.TYPE_IMAGE)
                        .setReason(albumReason)
                        .setSelectMaxSize(1)
                        .setSelectListener(new MediaPickConfig.SelectListener() {
                            @Override
                            public void onSelected(@NonNull LinkedHashMap<String, LocalMediaItem> selectDatas) {
                                if (selectDatas.size() > 0) {
                                    // With a select maximum of 1, the map holds at most one entry.
                                    // Copying the values to a list and taking index 0 gives the
                                    // first in insertion order.
                                    LocalMediaItem item = new ArrayList<>(selectDatas.values()).get(0);
                                    String path = item.getPathUri();
                                    // The item's path uri string is parsed and becomes the crop
                                    // source, joining the same crop path as the camera.
                                    startCrop(Uri.parse(path));
                                }
                            }
                        }).build());
        // Called right after start so the picker opens without the switch animation.
        overridePendingTransition(0, 0);

    }


    private void requestCameraPermission() {
        // explainReasonBeforeRequest shows the showCameraRationale dialog before the system
        // prompt. Cases that must be changed in system settings go to showSettingsDialog instead.
        PermissionX.init(this).permissions("android.permission.CAMERA").explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> {
                    showCameraRationale(scope, deniedList);
                })
                .onForwardToSettings((scope, deniedList) -> showSettingsDialog(scope, deniedList))
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        // Only a full grant opens the camera; a denial leaves the screen open with
                        // nothing else done.
                        if (allGranted) {
                            openCamera();
                        }
                    }
                });
    }

}
