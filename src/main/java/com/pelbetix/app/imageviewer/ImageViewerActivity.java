/*
 * Hosts a ViewPager of ImageViewerFragment pages over a list of ImageData and shows a
 * current/total indicator. start packs the launch values into an Intent, storing the list in
 * LargeObjectDepository and passing only its int key. onCreate copies these values into a
 * ViewModel once, so a recreated activity reuses them instead of reading the Intent again.
 * Selecting a new page resets the zoom of the page that was left. Fragments read the launch values
 * and close the viewer through the ImageViewerControls methods at the end.
 */
package com.pelbetix.app.imageviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.utils.LargeObjectDepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageViewerActivity extends FragmentActivity
		implements ViewPager.OnPageChangeListener, ImageViewerControls {
	private static final String TAG = "ImageViewerActivity";

	private ImageViewerViewModel viewModel;

	/**
	 * These extra keys are shared by start and onCreate, so both sides must use the same names.
	 */
	protected static final String LIST_ID_KEY = "key_list_id";
	protected static final String LIST_POSITION_KEY = "key_list_position";
	protected static final String LIST_DOWNLOAD_KEY = "key_list_download";
	protected static final String LIST_NEED_POINTS_KEY = "key_list_need_points";
	protected static final String LIST_IS_LOGIN_KEY = "key_list_is_login";
	protected static final String LIST_SHITU_POINTS_KEY = "key_list_shitu_points";

	private ViewPager viewPager;
	private TextView indicatorText;

	private ImageViewerPagerAdapter pagerAdapter;

	/**
	 * Page index seen at the last selection, -1 until onCreate sets it; onPageSelected uses it to
	 * find the page to reset.
	 */
	private int lastPosition = -1;

	public static void start(Context context,
							 List<ImageData> imageList,
							 int initPosition,
							 boolean canDownload,
							 int pointsNeedDownload,
							 boolean isLogin,
							 int shituPoints) {
		Intent imageViewerIntent = new Intent(context, ImageViewerActivity.class);
		// Only the int id returned by the depository goes into the Intent; onCreate reads it back
		// with getIntExtra and a default of 0.
		imageViewerIntent.putExtra(LIST_ID_KEY, LargeObjectDepository.put(imageList));
		imageViewerIntent.putExtra(LIST_POSITION_KEY, initPosition);
		imageViewerIntent.putExtra(LIST_DOWNLOAD_KEY, canDownload);
		imageViewerIntent.putExtra(LIST_NEED_POINTS_KEY, pointsNeedDownload);
		imageViewerIntent.putExtra(LIST_IS_LOGIN_KEY, isLogin);
		imageViewerIntent.putExtra(LIST_SHITU_POINTS_KEY, shituPoints);
		context.startActivity(imageViewerIntent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);

		viewModel = new ViewModelProvider(this).get(ImageViewerViewModel.class);

		Intent intent = getIntent();
		// The ViewModel outlives configuration changes, so a null imageList marks the first
		// creation; later creations skip the Intent and keep the stored values.
		if (viewModel.imageList == null && intent != null) {
			List<ImageData> imageList = (List<ImageData>) LargeObjectDepository.get(intent.getIntExtra(LIST_ID_KEY, 0));
			// When the depository returns null for the id, an empty list keeps the adapter usable
			// and imageCount at 0.
			if (imageList == null) {
				imageList = new ArrayList<>();
			}
			viewModel.imageList = imageList;
			viewModel.position = intent.getIntExtra(LIST_POSITION_KEY, 0);
			viewModel.canDownload = intent.getBooleanExtra(LIST_DOWNLOAD_KEY, false);
			viewModel.needPoints = intent.getIntExtra(LIST_NEED_POINTS_KEY, 0);
			viewModel.isLogin = intent.getBooleanExtra(LIST_IS_LOGIN_KEY, false);
			viewModel.shituPoints = intent.getIntExtra(LIST_SHITU_POINTS_KEY, 0);
			viewModel.imageCount = viewModel.imageList.size();
		}

		viewPager = findViewById(R.id.view_pager);
		indicatorText = findViewById(R.id.indicator_tv);

		// Keeps one page on each side of the current one alive, so neighbouring pages are created
		// before they are swiped to.
		viewPager.setOffscreenPageLimit(1);
		pagerAdapter = new ImageViewerPagerAdapter(getSupportFragmentManager(), viewModel.imageList);
		// The listener is added before setCurrentItem, so a non-zero start position fires
		// onPageSelected; that call finds lastPosition still at -1 and only updates the indicator.
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(viewModel.position);
		// The start page counts as selected, also at position 0 where no selection event comes.
		lastPosition = viewPager.getCurrentItem();
		updateIndicator(viewModel.position);
	}

	private void updateIndicator(int position) {
		if (indicatorText != null) {
			// Shows the zero-based position as one-based: position 2 of 5 images reads 3/5.
			indicatorText.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, viewModel.imageCount));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Skips the first selection and any re-selection of the same page; otherwise the page just
		// left is fetched from the adapter by index and its zoom is reset, so going back shows it
		// unzoomed.
		if (lastPosition != -1 && lastPosition != position) {
			// 滑动过程中，恢复之前图片缩放尺寸
			ImageViewerFragment lastFragment = (ImageViewerFragment) pagerAdapter.instantiateItem(viewPager, lastPosition);
			lastFragment.resetZoom();
		}
		lastPosition = position;
		updateIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * These controls hand out launch values: the login flag, the save points, the search points and
	 * the download flag.
	 */
	@Override
	public boolean isLogin() {
		return viewModel != null && viewModel.isLogin;
	}

	@Override
	public int getNeedPoints() {
		return viewModel != null ? viewModel.needPoints : 0;
	}

	@Override
	public int getShituPoints() {
		return viewModel != null ? viewModel.shituPoints : 0;
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public boolean canDownload() {
		return viewModel != null && viewModel.canDownload;
	}
}
