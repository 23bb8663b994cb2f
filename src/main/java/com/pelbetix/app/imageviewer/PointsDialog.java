/*
 * Shows a centered dialog that blocks a download and hands the button tap to a Callback. onCreate
 * inflates the layout, sizes the window and only then binds texts and listeners, so contentView is
 * set only once the dialog has been created. The callback is read at tap time, so setCallback may
 * be called any time before the tap.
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

import com.soldaren.common.utils.DensityUtils;

/**
 * loggedIn picks the content: true shows the points shortage with the cost per download and a
 * get-points button, false shows a login prompt. points appears only in the first case.
 */
public class PointsDialog extends Dialog implements View.OnClickListener {
    private final int points;
    private final boolean loggedIn;
    private Callback callback = null;
    private View contentView;

    public PointsDialog(@NonNull Context context, int points, boolean loggedIn) {
        super(context, R.style.Common_Dialog);
        this.points = points;
        this.loggedIn = loggedIn;
    }

    /**
     * Must run after contentView is inflated, which is why onCreate calls it last.
     */
    private void bindContent() {
        TextView titleTv = contentView.findViewById(R.id.title_tv);
        TextView contentTv = contentView.findViewById(R.id.content_tv);
        TextView buttonTv = contentView.findViewById(R.id.button_tv);

        if (loggedIn) {
            titleTv.setText("下载失败");
            contentTv.setText("积分不足\n下载" + points + "积分/次");
            buttonTv.setText("获取更多积分");
        } else {
            titleTv.setText("提示");
            contentTv.setText("下载图片需要先登录");
            buttonTv.setText("登录");
        }
        buttonTv.setOnClickListener(this);
        contentView.findViewById(R.id.close_iv).setOnClickListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Without a callback the button does nothing, not even dismiss. With one, it dismisses
        // first and then routes by loggedIn: get-points when logged in, login otherwise.
        if (viewId == R.id.button_tv) {
            if (callback != null) {
                dismiss();
                if (loggedIn) {
                    callback.onGetPointsClick();
                } else {
                    callback.onLoginClick();
                }
            }
        } else if (viewId == R.id.close_iv) {
            dismiss();
        }
    }


    public interface Callback {
        void onLoginClick();

        void onGetPointsClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contentView = View.inflate(getContext(), R.layout.dialog_points, null);
        setContentView(this.contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width of 280dp is converted to pixels. The height wraps the content.
        params.width = (int) DensityUtils.dpToPx(280.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        // Back presses and outside taps also dismiss the dialog, and they never reach the
        // callback.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        bindContent();
    }
}
