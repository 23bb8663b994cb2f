/*
 * Runs the local media picker. It reads a MediaPickConfig handed over through
 * LargeObjectDepository, asks for media read permissions, and starts a LocalScanTask. The view
 * model keeps the config, titles, current page and scan task so they survive recreation. Scan
 * callbacks are forwarded to three fragments: a main list, a folder fragment shown in a drop-down
 * popup, and an optional per-folder list page. Finishing first leaves the folder page and then
 * either cancels or completes the selection. Completion may route items through ThumbnailTask on a
 * background executor before the select listener runs and the activity returns RESULT_OK.
 */
package com.pelbetix.app.imagepicker.ui.local;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelbetix.app.imagepicker.MediaPickConfig;
import com.pelbetix.app.imagepicker.R;
import com.pelbetix.app.imagepicker.model.LocalData;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.common.utils.LoadingUtil;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.common.utils.ToastUtil;

import media.LocalMediaItem;
import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class LocalDataActivity extends AppCompatActivity {
    /**
     * These tags are stored in each fragment's arguments and matched in `initData` to find
     * fragments again after recreation.
     */
    private static final String LOCAL_LIST_TAG = "mLocalListFragment";
    private static final String LOCAL_FOLDER_TAG = "mLocalFolderFragment";
    private static final String LOCAL_FOLDER_LIST_TAG = "mLocalFolderListFragment";

    /**
     * Intent extra holding the int id under which the config was stored in LargeObjectDepository.
     */
    private static final String KEY_OBJECT_IDENTIFY = "key_object_identify";

    /**
     * Page values are kept in `viewModel.page`.
     */
    static final int PAGE_LIST = 1;
    static final int PAGE_FOLDER = 2;

    private LocalDataViewModel viewModel;

    private LocalListFragment listFragment = null;
    private LocalFolderFragment folderFragment = null;
    /**
     * Non-null only while a folder's page is shown; `finish` checks it to go back to the main list
     * first.
     */
    private LocalListFragment folderListFragment = null;

    private View scanBottomView;
    private View scanLayout;
    private TextView scanText;

    private TextView titleNameView;
    private ImageView titleExpandIcon;

    private FrameLayout folderPopLayout;
    private RelativeLayout folderPopRoot;
    private FrameLayout folderListLayout;


    /**
     * Only the depository id travels in the intent, not the config itself. `initData` removes the
     * config by that id, so it is taken out exactly once.
     */
    public static void start(Activity activity, int reqCode, MediaPickConfig pickConfig) {
        Intent i = new Intent(activity, LocalDataActivity.class);
        i.putExtra(KEY_OBJECT_IDENTIFY, LargeObjectDepository.put(pickConfig));
        activity.startActivityForResult(i, reqCode);
    }

    /**
     * The page title is the last path segment. For example "/storage/DCIM/Camera/" splits to ["",
     * "storage", "DCIM", "Camera"] because Java drops trailing empty strings, giving "Camera". For
     * "/" the array is empty, which is why the length is checked. A null list is ignored; a null
     * folder gives an empty title.
     */
    public void onFolderSelected(String folder, ArrayList<LocalMediaItem> datas) {
        if (datas == null) {
            return;
        }
        if (folder == null) {
            folder = "";
        }
        String name = "";
        String[] split = folder.split("/");
        if (split.length >= 1) {
            name = split[split.length - 1];
        }

        showPage(PAGE_FOLDER, name, folder, datas);
        hideFolderPopup();
    }

    public void onFolderBack() {
        showPage(PAGE_LIST, viewModel.title, null, null);
        hideFolderPopup();
    }

    /**
     * Only page type 1 delivers a selection; any other type ends as cancelled. Internal exits call
     * `super.finish()` so they bypass the overridden `finish` below.
     */
    public void completeSelection() {
        if (viewModel == null || viewModel.config.getPageType() != 1) {
            setResult(RESULT_CANCELED);
            super.finish();
            return;
        }

        if (viewModel.config.getSelectListener() != null) {
            String cacheDir = viewModel.config.getCachePath();
            LinkedHashMap<String, LocalMediaItem> selectedDatas = viewModel.config.getSelectDatas();
            List<LocalData> needProcessedDatas = new ArrayList<>();
            // An item needs processing if its size is unconfirmed. A video with a confirmed size
            // also needs it when its cover path does not contain the cache dir, e.g. cover
            // "/sdcard/DCIM/.thumbnails/a.jpg" with cache "/data/cache/pick".
            if (!selectedDatas.isEmpty()) {
                // 收集尚未确认真实宽高的数据
                for (LocalMediaItem mediaItem : selectedDatas.values()) {
                    if (mediaItem instanceof LocalData) {
                        LocalData media = (LocalData) mediaItem;
                        if (!media.isRealWH()) {
                            needProcessedDatas.add(media);
                        } else {
                            // 视频则判断封面是否在专用目录中
                            if (media.isVideo()) {
                                if (media.thumb != null && !media.thumb.isEmpty()) {
                                    if (cacheDir != null && !cacheDir.isEmpty() && !media.thumb.contains(cacheDir)) {
                                        needProcessedDatas.add(media);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (!needProcessedDatas.isEmpty()) {
                // 耗时操作，显示等待提示并在后台处理
                LoadingUtil.show(this, "请稍等...");
                // ThumbnailTask mutates the items in place and calls back on the main thread. The
                // same selected map is then delivered, so the listener sees the updated sizes and
                // covers.
                ThumbnailTask task = new ThumbnailTask(needProcessedDatas, cacheDir, () -> finishWithResult(selectedDatas));
                AppExecutors.getInstance().getNetworkExecutor().execute(task);
                return;
            }

            // Nothing needed processing, so the listener runs synchronously before the activity
            // finishes.
            viewModel.config.getSelectListener().onSelected(selectedDatas);
        }

        setResult(RESULT_OK);
        super.finish();
    }

    private void finishWithResult(LinkedHashMap<String, LocalMediaItem> selectedDatas) {
        LoadingUtil.dismiss();
        if (viewModel.config.getSelectListener() != null) {
            viewModel.config.getSelectListener().onSelected(selectedDatas);
        }

        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Acts only on a hidden-to-shown change: it plays the slide-in animation and swaps the title
     * arrow. `hideFolderPopup` mirrors this.
     */
    private void showFolderPopup() {
        if (folderPopRoot != null && folderPopLayout != null && titleExpandIcon != null) {
            if (folderPopRoot.getVisibility() != View.VISIBLE) {
                folderPopRoot.setVisibility(View.VISIBLE);
                folderPopLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_in));
                titleExpandIcon.setImageResource(R.drawable.local_icon_folder_collapse);
            }
        }
    }

    private void hideFolderPopup() {
        if (folderPopRoot != null && folderPopLayout != null && titleExpandIcon != null) {
            if (folderPopRoot.getVisibility() == View.VISIBLE) {
                folderPopRoot.setVisibility(View.GONE);
                folderPopLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_out));
                titleExpandIcon.setImageResource(R.drawable.local_icon_folder_expend);
            }
        }
    }

    private boolean isFolderPopupShown() {
        return folderPopRoot != null && folderPopRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing until `initViews` has bound the views and `initData` has built the list
     * fragment. Leaving the folder page removes its fragment and copies its select mode back to
     * the main list. It then refreshes the selection, so choices made inside the folder show up.
     * Entering a folder builds a new list fragment sharing the same selected map and current
     * select mode.
     */
    private void showPage(int targetPage, String showPageTitle, String folder, ArrayList<LocalMediaItem> datas) {
        if (viewModel == null || titleNameView == null || folderListLayout == null || listFragment == null) {
            return;
        }

        viewModel.page = targetPage;
        viewModel.pageTitle = showPageTitle;

        if (targetPage == PAGE_LIST) {
            titleNameView.setText(showPageTitle);
            folderListLayout.setVisibility(View.GONE);
            if (folderListFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(folderListFragment).commit();
                listFragment.setSelectMode(folderListFragment.getSelectMode());
                listFragment.refreshSelection();
                folderListFragment = null;
            }
        } else if (targetPage == PAGE_FOLDER) {
            titleNameView.setText(showPageTitle);
            folderListLayout.setVisibility(View.VISIBLE);
            folderListFragment = LocalListFragment.newInstance(viewModel.config, listFragment.getSelectMode(), folder, LOCAL_FOLDER_LIST_TAG,
                    datas, viewModel.config.getSelectDatas(), viewModel.scanTask.isStarted());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.folder_list_fl, folderListFragment, folderListFragment.getClass().getName());
            transaction.commit();
        }
    }

    /**
     * Every call to `finish`, including the title back button and a permission denial, first
     * returns from a folder page. With cancel-confirm enabled, leaving the picker delivers the
     * current selection instead of cancelling.
     */
    @Override
    public void finish() {
        if (folderListFragment != null) {
            showPage(PAGE_LIST, viewModel.title, null, null);
            return;
        }
        if (viewModel.config.isCancelConfirm()) {
            completeSelection();
        } else {
            setResult(RESULT_CANCELED);
            super.finish();
        }
    }

    /**
     * `initData` must run before `initViews`, which adds the fragments it creates. Permissions
     * come last and are skipped once a scan has started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_activity_local_list);
        StatusBarUtils.init(this);
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, android.R.color.white));
        viewModel = new ViewModelProvider(this).get(LocalDataViewModel.class);

        initData();
        initViews();
        requestPermissions();
    }

    /**
     * The scan task lives in the view model and can outlive this activity, so its callback, which
     * references this activity, is detached here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        listFragment = null;
        folderFragment = null;
        folderListFragment = null;
        if (viewModel.scanTask != null) {
            viewModel.scanTask.setListener(null);
        }
    }

    /**
     * Marks the scan task as background while paused; `onResume` sets it back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        viewModel.scanTask.setForeground(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.scanTask.setForeground(true);
    }

    /**
     * Each block is guarded by a null check, so a recreated activity reuses the view model's
     * config, titles, page and scan task rather than rebuilding them.
     */
    private void initData() {
        if (viewModel.config == null) {
            // The id is -1 when the extra is absent. Because `remove` empties the depository slot,
            // later recreations depend on `viewModel.config`.
            int id = getIntent().getIntExtra(KEY_OBJECT_IDENTIFY, -1);
            viewModel.config = (MediaPickConfig) LargeObjectDepository.remove(id);
            if (viewModel.config == null) {
                // 使用默认配置数据
                viewModel.config = new MediaPickConfig.PickConfigBuilder().build();
            }
        }

        if (viewModel.title == null || viewModel.tabTitles == null) {
            // The combined case matches only when both flags are set. Image-only and any other
            // value fall to `default`.
            switch (viewModel.config.getDataType()) {
                default:
                    viewModel.title = viewModel.config.getPageType() == 1 ? "选择图片" : "本地图片";
                    viewModel.tabTitles = new String[]{"图片", "文件夹"};
                    break;
                case MediaPickConfig.TYPE_VIDEO | MediaPickConfig.TYPE_IMAGE:
                    viewModel.title = viewModel.config.getPageType() == 1 ? "选择图片和视频" : "本地图片和视频";
                    viewModel.tabTitles = new String[]{"相册", "文件夹"};
                    break;
                case MediaPickConfig.TYPE_VIDEO:
                    viewModel.title = viewModel.config.getPageType() == 1 ? "选择视频" : "本地视频";
                    viewModel.tabTitles = new String[]{"视频", "文件夹"};
                    break;
            }
        }

        // `pageTitle` is null only on the first creation for this view model.
        if (viewModel.pageTitle == null) {
            viewModel.page = PAGE_LIST;
            viewModel.pageTitle = viewModel.title;
        }

        // The task is created once per view model, but the listener is replaced on every creation
        // because the previous callback belonged to the old activity.
        if (viewModel.scanTask == null) {
            viewModel.scanTask = new LocalScanTask(viewModel.config);
            viewModel.scanTask.setForeground(true);
        }
        viewModel.scanTask.setListener(new ScanCallback());

        // Fragments restored by the fragment manager after recreation are picked up by the tag in their
        // arguments, so new instances are created only when none exist.
        List<Fragment> fs = getSupportFragmentManager().getFragments();
        for (Fragment f : fs) {
            if (LocalListFragment.isTagMatch(LOCAL_LIST_TAG, f.getArguments())) {
                listFragment = (LocalListFragment) f;
                continue;
            }
            if (LocalListFragment.isTagMatch(LOCAL_FOLDER_TAG, f.getArguments())) {
                folderFragment = (LocalFolderFragment) f;
                continue;
            }
            if (LocalFolderFragment.isTagMatch(LOCAL_FOLDER_LIST_TAG, f.getArguments())) {
                folderListFragment = (LocalListFragment) f;
            }
        }

        // The main list starts in MODE_ALL with no folder and no preloaded data; it fills from
        // scan batches.
        if (listFragment == null) {
            listFragment = LocalListFragment.newInstance(viewModel.config, LocalMediaAdapter.MODE_ALL, null, LOCAL_LIST_TAG,
                    null, viewModel.config.getSelectDatas(), viewModel.scanTask.isStarted());
        }

        if (folderFragment == null) {
            folderFragment = LocalFolderFragment.newInstance(viewModel.config, LOCAL_FOLDER_TAG, viewModel.scanTask.isStarted(),
                    viewModel.title);
        }
    }

    private void initViews() {
        scanLayout = findViewById(R.id.scan_ll);
        scanBottomView = findViewById(R.id.line_scan_bottom_view);
        scanText = findViewById(R.id.scan_tv);
        titleNameView = findViewById(R.id.title_name_tv);
        titleExpandIcon = findViewById(R.id.title_expend_iv);
        folderPopLayout = findViewById(R.id.folder_pop_fl);
        folderPopRoot = findViewById(R.id.folder_pop_rl);
        folderListLayout = findViewById(R.id.folder_list_fl);

        ViewGroup.LayoutParams params = folderPopLayout.getLayoutParams();
        if (params != null) {
            // The multiplication happens before the integer division, e.g. a 2400 px screen gives
            // 12000 / 7 = 1714 px.
            params.height = ScreenUtils.getScreenHeight() * 5 / 7;
            folderPopLayout.setLayoutParams(params);
        }

        findViewById(R.id.title_back_iv).setOnClickListener(this::onTitleBackClick);
        findViewById(R.id.title_name_ll).setOnClickListener(this::onTitleNameClick);
        folderPopRoot.setOnClickListener(this::onFolderPopClick);

        // Fragments that the fragment manager restored after recreation are in place already.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!listFragment.isAdded()) {
            transaction.add(R.id.root_list_fl, listFragment);
        }
        if (!folderFragment.isAdded()) {
            transaction.add(R.id.folder_pop_fl, folderFragment);
        }
        transaction.commit();

        // A recreated activity starts on the main list, with the list's title.
        showPage(PAGE_LIST, viewModel.title, null, null);
    }

    private void onTitleBackClick(View v) {
        finish();
    }

    private void onTitleNameClick(View v) {
        if (isFolderPopupShown()) {
            hideFolderPopup();
        } else {
            showFolderPopup();
        }
    }

    private void onFolderPopClick(View v) {
        hideFolderPopup();
    }

    /**
     * On API 33 and above the two media-specific read permissions are requested; below that, the
     * storage read and write permissions. If any is denied, `finish` runs, which may complete the
     * selection under cancel-confirm.
     */
    private void requestPermissions() {
        if (viewModel.scanTask.isStarted()) return;
        String reason = viewModel.config.getReason();

        PermissionX.init(this)
                .permissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO} :
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .explainReasonBeforeRequest()
                .onExplainRequestReason(((scope, deniedList) -> showRationale(
                        reason,
                        scope, deniedList)))
                .onForwardToSettings(LocalDataActivity::showSettingsDialog)
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        if (viewModel.scanTask != null) {
                            viewModel.scanTask.start();
                        }
                    } else {
                        finish();
                    }
                });
    }

    /**
     * Falls back to a built-in explanation when the config gives a null or empty reason.
     */
    private static void showRationale(String rationale, ExplainScope scope, List<String> deniedList) {
        if (TextUtils.isEmpty(rationale)) {
            rationale = "需要以下权限才能正常使用，用于访问相册的图片、视频";
        }

        scope.showRequestReasonDialog(deniedList,
                rationale,
                "确认",
                "取消");
    }

    private static void showSettingsDialog(ForwardScope scope, List<String> deniedList) {
        scope.showForwardToSettingsDialog(deniedList,
                "需要在设置中打开以下权限才能访问相册",
                "去设置",
                "取消");
    }

    /**
     * Buffers batches that arrive before the fragments are ready, then hands them over once.
     * `finishing` marks that data has been delivered, and only then does `onFinish` tear down the
     * scan UI.
     */
    private class ScanCallback extends LocalScanTask.ScanListener {
        private ArrayList<LocalMediaItem> pendingItems;
        private boolean finishing = false;
        /**
         * Counts `pollReady` attempts; reset in `onFinish`.
         */
        private int retryCount = 0;

        @Override
        void onStart() {
            super.onStart();
            if (scanLayout != null && scanBottomView != null && scanText != null) {
                scanLayout.setVisibility(View.VISIBLE);
                scanBottomView.setVisibility(View.VISIBLE);
                scanText.setText("正在扫描...");
            }
            if (listFragment != null && folderFragment != null) {
                listFragment.onScanStarted();
                folderFragment.onScanStart();
                if (folderListFragment != null) {
                    folderListFragment.onScanStarted();
                }
            }
        }

        @Override
        void onTotal(int total) {
            super.onTotal(total);
            if (scanLayout != null && scanBottomView != null && scanText != null) {
                scanLayout.setVisibility(View.VISIBLE);
                scanBottomView.setVisibility(View.VISIBLE);
                // The counter starts at 0 of the total; `onData` updates it with the current
                // count.
                scanText.setText(String.format(Locale.getDefault(), "正在扫描... (%d/%d)", 0, total));
            }
            if (listFragment != null && folderFragment != null) {
                listFragment.onScanTotal(total);
                folderFragment.onScanTotal(total);
                if (folderListFragment != null) {
                    folderListFragment.onScanTotal(total);
                }
            }
        }

        /**
         * If nothing has been delivered yet, the scan's own finish call starts polling instead.
         * Polling later calls back in with `finishing` set, and that call hides the scan bar,
         * notifies the fragments and resets the state for a later scan.
         */
        @Override
        void onFinish() {
            super.onFinish();

            if (!finishing) {
                pollReady();
            } else {
                if (scanLayout != null && scanBottomView != null) {
                    scanLayout.setVisibility(View.GONE);
                    scanBottomView.setVisibility(View.GONE);
                }

                if (listFragment != null && folderFragment != null) {
                    listFragment.onScanFinished();
                    folderFragment.onScanStop();
                }
                if (folderListFragment != null) {
                    folderListFragment.onScanFinished();
                }

                finishing = false;
                pendingItems = null;
                retryCount = 0;
            }
        }

        @Override
        void onError(String error, int errorCode) {
            super.onError(error, errorCode);
            if (scanLayout != null && scanBottomView != null) {
                scanLayout.setVisibility(View.GONE);
                scanBottomView.setVisibility(View.GONE);
            }
            ToastUtil.show("获取数据失败");

            if (listFragment != null && folderFragment != null) {
                listFragment.onScanError(error, errorCode);
                folderFragment.onScanError(error, errorCode);
            }
            if (folderListFragment != null) {
                folderListFragment.onScanError(error, errorCode);
            }
        }

        /**
         * Batches are buffered while the total is 0 or the fragments are not ready. Once ready,
         * buffered items are put in front of the new batch. The identity check stops `pollReady`,
         * which passes the buffer itself, from prepending the buffer to itself.
         */
        @Override
        void onData(ArrayList<LocalMediaItem> datas, int total, int current) {
            if (total == 0 || listFragment == null || folderFragment == null
                    || !listFragment.isViewCreated() || !folderFragment.isDataLoaded()) {
                // Fragment 尚未就绪，先缓存数据
                if (pendingItems == null) {
                    pendingItems = new ArrayList<>();
                }
                pendingItems.addAll(datas);
            } else {
                finishing = true;

                if (pendingItems != null && datas != pendingItems) {
                    if (datas == null) {
                        datas = new ArrayList<>();
                    }
                    datas.addAll(0, pendingItems);
                }
                // Handed on once; later batches must not carry them again.
                pendingItems = null;

                if (scanText != null) {
                    scanText.setText(String.format(Locale.getDefault(), "正在扫描... (%d/%d)", current, total));
                }

                // Each video is queued to a LocalVideoProcessor that is created and started on
                // first need and kept on the view model, so it is shared across batches and
                // recreation.
                if (viewModel != null && datas != null && datas.size() > 0) {
                    for (LocalMediaItem data : datas) {
                        if (data == null) continue;
                        if (data.isVideo()) {
                            if (viewModel.videoProcessor == null) {
                                viewModel.videoProcessor = new LocalVideoProcessor(viewModel.config.getThumbCacheDir());
                                viewModel.videoProcessor.start();
                            }

                            viewModel.videoProcessor.enqueue(data);
                        }
                    }

                    // The same combined batch goes to the main list, the folder fragment and, if
                    // open, the folder page, so all three stay in step.
                    listFragment.appendDatas(datas, total, current);
                    folderFragment.onScanProgress(datas, total, current);
                    if (folderListFragment != null) {
                        folderListFragment.appendDatas(datas, total, current);
                    }
                }
            }
        }

        // 等待 Fragment 就绪后分发缓存的数据，最多重试 10 次
        void pollReady() {
            // The first check is immediate and later ones follow at 200 ms intervals. The 11th
            // call, about 2000 ms in, gives up. Finishing then clears any buffered items without
            // delivering them.
            retryCount++;
            if (retryCount > 10) {
                finishing = true;
                onFinish();
                return;
            }
            if (viewModel != null && listFragment != null && folderFragment != null
                    && listFragment.isViewCreated() && folderFragment.isDataLoaded()) {
                if (pendingItems != null && pendingItems.size() > 0) {
                    // Passing the buffer's size as both total and current shows the progress as
                    // complete.
                    onData(pendingItems, pendingItems.size(), pendingItems.size());
                }

                finishing = true;
                onFinish();
            } else {
                // Re-posts itself on the main looper, so every retry runs on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(this::pollReady, 200);
            }
        }
    }

}
