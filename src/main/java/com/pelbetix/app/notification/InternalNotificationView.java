/*
 * Banner view that inflates the notification layout and turns touches into two callbacks through a
 * GestureDetector: a single tap calls onClick, and an upward fling of more than 100 px calls
 * onSlide. A release that the detector does not consume also calls onSlide. As a result, only a
 * tap leads to onClick, and most other finished gestures dismiss the banner. The owner supplies
 * the callbacks through setOnClickNotificationListener.
 */
package com.pelbetix.app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelbetix.app.R;
import com.soldaren.common.log.Logger;

public class InternalNotificationView extends LinearLayout {
    private static final String TAG = "InternalNotificationView";

    public interface OnNotificationActionListener {
        void onSlide();
        void onClick();
    }
    /**
     * May be null; every callback checks before calling it.
     */
    private OnNotificationActionListener listener;
    private GestureDetector gestureDetector;

    public InternalNotificationView(@NonNull Context context) {
        this(context, null);
    }

    public InternalNotificationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InternalNotificationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_top_notification_layout, this);

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() { //创建手势识别，绑定手势监听listener
            @Override
            public boolean onDown(@NonNull MotionEvent motionEvent) {
                // Returning false here does not stop the gesture stream, because onTouchEvent
                // itself returns true for the down event.
                return false;
            }

            @Override
            public void onShowPress(@NonNull MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent motionEvent) {
                Logger.log(TAG, "onSingleTapUp: ");
                if (listener != null) {
                    listener.onClick();
                }
                // Consuming the tap's up event keeps onTouchEvent from also treating it as a
                // slide.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                Logger.log(TAG, "onFling: =" + (e2.getX() - e1.getX()) + " velocityX=" + velocityX);
                // Compares start and end Y. For example, 400 down to 250 gives 150 > 100, which
                // counts as a slide. A fling that fails this test returns false, so its up event
                // still reaches onSlide through onTouchEvent.
                if ((e1.getY() - e2.getY()) > 100) {//向上滑动超过100像素视为上滑关闭
                    if (listener != null) {
                        listener.onSlide();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    //onTouchEvent实现
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean isUp = event.getAction() == MotionEvent.ACTION_UP;//必须在gestureDetector.onTouchEvent(event)之前进行获取。获取是否抬起动作
        if (!gestureDetector.onTouchEvent(event)) {//交由手势识别器处理事件，如果没有消费事件才进行下列处理
            if (isUp) {//如果是抬起动作，按上滑关闭处理
                if (listener != null) {
                    listener.onSlide();
                }
            }
        }
        // Claims every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setOnClickNotificationListener(OnNotificationActionListener listener) {
        this.listener = listener;
    }
}
