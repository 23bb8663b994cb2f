/*
 * Shows the scanned local media grouped by parent folder, with a first row that stands for all
 * items. The scanning side pushes results in through onScanTotal, onScanProgress and then
 * onScanStart, onScanStop or onScanError. Progress batches are sorted into a path-to-items map and
 * an ordered path list, both kept in FolderScanViewModel so they survive view recreation, and the
 * adapter is told which rows were added or changed. Tapping the first row asks LocalDataActivity
 * to close this page, and tapping any other row hands that folder's items to it.
 */
package com.pelbetix.app.imagepicker.ui.local;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetix.app.imagepicker.R;
import com.pelbetix.app.imagepicker.MediaPickConfig;
import com.pelbetix.app.imagepicker.ui.base.BaseFragment;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.LargeObjectDepository;

import media.LocalMediaItem;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalFolderFragment extends BaseFragment {
    private static final String KEY_TAG = "key_tag";
    private static final String KEY_CONFIG_IDENTIFY = "key_config_identify";
    /**
     * Key of the all-items entry, which is always first in folderPaths; it is static, so every
     * instance uses the value from the latest newInstance call, e.g. title "Pictures" gives
     * "root_all_dir/Pictures".
     */
    private static String rootPath = "";
    private FolderScanViewModel folderViewModel;
    private FolderAdapter folderAdapter;
    private View emptyView;
    /**
     * Scan state passed in by newInstance and updated by the scan callbacks; onCreate copies it
     * into the ViewModel only when the ViewModel has no value yet.
     */
    private boolean hasScanned = false;

    /**
     * Tells whether a fragment's arguments carry the given tag; a null tag or bundle gives false.
     */
    public static boolean isTagMatch(String tag, Bundle bundle) {
        if (tag == null || bundle == null) {
            return false;
        }
        return tag.equals(bundle.getString(KEY_TAG));
    }

    /**
     * When the map exists, forwards the folder's items to the activity and does nothing for an
     * unknown folder; otherwise it retries after 100 ms on the main thread.
     */
    private void openFolder(String folder) {
        if (folderViewModel.folderMap != null) {
            ArrayList<LocalMediaItem> folderItems = folderViewModel.folderMap.get(folder);
            if (folderItems != null) {
                //通知父页面处理
                ((LocalDataActivity) getActivity()).onFolderSelected(folder, folderItems);
            }
            return;
        }
        //延迟再试一次
        new Handler(Looper.getMainLooper()).postDelayed(() -> openFolderDelayed(folder), 100);
    }

    /**
     * Second half of the retry: if the map is still null it calls openFolder, which schedules
     * another 100 ms wait, so retries go on until the map exists.
     */
    private void openFolderDelayed(String fullPath) {
        if (folderViewModel.folderMap != null) {
            ArrayList<LocalMediaItem> folderItems = folderViewModel.folderMap.get(fullPath);
            if (folderItems != null) {
                //通知父页面处理
                ((LocalDataActivity) getActivity()).onFolderSelected(fullPath, folderItems);
            }
            return;
        }
        openFolder(fullPath);
    }

    private void onFolderItemClick(AdapterView<?> parent, View v, int position, long id) {
        //点击了item的时候打开对应的文件夹的数据
        if (folderViewModel.folderPaths == null || folderViewModel.folderMap == null) {
            return;
        }
        // Row positions match folderPaths, whose entry 0 is the root entry added in onCreate.
        if (position == 0) {
            //通知父页面关闭本界面
            ((LocalDataActivity) activity).onFolderBack();
        } else {
            openFolder(folderViewModel.folderPaths.get(position));
        }
    }

    /**
     * The config goes into LargeObjectDepository and only its int key is put in the arguments;
     * onCreate reads it back with that key.
     */
    public static LocalFolderFragment newInstance(MediaPickConfig localDataConfig, String tag, boolean hasScan, String titleName) {
        rootPath = "root_all_dir/" + titleName;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAG, tag);
        bundle.putInt(KEY_CONFIG_IDENTIFY, LargeObjectDepository.put(localDataConfig));
        LocalFolderFragment fragment = new LocalFolderFragment();
        fragment.setArguments(bundle);
        // hasScanned is set on the instance, not in the arguments, so a fragment the system
        // recreates with its no-argument constructor starts with false.
        fragment.hasScanned = hasScan;
        return fragment;
    }

    /**
     * False until onCreate has created the ViewModel, and whenever no view exists.
     */
    public boolean isDataLoaded() {
        if (folderViewModel == null) {
            return false;
        }
        return folderViewModel.loaded;
    }

    /**
     * scanFinished is set true here, in onScanStart and in onScanStop, and false in onScanTotal,
     * which comes with the total. onCreateView shows the empty view only while it is true.
     */
    void onScanError(String msg, int code) {
        if (folderViewModel != null) {
            folderViewModel.scanFinished = true;
        }
        hasScanned = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field is filled only when it is null, so a ViewModel kept across recreation keeps
        // its scanned folders and config.
        folderViewModel = new ViewModelProvider(this).get(FolderScanViewModel.class);
        if (folderViewModel.scanFinished == null) {
            folderViewModel.scanFinished = hasScanned;
        }
        if (folderViewModel.config == null) {
            folderViewModel.config = (MediaPickConfig) LargeObjectDepository.get(getArguments().getInt(KEY_CONFIG_IDENTIFY));
        }
        // Map and path list both start with the root entry, so a scan that finds nothing leaves
        // exactly one map entry.
        if (folderViewModel.folderMap == null) {
            folderViewModel.folderMap = new HashMap<>();
            folderViewModel.folderMap.put(rootPath, new ArrayList<>());
        }
        if (folderViewModel.folderPaths == null) {
            folderViewModel.folderPaths = new ArrayList<>();
            folderViewModel.folderPaths.add(rootPath);
        }
    }

    /**
     * Marks the scan as finished and, if the view exists, shows the empty prompt when only the
     * root entry is in the map.
     */
    void onScanStart() {
        if (folderViewModel != null) {
            folderViewModel.scanFinished = true;
        }
        hasScanned = true;
        if (folderViewModel != null && folderViewModel.folderMap != null && emptyView != null) {
            emptyView.setVisibility(folderViewModel.folderMap.size() <= 1 ? View.VISIBLE : View.GONE);
        }
    }

    /*
     加载一个阶段的数据
    */
    void onScanProgress(ArrayList<LocalMediaItem> dataList, int totalCount, int progress) {
        // Batches that arrive before the ViewModel data and adapter exist are dropped, not queued.
        if (folderViewModel == null || folderViewModel.folderMap == null || folderViewModel.folderPaths == null) {
            return;
        }
        if (folderAdapter == null) {
            return;
        }
        if (dataList == null) {
            return;
        }
        int newFolderAddCount = 0;
        boolean hasInserOldFolder = false;
        for (LocalMediaItem item : dataList) {
            String path = item.getPath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            // The folder key keeps the trailing slash: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/".
            // Items with an empty path or no slash join no folder, yet they still reach the root
            // list below.
            int index = path.lastIndexOf("/");
            if (index < 0) {
                continue;
            }
            String folderPath = path.substring(0, index + 1);
            //看是否有这个folder，如果有就直接往这个folder里面插入数据，如果没有就创建这个folder并插入数据
            ArrayList<LocalMediaItem> folderItems = folderViewModel.folderMap.get(folderPath);
            if (folderItems == null) {
                //这个文件夹列表不在map中，新建一个文件夹列表数据集合，将需要缓存的数据缓存到新建的文件夹中去，然后将这个文件夹结合按照文件夹名字缓存到map中
                folderItems = new ArrayList<>();
                folderItems.add(item);
                folderViewModel.folderMap.put(folderPath, folderItems);
                folderViewModel.folderPaths.add(folderPath);
                newFolderAddCount++;
            } else {
                //已经有了这个folder了，直接往这个folder里面插入这个itemData就行了
                folderItems.add(item);
                hasInserOldFolder = true;
            }
        }
        // Every item of the batch, including the ones skipped above, is appended to the root
        // entry.
        ArrayList<LocalMediaItem> allFolderData = folderViewModel.folderMap.get(rootPath);
        if (allFolderData == null) {
            allFolderData = new ArrayList<>(dataList);
            folderViewModel.folderMap.put(rootPath, allFolderData);
        } else {
            allFolderData.addAll(dataList);
        }
        //有新的folder，插入到列表末尾
        if (newFolderAddCount > 0) {
            folderAdapter.notifyItemRangeInserted(folderAdapter.getItemCount() - newFolderAddCount, newFolderAddCount);
        }
        //有插入老folder的，刷新整个列表的数目
        if (hasInserOldFolder) {
            folderAdapter.notifyItemRangeChanged(0, folderAdapter.getItemCount(), "count");
        }
    }

    /**
     * Same steps as onScanStart: marks the scan done and updates the empty prompt from the map
     * size.
     */
    public void onScanStop() {
        if (folderViewModel != null) {
            folderViewModel.scanFinished = true;
        }
        hasScanned = true;
        if (folderViewModel != null && folderViewModel.folderMap != null && emptyView != null) {
            emptyView.setVisibility(folderViewModel.folderMap.size() <= 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.local_fragment_local_folder, container, false);
        RecyclerView folderRv = rootView.findViewById(R.id.list_rv);
        emptyView = rootView.findViewById(R.id.empty_prompt_rl);
        TextView emptyTv = rootView.findViewById(R.id.empty_prompt_tv);
        // The combined type is the bitwise OR of both flags; any other value leaves the layout's
        // own prompt text.
        switch (folderViewModel.config.getDataType()) {
            case MediaPickConfig.TYPE_VIDEO:
                emptyTv.setText("没有找到本地视频");
                break;
            case MediaPickConfig.TYPE_IMAGE:
                emptyTv.setText("没有找到本地图片");
                break;
            case MediaPickConfig.TYPE_VIDEO | MediaPickConfig.TYPE_IMAGE:
                emptyTv.setText("没有找到本地图片和视频");
                break;
        }
        if (folderViewModel.scanFinished) {
            // The map always holds the root entry, so one entry means nothing was found.
            emptyView.setVisibility(folderViewModel.folderMap.size() <= 1 ? View.VISIBLE : View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The adapter gets the ViewModel's list and map themselves, so onScanProgress changes them
        // in place and only sends notifications.
        folderAdapter = new FolderAdapter(getActivity(), folderViewModel.folderPaths, folderViewModel.folderMap);
        //设置文件夹被点击的监听
        folderAdapter.setOnItemClickListener((adapterView, v, position, id) -> onFolderItemClick(adapterView, v, position, id));
        folderRv.setLayoutManager(new FixLinearLayoutManager(getActivity()));
        folderRv.setAdapter(folderAdapter);
        // Set once the view and adapter exist; isDataLoaded reports it, and onDestroyView resets it.
        folderViewModel.loaded = true;
        return rootView;
    }

    /**
     * A total means a scan is under way, so the prompt stays hidden until onScanStart, onScanStop
     * or onScanError marks the scan finished.
     */
    void onScanTotal(int totalCount) {
        if (folderViewModel != null) {
            folderViewModel.scanFinished = false;
        }
        hasScanned = false;
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that isDataLoaded reports false while no view exists; onCreateView sets it
        // again.
        folderViewModel.loaded = false;
    }
}
