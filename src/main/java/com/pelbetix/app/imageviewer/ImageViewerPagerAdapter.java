/*
 * Gives the viewer pager one fragment per ImageData, each built on demand from the list it was
 * handed. A null list gives zero pages.
 */
package com.pelbetix.app.imageviewer;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ImageViewerPagerAdapter extends FragmentStatePagerAdapter {

    private List<ImageData> images;

    public ImageViewerPagerAdapter(@NonNull FragmentManager fm, List<ImageData> images) {
        super(fm);
        this.images = images;
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        // Each call creates a new fragment for that index.
        return ImageViewerFragment.newInstance(images.get(i));
    }

    @Override
    public int getCount() {
        if (images != null) {
            return images.size();
        }
        return 0;
    }
}
