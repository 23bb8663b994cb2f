/*
 * Shows video thumbnail bitmaps in a RecyclerView, one item per bitmap. It reads from a list that
 * the caller keeps filling and announces through refresh. After layout, setItemWidth can force
 * every item to a fixed pixel width, and it rebinds all items so the ones already shown take the
 * new width too.
 */
package com.pelbetix.app.vframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetix.app.R;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    private Activity activity;
    private List<Bitmap> frames;
    /**
     * Pixel width applied to each thumbnail. It stays 0 until setItemWidth runs, and bind ignores
     * values of 0 or less.
     */
    private int itemWidth;

    public FrameAdapter(Activity activity, List<Bitmap> frames) {
        this.activity = activity;
        this.frames = frames;
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder vh, int position) {
        vh.bind(frames.get(position), itemWidth);
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_video_thumb_select, parent, false);
        return new FrameViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        refresh();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows nothing instead of failing.
        return frames != null ? frames.size() : 0;
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;

        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb_iv);
        }

        public void bind(Bitmap bitmap, int itemWidth) {
            ViewGroup.LayoutParams params = thumbView.getLayoutParams();
            if (params != null) {
                // Only positive widths are applied, so items keep the width from the inflated
                // layout until a real width arrives.
                if (itemWidth > 0) {
                    params.width = itemWidth;
                    thumbView.setLayoutParams(params);
                }
            }
            thumbView.setImageBitmap(bitmap);
        }
    }
}
