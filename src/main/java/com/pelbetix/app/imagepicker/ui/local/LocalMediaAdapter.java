/*
 * Grid adapter for local pictures and videos: every item sits in allItems and also in videoItems
 * or picItems, and displayMode picks which list positions index. Callers fill it with setData or
 * addData and notify it themselves. Binding sizes each cell from the screen width, marks it
 * selected when its path is a key of selectDatas and records which holder shows which path. The
 * check icon toggles entries of the shared selection within selectMaxSize and reports each change,
 * while checkAll rebuilds the selection. Changed-video events from EventBus redraw a bound video
 * cell's duration and thumbnail until unregisterEvent runs.
 */
package com.pelbetix.app.imagepicker.ui.local;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.pelbetix.app.imagepicker.LocalVideoEvent;
import com.pelbetix.app.imagepicker.MediaPickConfig;
import com.pelbetix.app.imagepicker.R;
import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.common.utils.UriUtils;

import event.EventBus;
import event.EventInfo;
import event.EventObservable;
import event.EventObserver;

import media.LocalMediaItem;
import holder.MediaViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 图片和视频通用adapter
 */
public class LocalMediaAdapter extends RecyclerView.Adapter<MediaViewHolder> implements EventObserver {
    /**
     * Values for displayMode: MODE_VIDEO and MODE_PIC make positions index videoItems or picItems,
     * and any other value, such as MODE_ALL, indexes allItems.
     */
    static final int MODE_ALL = 11;
    static final int MODE_VIDEO = 12;
    static final int MODE_PIC = 13;
    /**
     * Payload for a partial rebind that updates only the selected state of a cell.
     */
    static final String PAYLOAD_CHECK = "check";
    private static final int VIEW_TYPE_NONE = 0;
    private static final int VIEW_TYPE_VIDEO = 1;
    private static final int VIEW_TYPE_PIC = 2;
    private Context context;
    private boolean canSelect;
    /**
     * Selected items keyed by path, in selection order; the map passed to the constructor is
     * changed in place, so the caller sees every change.
     */
    private LinkedHashMap<String, LocalMediaItem> selectDatas;
    /**
     * A value of 0 or less means no limit.
     */
    private int selectMaxSize;
    private int dataType;
    private int spanCount = 3;
    /**
     * Width divided by height of a cell's image: a 1080 px screen with 3 columns gives cells 360
     * px wide, and a scale of 0.75 makes them 480 px high.
     */
    private float itemScale = 1.0f;
    private int displayMode;
    private List<LocalMediaItem> allItems, videoItems, picItems;
    /**
     * Last holder bound for each path; recycled holders stay listed under their old paths, so
     * onUpdate checks the holder's tag before using it.
     */
    private Map<String, MediaViewHolder> holderByPath;
    private RequestOptions glideOptions;
    private AdapterView.OnItemClickListener onItemClickListener;
    private LocalMediaAdapter.OnSelectChangedListener selectChangedListener;

    /**
     * @param context       上下文
     * @param canSelect     是否可以多选
     * @param selectDatas   被选择的数据集
     * @param selectMaxSize 最多可选择的数量
     * @param dataType      数据类型(视频/图片)
     */
    LocalMediaAdapter(Context context, boolean canSelect, LinkedHashMap<String, LocalMediaItem> selectDatas, int selectMaxSize, int dataType) {
        this.context = context;
        this.canSelect = canSelect;
        this.selectDatas = selectDatas;
        this.selectMaxSize = selectMaxSize;
        this.dataType = dataType;
        displayMode = MODE_ALL;
        allItems = new ArrayList<>();
        videoItems = new ArrayList<>();
        picItems = new ArrayList<>();
        holderByPath = new HashMap<>();
        // Registers for changed-video events at construction; unregisterEvent is where the
        // observer is removed again.
        EventBus.getInstance().addObserver(LocalVideoEvent.EVENT_LOCAL_VIDEO_CHANGED, this);
    }

    /**
     * Built once from the screen width and spanCount and then reused for every load: a 1080 px
     * screen with 3 columns requests 360 x 360 px.
     */
    private RequestOptions getGlideOptions() {
        if (glideOptions == null) {
            int itemSize = ScreenUtils.getScreenWidth() / spanCount;
            glideOptions = new RequestOptions().override(itemSize, itemSize);
        }
        return glideOptions;
    }

    /**
     * Uses the cell's selected state as the current choice. Removing always succeeds, while adding
     * is refused with a toast when a limit is set and reached, e.g. with 9 of 9 selected. The
     * listener hears only about changes that were made.
     */
    private void toggleSelect(MediaViewHolder holder, LocalMediaItem mediaItem, View v) {
        if (!canSelect) {
            return;
        }
        if (selectDatas == null) {
            return;
        }

        if (holder.itemView.isSelected()) {
            holder.itemView.setSelected(false);
            selectDatas.remove(mediaItem.getPath());
        } else {
            if (selectMaxSize > 0 && selectDatas.size() >= selectMaxSize) {
                // Toast wording follows dataType; the combined value is the OR of both flags, and
                // any other value shows no toast.
                switch (dataType) {
                    case MediaPickConfig.TYPE_VIDEO:
                        ToastUtil.show("最多选择" + selectMaxSize + "个视频");
                        break;
                    case MediaPickConfig.TYPE_IMAGE:
                        ToastUtil.show("最多选择" + selectMaxSize + "个图片");
                        break;
                    case MediaPickConfig.TYPE_VIDEO | MediaPickConfig.TYPE_IMAGE:
                        ToastUtil.show("最多选择" + selectMaxSize + "个图片或视频");
                        break;
                }
                return;
            }
            holder.itemView.setSelected(true);
            selectDatas.put(mediaItem.getPath(), mediaItem);
        }
        if (selectChangedListener != null) {
            selectChangedListener.onSelectChanged(holder.getAdapterPosition());
        }
    }

    /**
     * Same as toggleSelect, except that the limit toast always names pictures or videos, whatever
     * dataType is.
     */
    private void toggleVideoSelect(MediaViewHolder holder, LocalMediaItem mediaItem, View v) {
        if (!canSelect) {
            return;
        }
        if (selectDatas == null) {
            return;
        }

        if (holder.itemView.isSelected()) {
            holder.itemView.setSelected(false);
            selectDatas.remove(mediaItem.getPath());
        } else {
            if (selectMaxSize > 0 && selectDatas.size() >= selectMaxSize) {
                ToastUtil.show("最多选择" + selectMaxSize + "个图片或视频");
                return;
            }
            holder.itemView.setSelected(true);
            selectDatas.put(mediaItem.getPath(), mediaItem);
        }
        if (selectChangedListener != null) {
            selectChangedListener.onSelectChanged(holder.getAdapterPosition());
        }
    }

    /**
     * There is no AdapterView here, so the listener gets null as parent and the clicked view's id
     * as id.
     */
    private void onItemClicked(MediaViewHolder holder, View v) {
        if (onItemClickListener != null) {
            //通知item被点击了
            onItemClickListener.onItemClick(null, v, holder.getAdapterPosition(), v.getId());
        }
    }

    private void bindPicHolder(final MediaViewHolder holder, final LocalMediaItem localPicItem) {
        ImageView picView = holder.getView(R.id.pic_iv);
        ImageView checkView = holder.getView(R.id.check_iv);
        //动态调整图片高度
        ViewGroup.LayoutParams lp = picView.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth() / spanCount;
        lp.height = (int) (lp.width / itemScale);
        picView.setLayoutParams(lp);
        // The check icon is shown only when selection is on and the limit is not 1; a limit of 0
        // or less means no limit.
        checkView.setVisibility(canSelect && selectMaxSize != 1 ? View.VISIBLE : View.GONE);
        checkView.setOnClickListener(v -> toggleSelect(holder, localPicItem, v));
        //判断当前这个媒体资源是否是被选中的
        if (selectDatas != null) {
            //被选中的数据集不为空就判断当前的媒体资源是否是被选中了的
            holder.itemView.setSelected(selectDatas.containsKey(localPicItem.getPath()));
        }
        // A valid URI for the item is loaded directly; otherwise the thumbnail source is used.
        if (UriUtils.isValidUri(localPicItem.getPathUri())) {
            ImageLoader.loadImageWithCallback(localPicItem.getPathUri(), picView, getGlideOptions(), null);
        } else {
            ImageLoader.loadImageWithCallback(localPicItem.getThumb(), picView, getGlideOptions(), null);
        }
    }

    private void bindVideoHolder(final MediaViewHolder holder, final LocalMediaItem localVideoItem) {
        ImageView picView = holder.getView(R.id.pic_iv);
        ImageView checkView = holder.getView(R.id.check_iv);
        TextView videoDetailTv = holder.getView(R.id.video_detail_tv);
        //动态调整图片高度
        ViewGroup.LayoutParams lp = picView.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth() / spanCount;
        lp.height = (int) (lp.width / itemScale);
        picView.setLayoutParams(lp);
        //时间统一为 分:秒
        videoDetailTv.setText(String.format(Locale.getDefault(), "%d:%02d", localVideoItem.getDuration() / 1000 / 60, localVideoItem.getDuration() / 1000 % 60));
        checkView.setVisibility(canSelect && selectMaxSize != 1 ? View.VISIBLE : View.GONE);
        checkView.setOnClickListener(v -> toggleVideoSelect(holder, localVideoItem, v));
        //判断当前媒体资源是否是被选中的
        if (selectDatas != null) {
            holder.itemView.setSelected(selectDatas.containsKey(localVideoItem.getPath()));
        }
        //加载缩略图
        ImageLoader.loadImageWithCallback(localVideoItem.getThumb(), picView, getGlideOptions(), null);
    }

    /**
     * Appends a batch and sorts each item into the video or picture list; nothing is notified
     * here, so the list shows the batch only after the caller notifies.
     */
    void addData(ArrayList<LocalMediaItem> baseDataList) {
        if (allItems == null || videoItems == null) {
            return;
        }
        allItems.addAll(baseDataList);
        for (LocalMediaItem item : baseDataList) {
            if (item.isVideo()) {
                videoItems.add(item);
            } else {
                picItems.add(item);
            }
        }
    }

    void unregisterEvent() {
        EventBus.getInstance().removeObserver(LocalVideoEvent.EVENT_LOCAL_VIDEO_CHANGED, this);
    }

    /**
     * Returns the live list, not a copy, so changes to it change what the adapter shows.
     */
    List<LocalMediaItem> getPicItems() {
        return picItems;
    }

    List<LocalMediaItem> getVideoItems() {
        return videoItems;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        if (videoItems == null || picItems == null || allItems == null) {
            return;
        }
        // Positions index the list chosen by displayMode, the same list getItemCount counts.
        LocalMediaItem item;
        if (displayMode == MODE_VIDEO) {
            item = videoItems.get(position);
        } else if (displayMode == MODE_PIC) {
            item = picItems.get(position);
        } else {
            item = allItems.get(position);
        }
        if (item == null) {
            return;
        }
        //设置item点击事件
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));

        View itemView = holder.getItemView();
        // A holder already tagged with this path keeps its content and its image is not loaded
        // again; a null path never matches, so such an item is always bound in full.
        if (item.getPath() != null && item.getPath().equals(itemView.getTag())) {
            return;
        }
        itemView.setTag(item.getPath());
        // The tag and map entry are set before binding so that onUpdate can find this holder by
        // path.
        holderByPath.put(item.getPath(), holder);

        if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
            bindVideoHolder(holder, item);
        } else if (getItemViewType(position) == VIEW_TYPE_PIC) {
            bindPicHolder(holder, item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload, the base class falls back to the full bind above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is read, and it is cast to String.
            if (TextUtils.equals((String) payloads.get(0), PAYLOAD_CHECK)) {
                if (selectDatas == null) {
                    return;
                }
                if (videoItems == null || picItems == null || allItems == null) {
                    return;
                }
                // Updates only the selected state and leaves image, size and duration as they are.
                if (displayMode == MODE_VIDEO) {
                    holder.itemView.setSelected(selectDatas.containsKey(videoItems.get(position).getPath()));
                } else if (displayMode == MODE_PIC) {
                    holder.itemView.setSelected(selectDatas.containsKey(picItems.get(position).getPath()));
                } else {
                    holder.itemView.setSelected(selectDatas.containsKey(allItems.get(position).getPath()));
                }
            }
        }
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // VIEW_TYPE_NONE and VIEW_TYPE_PIC both get the picture layout.
        if (viewType == VIEW_TYPE_VIDEO) {
            return MediaViewHolder.create(context, parent, R.layout.local_item_local_video);
        }
        return MediaViewHolder.create(context, parent, R.layout.local_item_local_pic);
    }

    /**
     * 全选或者全不选
     */
    public void checkAll(boolean checkAll) {
        if (!canSelect) {
            return;
        }
        if (selectDatas == null) {
            return;
        }
        if (allItems == null) {
            return;
        }
        // The selection is rebuilt from scratch: with a limit of 9 and 20 shown items the first 9
        // are chosen, and earlier choices from other modes are dropped.
        if (checkAll) {
            selectDatas.clear();
            // Selects the shown items from the first, up to the limit when there is one.
            List<LocalMediaItem> shownItems = displayMode == MODE_VIDEO ? videoItems : displayMode == MODE_PIC ? picItems : allItems;
            for (int i = 0; i < shownItems.size(); i++) {
                if (selectMaxSize > 0 && i >= selectMaxSize) {
                    break;
                }
                LocalMediaItem mediaItem = shownItems.get(i);
                if (mediaItem != null) {
                    selectDatas.put(mediaItem.getPath(), mediaItem);
                }
            }
        } else {
            selectDatas.clear();
        }
        // The payload makes each cell update only its check state; the select listener is not
        // called here.
        notifyItemRangeChanged(0, allItems.size(), PAYLOAD_CHECK);
    }

    /**
     * Replaces the contents of all three lists in place, keeping input order in each; null leaves
     * them empty. Nothing is notified here.
     */
    public void setData(List<LocalMediaItem> baseDatas) {
        if (allItems == null || videoItems == null || picItems == null) {
            return;
        }
        allItems.clear();
        videoItems.clear();
        picItems.clear();
        if (baseDatas == null) {
            return;
        }
        for (LocalMediaItem localMediaItem : baseDatas) {
            if (localMediaItem.isVideo()) {
                videoItems.add(localMediaItem);
            } else {
                picItems.add(localMediaItem);
            }
            allItems.add(localMediaItem);
        }
    }

    @Override
    public void onUpdate(EventObservable observable, EventInfo eventInfo) {
        // The event's params hold an int key into LargeObjectDepository that yields the changed
        // item.
        if (eventInfo.getEventName().equalsIgnoreCase(LocalVideoEvent.EVENT_LOCAL_VIDEO_CHANGED)) {
            BaseBundle bundle = eventInfo.getParams();
            if (bundle == null || holderByPath == null) {
                return;
            }
            LocalMediaItem localMediaItem = (LocalMediaItem) LargeObjectDepository.get(bundle.getInt(LocalVideoEvent.KEY_VIDEO_DATA));
            if (localMediaItem == null) {
                return;
            }
            if (localMediaItem.getPath() == null) {
                return;
            }
            MediaViewHolder mediaHolder = holderByPath.get(localMediaItem.getPath());
            if (mediaHolder == null) {
                return;
            }

            //为了防止错位，这里再转一下
            View itemView = mediaHolder.getItemView();
            // The holder may have been recycled for another path since it was stored, and a
            // different tag means it now shows another item; a null tag passes.
            if (itemView.getTag() != null && !itemView.getTag().equals(localMediaItem.getPath())) {
                return;
            }
            // Duration and thumbnail are redrawn with the same format and options as
            // bindVideoHolder; a holder without the duration view gets only the thumbnail.
            ImageView picView = mediaHolder.getView(R.id.pic_iv);
            TextView videoDetailTv = mediaHolder.getView(R.id.video_detail_tv);
            //时间统一为 分:秒
            if (videoDetailTv != null) {
                videoDetailTv.setText(String.format(Locale.getDefault(), "%d:%02d", localMediaItem.getDuration() / 1000 / 60, localMediaItem.getDuration() / 1000 % 60));
            }
            ImageLoader.loadImageWithCallback(localMediaItem.getThumb(), picView, getGlideOptions(), null);
        }
    }

    /**
     * Counts the list that onBindViewHolder indexes for the current mode.
     */
    @Override
    public int getItemCount() {
        if (videoItems == null || picItems == null || allItems == null) {
            return 0;
        }
        if (displayMode == MODE_VIDEO) {
            return videoItems.size();
        }
        if (displayMode == MODE_PIC) {
            return picItems.size();
        }
        return allItems.size();
    }

    /**
     * 通过返回值确定item的视图
     *
     * @param position 索引
     * @return 0无 1视频 2图片
     */
    @Override
    public int getItemViewType(int position) {
        // In the filtered modes the type follows the mode; in any other mode it follows the item,
        // and a null item gets VIEW_TYPE_NONE.
        if (allItems == null || allItems.get(position) == null) {
            return VIEW_TYPE_NONE;
        }
        if (displayMode == MODE_VIDEO) {
            return VIEW_TYPE_VIDEO;
        }
        if (displayMode == MODE_PIC) {
            return VIEW_TYPE_PIC;
        }
        if (allItems.get(position).isVideo()) {
            return VIEW_TYPE_VIDEO;
        }
        return VIEW_TYPE_PIC;
    }

    /**
     * Read in bindPicHolder and bindVideoHolder; no refresh is triggered here.
     */
    public void setItemScale(float itemScale) {
        this.itemScale = itemScale;
    }

    /**
     * Positions map to a different list after a change, so every cell is rebound; setting the
     * current mode again does nothing.
     */
    void setDisplayMode(int mode) {
        if (this.displayMode == mode) {
            return;
        }
        this.displayMode = mode;
        notifyDataSetChanged();
    }

    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    void setOnSelectChangedListener(LocalMediaAdapter.OnSelectChangedListener onSelectChangedListener) {
        this.selectChangedListener = onSelectChangedListener;
    }

    /**
     * Receives holder.getAdapterPosition() after a selection was added or removed.
     */
    public interface OnSelectChangedListener {
        void onSelectChanged(int position);
    }
}
