/*
 * Hosts a horizontal one-page-at-a-time viewer for a list of media items that are handed over
 * through LargeObjectDepository. onCreate sets the subclass layout and gets the DetailViewModel,
 * then runs initData, initViews and bindListeners in that order. initViews needs the detailData
 * and position that initData sets, and bindListeners needs the adapter that initViews creates. The
 * PagerLayoutManager calls onPageInit, onPageSelected and onPageRelease, which forward to the
 * adapter and keep viewModel.position and currentItem on the page shown. Subclasses supply the
 * layout and may extend each step.
 */
package com.pelbetix.app.imageviewer.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetix.app.imageviewer.R;
import com.pelbetix.app.imageviewer.detail.view.videoplayer.DVideoView;
import com.soldaren.common.ui.view.base.BaseActivity;
import com.soldaren.common.ui.view.overscroll.OverScrollHelper;
import com.soldaren.common.ui.view.recycler.PagerLayoutManager;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.common.utils.ToastUtil;

import media.LocalMediaItem;

public abstract class BaseDetailActivity extends BaseActivity implements PagerLayoutManager.OnPageChangeListener {
    private static final String TAG = "BaseDetailActivity";
    /**
     * Intent key for the int id under which the launching code stored the DetailData in
     * LargeObjectDepository.
     */
    protected static final String EXTRA_LIST_ID = "key_list_id";

    protected DetailViewModel viewModel;
    protected DetailPagerAdapter adapter;
    protected LocalMediaItem currentItem;

    protected abstract int getLayoutResId();

    /**
     * Reads the DetailData only when the view model has none, so after recreation the kept data
     * and position are reused instead of the intent. Returns false when no data is found or the
     * position lies outside the list, e.g. start position 5 in a 3-item list gives a null item.
     */
    protected boolean initData() {
        final Intent intent = getIntent();
        if (viewModel.detailData == null) {
            if (intent != null) {
                final int id = intent.getIntExtra(EXTRA_LIST_ID, 0);
                viewModel.detailData = (DetailData) LargeObjectDepository.remove(id);
                if (viewModel.detailData != null) {
                    viewModel.position = viewModel.detailData.getStartPosition();
                }
            }
        }

        if (viewModel.detailData == null) {
            return false;
        }

        currentItem = viewModel.detailData.getItem(viewModel.position);
        return currentItem != null;
    }

    protected void bindListeners() {
        // A tap on a page closes the viewer unless a subclass replaces this listener.
        adapter.setClickListener(this::finish);
        adapter.setVideoPlayListener(new DVideoView.VideoPlayListener() {
            @Override
            public void onPlayStart() {
            }

            // Playback starts only once the video view reports that rendering has begun, through
            // the adapter's current video view.
            @Override
            public void onRenderingStart() {
                if (adapter != null) {
                    adapter.startVideo();
                }
            }

            @Override
            public boolean canPlay() {
                return true;
            }
        });
    }

    protected void initViews() {
        final RecyclerView listView = findViewById(R.id.list_rv);
        final PagerLayoutManager layoutManager = new PagerLayoutManager(this, RecyclerView.HORIZONTAL);
        layoutManager.setOnPageChangeListener(this);
        listView.setLayoutManager(layoutManager);
        adapter = new DetailPagerAdapter(this, viewModel.detailData.getItems());
        listView.setAdapter(adapter);

        // Opens on the start or restored position rather than on page 0.
        listView.scrollToPosition(viewModel.position);
        // Lets the adapter pause, resume and release its video player along with this activity's
        // lifecycle.
        getLifecycle().addObserver(adapter);
        // 设置拖动回弹
        OverScrollHelper.setUpOverScroll(listView, OverScrollHelper.ORIENTATION_HORIZONTAL);
    }

    @Override
    public void onPageRelease(View view, int position, boolean isDown) {
        if (adapter != null) {
            adapter.onPageUnselected(view, position);
        }
    }

    // 绑定数据
    @Override
    public void onPageSelected(View view, int position, boolean isDown) {
        if (adapter != null) {
            adapter.onPageSelected(view, position);
        }
        // Stored in the view model so the current page survives recreation.
        viewModel.position = position;
        // The bound check keeps currentItem at its last value if the layout manager reports a
        // position past the list.
        if (position < viewModel.detailData.getItemCount()) {
            currentItem = viewModel.detailData.getItem(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while media is viewed, for example during video playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutResId());
        // The view model must exist before initData, which reads and fills it.
        viewModel = new ViewModelProvider(this).get(DetailViewModel.class);
        if (!initData()) {
            ToastUtil.show("很抱歉，打开失败。");
            finish();
        } else {
            initViews();
            bindListeners();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the adapter dropped, the null checks in the page callbacks skip any call that
        // arrives after destruction.
        currentItem = null;
        adapter = null;
    }

    @Override
    public void onPageInit(View view, int position) {
        if (adapter != null) {
            adapter.onPageSelected(view, position);
        }
    }
}
