/*
 * Base for the app's activities: logs creation under the concrete subclass name, gives each screen
 * a white light-mode status bar during onCreate, and forwards activity results to ShareManager. A
 * helper lets subclasses switch to a transparent status bar with content drawn behind it.
 */
package com.soldaren.common.ui.view.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelbetix.app.umeng.share.ShareManager;
import com.soldaren.common.log.Logger;
import com.soldaren.common.utils.StatusBarUtils;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    protected BaseActivity baseActivity;
    /**
     * getClass runs on the actual instance, so this holds the subclass name, not BaseActivity.
     */
    private final String className = getClass().getSimpleName();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(className, "onCreate");
        this.baseActivity = this;
        // Runs inside onCreate, before code a subclass places after super.onCreate; override to
        // change or skip the default bar.
        initStatusBar();
    }

    /**
     * 设置状态栏
     */
    protected void initStatusBar() {
        StatusBarUtils.setLightMode(this);
        StatusBarUtils.setColor(this, ContextCompat.getColor(this,android.R.color.white));
    }

    @SuppressLint("ObsoleteSdkInt")
    protected void setTransparentStatusBar() {
        Window window = getWindow();
        if (window != null) {
            // setStatusBarColor only takes effect with the translucent flags cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            // Lays content out behind the status bar with stable insets, so the screen's own views
            // must leave room for the bar.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

}
