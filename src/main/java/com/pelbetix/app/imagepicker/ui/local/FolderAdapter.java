/*
 * Shows one row per folder path, with a display name, the number of media items the map holds for
 * that path and a thumbnail of the first of them. The path list and the path-to-items map are kept
 * by reference from the constructor and read at bind time, so changes the caller makes to them
 * show after the matching notify call. A bind with the "count" payload rewrites only the count
 * text. A row click is passed on to the registered AdapterView.OnItemClickListener with the row's
 * current position.
 */
package com.pelbetix.app.imagepicker.ui.local;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.pelbetix.app.imagepicker.MediaPickConfig;
import com.pelbetix.app.imagepicker.R;
import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.utils.DensityUtils;

import media.LocalMediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：文件夹列表界面的适配器
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    // 刷新数量
    static final String PAYLOAD_COUNT = "count";
    // 缩略图大小
    private static final int THUMB_SIZE = (int) DensityUtils.dpToPx(60.0F);
    /**
     * Receives row clicks; while it is null, clicks are dropped.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    // context对象
    private Context context;
    // 文件夹的路径列表
    private ArrayList<String> folderPaths = null;
    // 文件夹信息
    private Map<String, ArrayList<LocalMediaItem>> folderMap;

    /**
     * Neither collection is copied. A null path list gives zero rows, and a null map leaves every
     * row unbound.
     */
    FolderAdapter(Context context, ArrayList<String> paths, Map<String, ArrayList<LocalMediaItem>> map) {
        this.context = context;
        this.folderPaths = paths;
        this.folderMap = map;
    }

    @Override
    public void onBindViewHolder(@NonNull final FolderViewHolder holder, int position) {
        if (folderPaths == null || folderMap == null) {
            return;
        }

        // 为itemView设置监听器
        holder.itemView.setOnClickListener(view -> notifyItemClick(holder, view));

        // A path missing from the map returns here with the click listener set but the texts and
        // image left as they were.
        String folderPath = folderPaths.get(position);
        ArrayList<LocalMediaItem> mediaItems = folderMap.get(folderPath);
        if (mediaItems == null) {
            return;
        }

        // 文件夹名
        if (folderPath.contains(MediaPickConfig.CACHE_DIR_GIFMAKER)) {
            // 快手
            holder.folderName.setText("快手");
        } else if (folderPath.contains(MediaPickConfig.CACHE_DIR_LIVE)) {
            // 火山
            holder.folderName.setText("火山小视频");
        } else if (folderPath.contains(MediaPickConfig.CACHE_DIR_AWEME)
                || folderPath.contains(MediaPickConfig.CACHE_DIR_AWEME_V2)) {
            // 抖音
            holder.folderName.setText("抖音");
        } else if (folderPath.contains(MediaPickConfig.CACHE_DIR_TIEBA)) {
            // 最右
            holder.folderName.setText("最右");
        } else {
            // 其他，取路径的最后一段
            String[] strings = folderPath.split("/");
            // split drops trailing empty strings, so "/sdcard/DCIM/Camera/" gives "Camera", while
            // "/" gives an empty array and so an empty name.
            if (strings.length <= 0) {
                holder.folderName.setText("");
            } else {
                holder.folderName.setText(strings[strings.length - 1]);
            }
        }

        holder.folderCount.setText(String.valueOf(mediaItems.size()));

        // The folder's first item supplies the thumbnail, so each shown path needs a non-empty
        // list in the map.
        LocalMediaItem data = mediaItems.get(0);
        // override asks Glide for a THUMB_SIZE square, which is 60dp in pixels, instead of the
        // full image size.
        RequestOptions options = new RequestOptions()
                .override(THUMB_SIZE, THUMB_SIZE);
        ImageLoader.loadImageWithCallback(data.getThumb(), holder.folderIcon, options, null);
    }

    @Override
    public void onBindViewHolder(@NonNull final FolderViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (folderPaths == null || folderMap == null) {
            return;
        }

        // 局部刷新
        if (payloads.isEmpty()) {
            // An empty payload list means a full rebind; the base class passes it on to the
            // two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is read, and any payload other than PAYLOAD_COUNT changes
            // nothing.
            String payload = (String) payloads.get(0);
            if (TextUtils.equals(payload, PAYLOAD_COUNT)) {
                String path = folderPaths.get(position);
                ArrayList<LocalMediaItem> mediaItems = folderMap.get(path);
                if (mediaItems != null) {
                    holder.folderCount.setText(String.valueOf(mediaItems.size()));
                }
            }
        }
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.local_item_local_folder, parent, false);
        return new FolderViewHolder(view);
    }

    void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private void notifyItemClick(FolderViewHolder holder, View view) {
        if (itemClickListener != null) {
            // getAdapterPosition is read at click time, so the position follows inserts and moves
            // made since the bind. The parent is passed as null, and the view id stands in for the
            // row id.
            itemClickListener.onItemClick(null, view, holder.getAdapterPosition(), view.getId());
        }
    }

    @Override
    public int getItemCount() {
        return folderPaths == null ? 0 : folderPaths.size();
    }

    /**
     * 描述：文件夹的ViewHolder
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        // 文件夹的缩略图
        ImageView folderIcon;
        // 文件夹名字和数量
        TextView folderName;
        TextView folderCount;

        /**
         * Looks up the three views once per inflated row, so binds don't search the layout again.
         */
        FolderViewHolder(View convertView) {
            super(convertView);
            folderIcon = convertView.findViewById(R.id.folder_icon_iv);
            folderName = convertView.findViewById(R.id.folder_tv);
            folderCount = convertView.findViewById(R.id.base_folder_tv);
        }
    }
}
