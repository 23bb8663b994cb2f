/*
 * Shows the media list as a plain viewer with a page counter, opened with startActivity and
 * returning no result. The counter is set once after the views exist and again on every page
 * change. When the activity is finishing, the last viewed position is passed to the DetailData's
 * PositionListener.
 */
package com.pelbetix.app.imageviewer.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelbetix.app.imageviewer.R;
import com.soldaren.common.utils.LargeObjectDepository;

import java.util.Locale;

public class PhotoDetailActivity extends BaseDetailActivity {
    private TextView indicatorView;

    public static void launch(Activity activity, DetailData detailData) {
        Intent intent = new Intent(activity, PhotoDetailActivity.class);
        int id = LargeObjectDepository.put(detailData);
        intent.putExtra(EXTRA_LIST_ID, id);
        activity.startActivity(intent);
    }

    /**
     * The counter is one-based, e.g. position 0 in a list of 12 reads 1/12.
     */
    private void updateIndicator(int position) {
        if (indicatorView != null) {
            indicatorView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, viewModel.detailData.getItemCount()));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_viewer;
    }

    @Override
    protected void initViews() {
        super.initViews();
        indicatorView = findViewById(R.id.indicator_tv);
        updateIndicator(viewModel.position);
    }

    @Override
    public void onPageSelected(View view, int position, boolean isDown) {
        super.onPageSelected(view, position, isDown);
        updateIndicator(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs only when finishing, so pauses from backgrounding or recreation do not report a
        // position.
        if (isFinishing() && viewModel.detailData != null && viewModel.detailData.getPositionListener() != null) {
            viewModel.detailData.getPositionListener().onPositionChanged(viewModel.position);
        }
    }
}
