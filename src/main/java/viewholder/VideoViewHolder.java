package viewholder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetix.app.imageviewer.detail.view.videoplayer.DVideoView;

import media.LocalMediaItem;

/**
 * A detail page showing one video: its cover until the page is selected and played. The page view
 * carries its holder as tag.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {
    public final DVideoView videoView;

    private VideoViewHolder(@NonNull DVideoView videoView) {
        super(videoView);
        this.videoView = videoView;
        videoView.setTag(this);
    }

    public static VideoViewHolder create(Context context, ViewGroup parent) {
        DVideoView view = new DVideoView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new VideoViewHolder(view);
    }

    public void bind(LocalMediaItem item) {
        videoView.loadThumb(item);
    }

    /** The page left the screen: only the cover stays. */
    public void onUnselected() {
        videoView.showCoverOnly();
    }
}
