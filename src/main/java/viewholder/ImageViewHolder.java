package viewholder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetix.app.imageviewer.detail.view.imageview.DImageView;

import media.LocalMediaItem;

/**
 * A detail page showing one picture. The page view carries its holder as tag.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    public final DImageView imageView;

    private ImageViewHolder(@NonNull DImageView imageView) {
        super(imageView);
        this.imageView = imageView;
        imageView.setTag(this);
    }

    public static ImageViewHolder create(Context context, ViewGroup parent, boolean autoPlay) {
        DImageView view = new DImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ImageViewHolder(view);
    }

    public void bind(LocalMediaItem item, DImageView.ImageLoadListener listener) {
        imageView.display(item, listener);
    }

    /** The page left the screen: back to the unzoomed picture. */
    public void onUnselected() {
        imageView.resetScale();
    }
}
