/*
 * Carries everything a viewer screen needs in one object: the media list, the page to open at, an
 * optional cap and a map of selected items for picking, and a listener that is told the final
 * position. It is a plain holder, and the viewer reads its fields after receiving it through
 * LargeObjectDepository.
 */
package com.pelbetix.app.imageviewer.detail;

import media.LocalMediaItem;

import java.util.LinkedHashMap;
import java.util.List;

public class DetailData {
    /**
     * Zero or less means no limit on selections, because the picker screen checks maxCount > 0.
     */
    private int maxCount = 0;
    private int startPosition;
    private PositionListener positionListener;
    private List<LocalMediaItem> items;
    /**
     * Keyed by item path; the picker screen adds and removes entries directly in the map this
     * object holds.
     */
    private LinkedHashMap<String, LocalMediaItem> selectedItems;

    public List<LocalMediaItem> getItems() {
        return items;
    }

    /**
     * Returns null for a position outside the list instead of throwing, which lets initData treat
     * a bad start position as a failed open.
     */
    public LocalMediaItem getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public PositionListener getPositionListener() {
        return positionListener;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public LinkedHashMap<String, LocalMediaItem> getSelectedItems() {
        return selectedItems;
    }

    public void setItems(List<LocalMediaItem> items) {
        this.items = items;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setSelectedItems(LinkedHashMap<String, LocalMediaItem> selectedItems) {
        this.selectedItems = selectedItems;
    }
}
