package com.soldaren.common.ui.view.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid (none at its outer edges): horizontalSpace between
 * columns, verticalSpace between rows, in pixels.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final float horizontalSpace;
    private final float verticalSpace;

    public GridSpaceItemDecoration(float horizontalSpace, float verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Each cell gives up the same width: column c has c/n of the gap on its left.
        outRect.left = Math.round(column * horizontalSpace / spanCount);
        outRect.right = Math.round(horizontalSpace - (column + 1) * horizontalSpace / spanCount);
        outRect.top = position >= spanCount ? Math.round(verticalSpace) : 0;
    }
}
