/*
 * Shows a full-width sheet at the bottom of the screen with save, search and cancel rows, and
 * reports a save or search choice to a SelectListener. The constructor only stores the point
 * counts and the login flag. The Dialog runs onCreate on first show; onCreate inflates the layout
 * and then bindViews labels and wires the rows, so setListener only has to be called before a row
 * is tapped.
 */
package com.pelbetix.app.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class BottomSelectDialog extends Dialog implements View.OnClickListener {
	private View contentView;
	private final int points;
	private final boolean loggedIn;
	private final int searchPoints;

	public interface SelectListener {
		void onDownload();

		void onSearch();
	}

	private BottomSelectDialog.SelectListener listener = null;

	public BottomSelectDialog(@NonNull Context context, int points, boolean loggedIn, int searchPoints) {
		super(context, R.style.Common_Dialog);
		this.points = points;
		this.loggedIn = loggedIn;
		this.searchPoints = searchPoints;
	}

	private void bindViews() {
		TextView downloadView = contentView.findViewById(R.id.down_tv);
		// With points 5 and loggedIn true the label gets the count in parentheses; points 0 or a
		// logged-out user gets the plain label.
		if (points > 0 && loggedIn) {
			downloadView.setText("保存到相册(" + points + "积分)");
		} else {
			downloadView.setText("保存到相册");
		}
		downloadView.setOnClickListener(this);

		TextView searchView = contentView.findViewById(R.id.shitu_tv);
		// Unlike the save row, the search cost is shown whenever it is positive, whatever the
		// login state.
		if (searchPoints > 0) {
			searchView.setText("搜索此图片(" + searchPoints + "积分)");
		} else {
			searchView.setText("搜索此图片");
		}
		searchView.setOnClickListener(this);

		View cancelView = contentView.findViewById(R.id.cancel_tv);
		cancelView.setOnClickListener(this);
	}

	public void setListener(SelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.down_tv) {
			// Without a listener, the save and search rows do nothing and do not even close the
			// dialog; cancel always closes it.
			if (null != listener) {
				listener.onDownload();
				dismiss();
			}
		} else if (id == R.id.shitu_tv) {
			if (null != listener) {
				listener.onSearch();
				dismiss();
			}
		} else if (id == R.id.cancel_tv) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// contentView must be set here before bindViews runs, because bindViews looks up every row
		// inside it.
		contentView = View.inflate(getContext(), R.layout.dialog_bottom_select, null);
		setContentView(contentView);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.BOTTOM;
		window.setAttributes(layoutParams);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		bindViews();
	}
}
