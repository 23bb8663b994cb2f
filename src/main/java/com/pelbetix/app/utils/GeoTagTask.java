/*
 * Runnable that reads the location stored with each picked image or video through GeoTagUtils and
 * writes it into the LocalData items in place. The caller therefore reads the coordinates from its
 * own list. Whether or not any item got a location, the callback's onFinish is posted to the
 * main-thread executor when the loop ends.
 */
package com.pelbetix.app.utils;

import com.pelbetix.app.imagepicker.model.LocalData;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.GeoTagUtils;

import java.util.List;

public class GeoTagTask implements Runnable {
    private FinishCallback callback;
    private List<LocalData> items;

    public interface FinishCallback {
        void onFinish();
    }

    public GeoTagTask(List<LocalData> items, FinishCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    // Fills in latitude and longitude of each item, then notifies the callback
    @Override
    public void run() {
        // A null or empty list still reaches notifyFinishAsync, so the callback fires whenever run
        // returns normally.
        if (items != null && items.size() != 0) {
            for (LocalData data : this.items) {
                if (data != null) {
                    String[] location = GeoTagUtils.getLocationStrings(data.getPath(), data.getPathUri(), data.isVideo());
                    // An item whose lookup returns null or fewer than two strings keeps its
                    // current latitude and longitude.
                    if (location != null && location.length >= 2) {
                        data.setLatitude(location[0]);
                        data.setLongitude(location[1]);
                    }
                }
            }
            notifyFinishAsync();
            return;
        }
        notifyFinishAsync();
    }

    private void notifyFinishAsync() {
        AppExecutors.getInstance().getMainThreadExecutor().execute(this::notifyFinish);
    }

    private void notifyFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
