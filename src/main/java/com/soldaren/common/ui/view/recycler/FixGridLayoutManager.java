package com.soldaren.common.ui.view.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.log.Logger;

/**
 * A GridLayoutManager that survives RecyclerView's "inconsistency detected" crash when the data
 * changes while a layout is running: that layout is dropped and the next one repairs the grid.
 */
public class FixGridLayoutManager extends GridLayoutManager {

    public FixGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("FixGridLayoutManager", "onLayoutChildren: " + e.getMessage());
        }
    }
}
