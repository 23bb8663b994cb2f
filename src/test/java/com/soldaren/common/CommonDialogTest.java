/*
 * Builds CommonDialog instances on a live Activity and checks which views the builder shows or
 * hides, and how each button click reaches its listener or dismisses the dialog.
 */
package com.soldaren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.ui.view.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void showsTitleMessageAndButtonsThatReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // Both buttons get listeners; only the right one dismisses the dialog itself.
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setTitle("标题")
                .setMessage("内容")
                .setLeftButton("取消", d -> clicks.add("left"))
                .setRightButton("确定", d -> {
                    clicks.add("right");
                    d.dismiss();
                })
                .show();
        assertTrue(dialog.isShowing());
        assertEquals("标题", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // With a title, a message and both buttons set, this container is expected to be hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.light_button_ll).getVisibility());

        dialog.findViewById(R.id.leftButton).performClick();
        // The left listener did not dismiss, so a supplied listener replaces any automatic
        // dismissal.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rightButton).performClick();
        assertEquals(List.of("left", "right"), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonWithoutListenerDismissesAndButtonWithoutTextIsHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No title and no left button, with a null listener on the right.
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setMessage("内容")
                .setRightButton("知道了", null)
                .show();
        assertEquals(View.GONE, dialog.findViewById(R.id.name).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.leftButton).getVisibility());
        // With a null listener, clicking still dismisses the dialog.
        dialog.findViewById(R.id.rightButton).performClick();
        assertFalse(dialog.isShowing());
    }
}
