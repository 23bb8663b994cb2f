/*
 * Shows local images and videos in a three-column grid, either all scanned items or only those in
 * one folder, with boxes to show only videos or only pictures and, on page type 1, a confirm
 * button with the selection count. newInstance passes config, items and selection as int ids from
 * LargeObjectDepository; onCreate moves them into a LocalListViewModel, and onCreateView then
 * binds that model into the views. The host drives the scan through onScanTotal, onScanStarted,
 * appendDatas, onScanFinished and onScanError, which update the scan flag, the empty prompt and
 * the rows. Clicks open LocalDetailActivity or, in single selection, pick and confirm.
 */
package com.pelbetix.app.imagepicker.ui.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetix.app.imagepicker.MediaPickConfig;
import com.pelbetix.app.imagepicker.R;
import com.pelbetix.app.imagepicker.ui.base.BaseFragment;
import com.pelbetix.app.imageviewer.detail.DetailData;
import com.pelbetix.app.imageviewer.detail.LocalDetailActivity;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.GridSpaceItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.LargeObjectDepository;

import media.LocalMediaItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 描述：展示本地资源的页面
 */
public class LocalListFragment extends BaseFragment {

    private static final int SPAN_COUNT = 3;
    // 该列表的标记
    private static final String KEY_TAG = "key_tag";
    // 文件夹的路径
    private static final String KEY_FOLDER_PATH = "key_folder_path";
    // 配置对象
    private static final String KEY_CONFIG_IDENTIFY = "key_config_identify";
    // 需要展示的数据
    private static final String KEY_DATAS_IDENTIFY = "key_datas_identify";
    // 已选择的数据
    private static final String KEY_SELECT_DATAS_IDENTIFY = "key_select_datas_identify";
    // 需要展示的资源种类
    private static final String KEY_SELECT_MODE = "key_just_look_at_one_data";
    // 列表
    private RecyclerView recyclerView;
    // 空数据
    private View emptyPromptView;
    // 空数据的文本标识
    private TextView emptyPromptText;
    // 底部布局view
    private RelativeLayout bottomLayout;
    // 仅看视频的复选框
    private AppCompatCheckBox videoCheckBox;
    // 仅看图片的复选框
    private AppCompatCheckBox picCheckBox;
    // 确认按钮
    private TextView confirmButton;

    /**
     * Created in setupViews, so it stays null until onCreateView; appendDatas drops any data that
     * arrives before then.
     */
    private LocalMediaAdapter adapter;
    // 依赖的数据
    private LocalListViewModel viewModel;

    /**
     * Set by newInstance and not stored in the arguments. onCreate copies it into the view model
     * only while hasScanned is still null, so a view model kept across recreation keeps its own
     * value.
     */
    private boolean hasScan = false;

    /**
     * position must index datas, which the callers pick to match what the grid is showing; the
     * current selection map and the max count go along with it.
     */
    private void openDetail(int position, List<LocalMediaItem> datas) {
        // 浏览该文件
        DetailData data = new DetailData();
        data.setStartPosition(position);
        data.setItems(datas);
        data.setSelectedItems(viewModel.selectedDatas);
        data.setMaxCount(viewModel.config.getSelectMaxSize());
        LocalDetailActivity.launch(this, data);
    }

    /**
     * 判断界面的标识是否匹配，便于做一些是否为同一界面的决策
     *
     * @param tag  判断对照的tag
     * @param args 参数
     * @return 是否匹配
     */
    public static boolean isTagMatch(String tag, Bundle args) {
        if (tag == null || args == null) {
            return false;
        }
        return tag.equals(args.getString(KEY_TAG));
    }

    /**
     * Returns the parent folder with its trailing slash, so "/sdcard/DCIM/a.jpg" gives
     * "/sdcard/DCIM/". A null item, an empty path or a path with no slash gives null.
     */
    private String getFolderPath(LocalMediaItem data) {
        if (data == null)
            return null;

        String imgPath = data.getPath();
        if (TextUtils.isEmpty(imgPath))
            return null;

        int lastIndex = imgPath.lastIndexOf("/");
        if (lastIndex < 0)
            return null;

        return imgPath.substring(0, lastIndex + 1);
    }

    private void setupViews() {
        // The bottom bar starts hidden, and the page-type switch and then the data-type switch may
        // show it. The second switch runs later, so the combined image-and-video type shows the
        // bar even in single selection.
        bottomLayout.setVisibility(View.GONE);
        switch (viewModel.config.getPageType()) {
            case 0:
                // Page type 0 never shows the confirm button, and its item clicks always open the
                // detail screen.
                adapter = new LocalMediaAdapter(activity, false, viewModel.selectedDatas, viewModel.config.getSelectMaxSize(), viewModel.config.getDataType());
                confirmButton.setVisibility(View.GONE);
                break;
            case 1: {
                adapter = new LocalMediaAdapter(activity, true, viewModel.selectedDatas, viewModel.config.getSelectMaxSize(), viewModel.config.getDataType());
                updateConfirmButton();
                if (viewModel.config.getSelectMaxSize() == 1) { // 单选，前面有点选就返回了，不显示底部布局了
                    bottomLayout.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                } else {
                    confirmButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

        // Only the combined value TYPE_VIDEO | TYPE_IMAGE shows the two filter boxes; any other
        // value leaves the prompt text and the boxes as the layout set them.
        switch (viewModel.config.getDataType()) {
            case MediaPickConfig.TYPE_VIDEO:
                emptyPromptText.setText("没有找到本地视频");
                videoCheckBox.setVisibility(View.GONE);
                picCheckBox.setVisibility(View.GONE);
                break;
            case MediaPickConfig.TYPE_IMAGE:
                emptyPromptText.setText("没有找到本地图片");
                videoCheckBox.setVisibility(View.GONE);
                picCheckBox.setVisibility(View.GONE);
                break;
            case MediaPickConfig.TYPE_VIDEO | MediaPickConfig.TYPE_IMAGE:
                emptyPromptText.setText("没有找到本地图片和视频");
                videoCheckBox.setVisibility(View.VISIBLE);
                picCheckBox.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
        }

        // 控制一下空数据的显示
        if (viewModel.hasScanned) {
            // Once a scan has started or ended, the prompt follows whether datas is empty; while
            // its items are arriving it stays hidden.
            emptyPromptView.setVisibility(viewModel.datas.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            emptyPromptView.setVisibility(View.GONE);
        }

        // The boxes are set before their listeners are attached, so restoring the saved mode here
        // does not run those listeners.
        videoCheckBox.setChecked(viewModel.selectMode == LocalMediaAdapter.MODE_VIDEO);
        picCheckBox.setChecked(viewModel.selectMode == LocalMediaAdapter.MODE_PIC);
        adapter.setDisplayMode(viewModel.selectMode);
        adapter.setData(viewModel.datas);
        adapter.setOnItemClickListener(new ItemClickListener());
        adapter.setOnSelectChangedListener(new SelectCountListener());

        // The decoration adds 1dp gaps. setupViews runs once per created view, so each new
        // RecyclerView gets a single decoration.
        FixGridLayoutManager gridLayoutManager = new FixGridLayoutManager(activity, SPAN_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(DensityUtils.dpToPx(1.0F), DensityUtils.dpToPx(1.0F)));
        recyclerView.setAdapter(adapter);

        // Checking one box unchecks the other. That box's listener then sees isChecked false while
        // this box is still checked, so the mode is kept. MODE_ALL is set only once both boxes are
        // unchecked.
        videoCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (videoCheckBox == null || picCheckBox == null) {
                return;
            }
            if (isChecked) { // 只是看视频
                picCheckBox.setChecked(false);
                viewModel.selectMode = LocalMediaAdapter.MODE_VIDEO;
                adapter.setDisplayMode(LocalMediaAdapter.MODE_VIDEO);
            }
            if (!isChecked && !picCheckBox.isChecked()) { // 同时看所有
                viewModel.selectMode = LocalMediaAdapter.MODE_ALL;
                adapter.setDisplayMode(LocalMediaAdapter.MODE_ALL);
            }
        });

        picCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (videoCheckBox == null || picCheckBox == null) {
                return;
            }
            if (isChecked) { // 只是看图片
                videoCheckBox.setChecked(false);
                viewModel.selectMode = LocalMediaAdapter.MODE_PIC;
                adapter.setDisplayMode(LocalMediaAdapter.MODE_PIC);
            }
            if (!isChecked && !videoCheckBox.isChecked()) { // 同时看所有
                viewModel.selectMode = LocalMediaAdapter.MODE_ALL;
                adapter.setDisplayMode(LocalMediaAdapter.MODE_ALL);
            }
        });

        // Completion is handed to the host only when it is a LocalDataActivity; with any other
        // host the click does nothing.
        confirmButton.setOnClickListener(v -> {
            if (activity instanceof LocalDataActivity) {
                ((LocalDataActivity) activity).completeSelection();
            }
        });
    }

    public static LocalListFragment newInstance(MediaPickConfig config,
                                                int selectMode,
                                                String folderPath,
                                                String tag,
                                                List<LocalMediaItem> items,
                                                LinkedHashMap<String, LocalMediaItem> selectedItems,
                                                boolean hasScan) {

        // Only small values go into the Bundle. Config, items and selection are stored in
        // LargeObjectDepository and referred to by the int ids it returns, and onCreate reads them
        // back.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SELECT_MODE, selectMode);
        bundle.putString(KEY_FOLDER_PATH, folderPath);
        bundle.putString(KEY_TAG, tag);

        // 保存参数，便于重建
        bundle.putInt(KEY_CONFIG_IDENTIFY, LargeObjectDepository.put(config));
        bundle.putInt(KEY_DATAS_IDENTIFY, LargeObjectDepository.put(items));
        bundle.putInt(KEY_SELECT_DATAS_IDENTIFY, LargeObjectDepository.put(selectedItems));

        LocalListFragment fragment = new LocalListFragment();
        fragment.setArguments(bundle);
        fragment.hasScan = hasScan;

        return fragment;
    }

    /**
     * With no selection the button is disabled and shows the plain label. Otherwise it is enabled
     * and, when getSelectMaxSize is above zero, shows the count and the limit, e.g. "完成(2/9)" for
     * 2 selected out of 9.
     */
    private void updateConfirmButton() {
        if (viewModel.selectedDatas.size() == 0) {
            confirmButton.setEnabled(false);
            confirmButton.setText("完成");
        } else {
            confirmButton.setEnabled(true);

            if (viewModel.config.getSelectMaxSize() > 0) {
                confirmButton.setText(String.format(Locale.getDefault(), "完成(%d/%d)",
                        viewModel.selectedDatas.size(), viewModel.config.getSelectMaxSize()));
            } else {
                confirmButton.setText("完成");
            }
        }
    }

    // 扫描开始
    void onScanStarted() {
        // This check runs before the flag is set, so if nothing has been appended yet, the empty
        // prompt shows at once.
        if (viewModel != null && viewModel.datas != null) {
            if (emptyPromptView != null) {
                emptyPromptView.setVisibility(viewModel.datas.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        if (viewModel != null) {
            viewModel.hasScanned = true;
        }
        hasScan = true;
    }

    // 每次新增的数据
    void appendDatas(ArrayList<LocalMediaItem> newDatas, int totalCount, int progress) {
        // 目前对totalCount和progress不处理
        if (adapter == null || viewModel == null || viewModel.datas == null || newDatas == null) {
            return;
        }

        // In folder mode, only items whose parent folder equals folderPath, ignoring case, are
        // kept, and items with no usable path are dropped. A folderPath of "/sdcard/DCIM/" keeps
        // "/sdcard/DCIM/a.jpg" but not "/sdcard/DCIM/x/b.jpg".
        if (viewModel.folderPath != null) { // 文件夹浏览，需要做过滤
            ArrayList<LocalMediaItem> filterItems = new ArrayList<>();
            for (LocalMediaItem item : newDatas) {
                String folderPath = getFolderPath(item);
                if (folderPath == null) {
                    continue;
                }

                if (folderPath.equalsIgnoreCase(viewModel.folderPath)) {
                    filterItems.add(item);
                }
            }

            newDatas = filterItems;
        }

        // The view model's list keeps every appended item, so setupViews can bind them again after
        // the view is recreated.
        viewModel.datas.addAll(newDatas);
        // Counted in the adapter's own terms, so a video-only or picture-only list inserts the
        // rows it really shows, at its old end.
        int start = adapter.getItemCount();
        adapter.addData(newDatas);
        adapter.notifyItemRangeInserted(start, adapter.getItemCount() - start);
    }

    // 扫描结束
    public void onScanFinished() {
        // Marks the scan as ended; the empty prompt shows when it found nothing.
        if (viewModel != null) {
            viewModel.hasScanned = true;
        }
        hasScan = true;

        if (emptyPromptView != null && viewModel != null && viewModel.datas != null) {
            emptyPromptView.setVisibility(viewModel.datas.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resets the flag to false and hides the prompt, so a view created before the next
     * onScanStarted also keeps the prompt hidden; totalCount is not used.
     */
    void onScanTotal(int totalCount) {
        if (viewModel != null) {
            viewModel.hasScanned = false;
        }
        hasScan = false;

        if (emptyPromptView != null) {
            emptyPromptView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after onCreate, which creates viewModel.
     */
    public void setSelectMode(int mode) {
        viewModel.selectMode = mode;
        if (adapter != null) {
            adapter.setDisplayMode(mode);
        }

        // setChecked calls a listener only when the state changes. Checking one box runs its
        // listener, which unchecks the other box and sets the same mode again. For MODE_ALL both
        // boxes are unchecked, and the listener of whichever box was checked sets MODE_ALL.
        if (videoCheckBox != null && viewModel != null) {
            videoCheckBox.setChecked(viewModel.selectMode == LocalMediaAdapter.MODE_VIDEO);
        }

        if (picCheckBox != null && viewModel != null) {
            picCheckBox.setChecked(viewModel.selectMode == LocalMediaAdapter.MODE_PIC);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK and RESULT_CONFIRMED both redraw the check marks and the count, since the
        // selection may have changed on the detail screen. Only RESULT_CONFIRMED then completes
        // the pick through the confirm button.
        if (requestCode == LocalDetailActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK || resultCode == LocalDetailActivity.RESULT_CONFIRMED) {
                refreshSelection();

                if (resultCode == LocalDetailActivity.RESULT_CONFIRMED) {
                    // 触发点击完成按钮的效果
                    confirmButton.performClick();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment, so after recreation it still holds its
        // earlier values, and the fields below are filled from the arguments only while null.
        // selectMode is the exception: it is always reset to the value given to newInstance.
        viewModel = new ViewModelProvider(this).get(LocalListViewModel.class);
        if (viewModel.hasScanned == null) {
            viewModel.hasScanned = hasScan;
        }
        viewModel.selectMode = getArguments().getInt(KEY_SELECT_MODE);
        if (viewModel.folderPath == null) {
            viewModel.folderPath = getArguments().getString(KEY_FOLDER_PATH);
        }

        if (viewModel.config == null) {
            viewModel.config = (MediaPickConfig) LargeObjectDepository.remove(getArguments().getInt(KEY_CONFIG_IDENTIFY));
        }

        // When the depository returns nothing, the list falls back to empty, so later code can add
        // to it without null checks.
        if (viewModel.datas == null) {
            viewModel.datas = (List<LocalMediaItem>) LargeObjectDepository.remove(getArguments().getInt(KEY_DATAS_IDENTIFY));
            if (viewModel.datas == null) {
                viewModel.datas = new ArrayList<>();
            }
        }

        // The selection is keyed by item path in insertion order; an empty map is used when none
        // was passed.
        if (viewModel.selectedDatas == null) {
            viewModel.selectedDatas = (LinkedHashMap<String, LocalMediaItem>) LargeObjectDepository.remove(getArguments().getInt(KEY_SELECT_DATAS_IDENTIFY));
            if (viewModel.selectedDatas == null) {
                viewModel.selectedDatas = new LinkedHashMap<>();
            }
        }
    }

    /**
     * Falls back to MODE_ALL before onCreate has created the view model.
     */
    public int getSelectMode() {
        return viewModel == null ? LocalMediaAdapter.MODE_ALL : viewModel.selectMode;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_fragment_local_list, container, false);

        recyclerView = view.findViewById(R.id.list_rv);
        emptyPromptView = view.findViewById(R.id.empty_prompt_rl);
        emptyPromptText = view.findViewById(R.id.empty_prompt_tv);
        bottomLayout = view.findViewById(R.id.bottom_rl);
        videoCheckBox = view.findViewById(R.id.just_look_at_video_rb);
        picCheckBox = view.findViewById(R.id.just_look_at_pic_rb);
        confirmButton = view.findViewById(R.id.confirm_tv);

        // setupViews needs the view model filled in onCreate and every view looked up above.
        setupViews();

        // Set only after setupViews, so isViewCreated turns true once the adapter and listeners
        // exist; onDestroyView sets it back to false.
        viewModel.viewCreated = true;

        return view;
    }

    public boolean isViewCreated() {
        return viewModel != null && viewModel.viewCreated;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            adapter.unregisterEvent();
        }

        viewModel.viewCreated = false;
    }

    public void refreshSelection() {
        if (adapter != null) {
            // Rebinds every row with PAYLOAD_CHECK, so the adapter can redraw check state without
            // a full bind.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), LocalMediaAdapter.PAYLOAD_CHECK);
        }

        if (viewModel != null && viewModel.selectedDatas != null &&
                confirmButton != null && viewModel.config != null) {
            updateConfirmButton();
        }
    }

    void onScanError(String msg, int code) {
        // Marks the scan as done without changing the empty prompt; msg and code are not used.
        if (viewModel != null) {
            viewModel.hasScanned = true;
        }
        hasScan = true;
    }

    // Item的点击监听
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (viewModel == null || viewModel.datas == null || adapter == null) {
                return;
            }

            // position comes from the adapter, so the list indexed must be the one the adapter
            // shows. That is its video or picture list in a filtered mode, or viewModel.datas when
            // both kinds are shown or the filtered list is null.
            switch (viewModel.config.getPageType()) {
                case 0: {
                    List<LocalMediaItem> localDatas = null;
                    if (getSelectMode() == LocalMediaAdapter.MODE_VIDEO && adapter.getVideoItems() != null) { // 只显示视频
                        localDatas = adapter.getVideoItems();
                    } else if (getSelectMode() == LocalMediaAdapter.MODE_PIC && adapter.getPicItems() != null) { // 只显示图片
                        localDatas = adapter.getPicItems();
                    } else { // 两个都显示
                        localDatas = viewModel.datas;
                    }

                    openDetail(position, localDatas);
                    break;
                }
                case 1: {
                    List<LocalMediaItem> localDatas = null;
                    if (getSelectMode() == LocalMediaAdapter.MODE_VIDEO && adapter.getVideoItems() != null) { // 只显示视频
                        localDatas = adapter.getVideoItems();
                    } else if (getSelectMode() == LocalMediaAdapter.MODE_PIC && adapter.getPicItems() != null) { // 只显示图片
                        localDatas = adapter.getPicItems();
                    } else { // 两个都显示
                        localDatas = viewModel.datas;
                    }

                    // With a max size of 1, a click replaces the selection with this item, keyed
                    // by its path, and confirms at once. Otherwise, or when position is out of
                    // range, the detail screen opens.
                    if (viewModel.config.getSelectMaxSize() == 1 && localDatas != null && position < localDatas.size()) { // 单选模式
                        LocalMediaItem data = localDatas.get(position);
                        viewModel.selectedDatas.clear();
                        viewModel.selectedDatas.put(data.getPath(), data);

                        // 点击确认
                        confirmButton.performClick();
                    } else {
                        openDetail(position, localDatas);
                    }

                    break;
                }
            }
        }
    }

    // 选中数据变化的回调
    private class SelectCountListener implements LocalMediaAdapter.OnSelectChangedListener {

        @Override
        public void onSelectChanged(int position) {
            // Recomputes the confirm label from selectedDatas; the position is not used.
            if (confirmButton != null && viewModel != null && viewModel.selectedDatas != null) {
                updateConfirmButton();
            }
        }
    }
}
