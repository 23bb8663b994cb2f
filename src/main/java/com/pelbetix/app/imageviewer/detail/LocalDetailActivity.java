/*
 * Shows the media list with a select toggle on each page and a confirm button, for choosing items
 * from local media. The selection is edited in place in the DetailData's selected map and capped
 * by its maxCount. The select icon is re-synced to the current item on each page change. A tap on
 * a page shows or hides the title and bottom bars instead of closing the screen. When finish runs,
 * the result code tells the launching fragment whether the user confirmed, changed the selection
 * without confirming, or changed nothing.
 */
package com.pelbetix.app.imageviewer.detail;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbetix.app.imageviewer.R;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.common.utils.ToastUtil;

import media.LocalMediaItem;

import java.util.LinkedHashMap;
import java.util.Locale;

public class LocalDetailActivity extends BaseDetailActivity {
    private static final String TAG = LocalDetailActivity.class.getSimpleName();
    // 确定返回码
    public static final int RESULT_CONFIRMED = 100;
    /**
     * The request code that the fragment passed to launch receives back with the result.
     */
    public static final int REQUEST_CODE = 1003;

    private boolean confirmed; // 是否点了确定
    private boolean selectionChanged; // 是否修改了selected
    private int maxCount;
    private LinkedHashMap<String, LocalMediaItem> selectedItems;

    // The bars start shown, so the first tap hides them.
    private boolean barsVisible = true;
    private ImageView selectIcon;
    private TextView selectTextView;
    private View titleBar;
    private View bottomBar;
    private TextView confirmTextView;

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Toggles the current item by its path. Adding is refused with a toast once a positive
     * maxCount is reached, e.g. with maxCount 9 and 9 items selected, a tenth tap only shows the
     * message. selectionChanged is set even when an add is refused.
     */
    private void onSelectClick(View view) {
        if (selectIcon == null || viewModel.detailData == null || selectedItems == null || currentItem == null || baseActivity == null) {
            return;
        }

        selectionChanged = true;
        if (selectIcon.isSelected()) {
            selectIcon.setSelected(false);
            selectedItems.remove(currentItem.getPath());
            updateConfirmText();
        } else {
            if (maxCount > 0 && selectedItems.size() >= maxCount) {
                ToastUtil.show("最多选择" + maxCount + "个图片或视频");
            } else {
                selectIcon.setSelected(true);
                selectedItems.put(currentItem.getPath(), currentItem);
                updateConfirmText();
            }
        }
    }

    private void onSelectTextClick(View view) {
        if (selectIcon == null) {
            return;
        }
        // Routes the label tap through the icon's own listener, so both share one toggle path.
        selectIcon.performClick();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bars keep their space and the layout does not shift.
     */
    private void toggleBars() {
        barsVisible = !barsVisible;
        titleBar.setVisibility(barsVisible ? View.VISIBLE : View.INVISIBLE);
        bottomBar.setVisibility(barsVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void onConfirmClick(View view) {
        confirmed = true;
        finish();
    }

    /**
     * 更新确认Text
     */
    private void updateConfirmText() {
        // Confirm is disabled while nothing is selected. With a positive cap the label adds the
        // count and the cap, e.g. 3 of 9 gives the suffix (3/9).
        if (selectedItems.size() == 0) {
            confirmTextView.setEnabled(false);
            confirmTextView.setText("完成");
        } else {
            confirmTextView.setEnabled(true);
            if (maxCount > 0) {
                confirmTextView.setText(String.format(Locale.getDefault(), "完成(%d/%d)", selectedItems.size(), maxCount));
            } else {
                confirmTextView.setText("完成");
            }
        }
    }

    /**
     * The DetailData is stored in LargeObjectDepository and only its id travels in the intent; the
     * result comes back to the fragment under REQUEST_CODE.
     */
    public static void launch(Fragment fragment, DetailData detailData) {
        Intent intent = new Intent(fragment.getActivity(), LocalDetailActivity.class);
        int id = LargeObjectDepository.put(detailData);
        intent.putExtra(EXTRA_LIST_ID, id);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.local_activity_local_detail;
    }

    @Override
    protected boolean initData() {
        final boolean loaded = super.initData();
        if (!loaded) {
            return false;
        }

        // Keeps a reference to the data's own map, so selections made here change that map.
        selectedItems = viewModel.detailData.getSelectedItems();
        maxCount = viewModel.detailData.getMaxCount();
        selectionChanged = false;
        return true;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        findViewById(R.id.back_ib).setOnClickListener(this::onBackClick);
        selectIcon.setOnClickListener(this::onSelectClick);
        selectTextView.setOnClickListener(this::onSelectTextClick);
        // Replaces the base listener, so a page tap toggles the bars rather than closing the
        // screen.
        adapter.setClickListener(this::toggleBars);
    }

    @Override
    protected void initViews() {
        super.initViews();
        selectTextView = findViewById(R.id.select_tv);
        selectIcon = findViewById(R.id.select_iv);
        titleBar = findViewById(R.id.title_rl);
        bottomBar = findViewById(R.id.bottom_rl);
        confirmTextView = findViewById(R.id.confirm_tv);

        selectIcon.setVisibility(View.VISIBLE);
        selectTextView.setVisibility(View.VISIBLE);

        // Skipped for an empty map, where the icon keeps its default state.
        if (selectedItems != null && selectedItems.size() > 0) {
            selectIcon.setSelected(selectedItems.containsKey(currentItem.getPath()));
        }

        confirmTextView.setOnClickListener(this::onConfirmClick);
        updateConfirmText();
    }

    @Override
    public void finish() {
        if (selectedItems != null) {
            if (confirmed) {
                setResult(RESULT_CONFIRMED);
            } else {
                setResult(selectionChanged ? RESULT_OK : RESULT_CANCELED);
            }
        }
        super.finish();
    }

    @Override
    public void onPageSelected(View view, int position, boolean isDown) {
        super.onPageSelected(view, position, isDown);
        // The base class has just updated currentItem, so the icon reflects the new page.
        if (selectIcon != null && selectedItems != null && currentItem != null) {
            selectIcon.setSelected(selectedItems.containsKey(currentItem.getPath()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and routed to finish, which sets the result code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
