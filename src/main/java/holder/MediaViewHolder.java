/*
 * A RecyclerView holder over an inflated layout. getView caches each findViewById result in a
 * SparseArray keyed by id, so later binds of the same row skip the view-tree search.
 */
package holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A ViewHolder over an inflated layout that finds its views by id once.
 */
public class MediaViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public MediaViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static MediaViewHolder create(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        // attachToRoot is false, so the parent's layout params apply but RecyclerView does the
        // attaching itself.
        return new MediaViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id stores null. A null entry reads as absent on the next call, so the
            // search runs again each time.
            views.put(id, view);
        }
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }
}
