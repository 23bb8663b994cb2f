/*
 * Supplies the pages of the detail viewer, choosing an image or a video holder for each item, and
 * reacts to the paging and lifecycle callbacks of its host activity. onBindViewHolder only
 * preloads content. onPageSelected then wires the click listeners and, for a video page, records
 * it as currentVideoView and loads its item into one VideoPlayer that all pages share. Playback
 * starts only when startVideo is called. ON_PAUSE, ON_RESUME and ON_DESTROY pause, resume or
 * release that current video and the shared player. Page views are expected to carry their holder
 * as the view tag.
 */
package com.pelbetix.app.imageviewer.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetix.app.imageviewer.detail.view.imageview.DImageView;
import com.pelbetix.app.imageviewer.detail.view.videoplayer.DVideoView;
import com.pelbetix.app.imageviewer.detail.view.videoplayer.VideoPlayer;
import com.pelbetix.app.imageviewer.detail.view.videoplayer.VideoViewPlayer;
import com.soldaren.common.log.Logger;

import media.LocalMediaItem;
import viewholder.ImageViewHolder;
import viewholder.VideoViewHolder;

import java.util.List;

public class DetailPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LifecycleEventObserver {
    private static final String TAG = DetailPagerAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_IMAGE = 1;
    private static final int VIEW_TYPE_VIDEO = 2;

    /**
     * Passed to each image holder when it is created, so changing it affects only holders made
     * afterwards.
     */
    private boolean autoPlay = true;
    private Context context;
    /**
     * Created lazily on the first selected video page and reused for every later video page until
     * ON_DESTROY.
     */
    private VideoPlayer videoPlayer;
    private List<LocalMediaItem> items;
    private DImageView.ImageLoadListener imageLoadListener;
    private DVideoView.VideoPlayListener videoPlayListener;
    private DetailClickListener clickListener;
    /**
     * The one video view that may play; selecting any page releases it first, so at most one video
     * is active.
     */
    private DVideoView currentVideoView;

    public interface DetailClickListener {
        void onClick();
    }

    public DetailPagerAdapter(Activity context, List<LocalMediaItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns null only once the list has been cleared, as happens at ON_DESTROY.
     */
    private LocalMediaItem getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Gives the player the application context rather than the activity.
     */
    private VideoPlayer createVideoPlayer() {
        return new VideoViewPlayer(context.getApplicationContext());
    }

    private void onImageClick(View view) {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    private void onVideoClick(View view) {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    /**
     * 预加载
     */
    private void preloadPage(RecyclerView.ViewHolder holder, int position) {
        Logger.log(TAG, "pagePreload: position = " + position);
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(getItem(position), imageLoadListener);
        } else if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(getItem(position));
        }
    }

    private void releaseVideo() {
        if (currentVideoView != null) {
            currentVideoView.release();
            currentVideoView = null;
        }
    }

    /**
     * 页面退出屏幕，不可见
     */
    public void onPageUnselected(View view, int position) {
        if (view == null) {
            return;
        }

        // The holder is read from the view tag, and a view without one is ignored.
        final RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).onUnselected();
        } else if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).onUnselected();
        }
    }

    /**
     * 页面选中，绑定数据
     */
    public void onPageSelected(View view, int position) {
        Logger.log(TAG, "pageSelect: position = " + position);
        if (view == null) {
            return;
        }
        final RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }
        // 释放掉之前的视频
        releaseVideo();
        if (holder instanceof ImageViewHolder) {
            DImageView imageView = ((ImageViewHolder) holder).imageView;
            if (imageView == null) {
                return;
            }
            imageView.setOnSingleClickListener(this::onImageClick);
        } else if (holder instanceof VideoViewHolder) {
            DVideoView videoView = ((VideoViewHolder) holder).videoView;
            if (videoView == null) {
                return;
            }
            // Becomes the target of startVideo and of lifecycle pause and resume from here on,
            // even if no item is loaded below.
            currentVideoView = videoView;
            videoView.setOnClickListener(this::onVideoClick);

            final LocalMediaItem item = getItem(position);
            if (item == null) {
                return;
            }

            if (videoPlayer == null) {
                videoPlayer = createVideoPlayer();
            }
            // All video pages share this one player; the previous view was released above before
            // this view takes the player.
            videoView.setVideoPlayer(videoPlayer);
            videoView.setOnVideoPlayListener(videoPlayListener);
            videoView.loadVideo(item);
        }
    }

    /**
     * Called from the activity's onRenderingStart callback; does nothing when the selected page is
     * an image.
     */
    public void startVideo() {
        if (currentVideoView != null) {
            currentVideoView.startPlayer();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setImageLoadListener(DImageView.ImageLoadListener listener) {
        this.imageLoadListener = listener;
    }

    public void setClickListener(DetailClickListener listener) {
        this.clickListener = listener;
    }

    public void setVideoPlayListener(DVideoView.VideoPlayListener listener) {
        this.videoPlayListener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An item missing from the list falls back to the image type.
        final LocalMediaItem item = getItem(position);
        if (item != null && item.isVideo()) {
            return VIEW_TYPE_VIDEO;
        } else {
            return VIEW_TYPE_IMAGE;
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                if (currentVideoView != null) {
                    currentVideoView.resumePlayer();
                }
                break;
            case ON_PAUSE:
                if (currentVideoView != null) {
                    currentVideoView.pausePlayer();
                }
                break;
            case ON_DESTROY:
                // Clears the list and listeners, releases the current view and then the shared
                // player; after this the adapter reports zero items.
                items = null;
                context = null;
                imageLoadListener = null;
                videoPlayListener = null;
                clickListener = null;
                releaseVideo();
                if (videoPlayer != null) {
                    videoPlayer.release();
                    videoPlayer = null;
                }
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        preloadPage(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.log(TAG, "onCreateViewHolder: viewType = " + viewType);
        // Any type other than video, including an unknown one, gets an image holder.
        if (viewType == VIEW_TYPE_VIDEO) {
            return VideoViewHolder.create(context, parent);
        } else {
            return ImageViewHolder.create(context, parent, autoPlay);
        }
    }
}
