/*
 * Holds the options for a media pick page, set through a chained builder and read back through
 * getters. Each PickConfigBuilder setter stores one value and returns the builder. build() fills
 * defaults into the builder's own fields and wraps the builder itself, so every getter reads
 * straight from those fields. Data types are int bit flags, combined with addDataType and removed
 * with removeDataType. Filters and the selection listener are callbacks the caller plugs in; when
 * no filter is given, build() puts in one whose isFiltered returns false for every path.
 */
package com.pelbetix.app.imagepicker;

import androidx.annotation.NonNull;

import media.LocalMediaItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Read-only view over a built PickConfigBuilder. It has no setters, but because it keeps the
 * builder itself, later setter calls on that builder show through the getters.
 */
public class MediaPickConfig {
    /**
     * TYPE_NONE (0) means no flag is set. build() never leaves dataType at 0, but pageType can
     * stay 0.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_VIDEO = 1;
    /**
     * Type values are bit flags: VIDEO = 1, IMAGE = 2, both = 3.
     */
    public static final int TYPE_IMAGE = TYPE_VIDEO << 1;
    /**
     * build() ORs this in when dataType is still TYPE_NONE, so a builder with no type added picks
     * video.
     */
    public static final int TYPE_DEFAULT = TYPE_VIDEO;

    /**
     * Relative storage paths with no leading slash; together they form the builder's default
     * shortVideoPaths list.
     */
    public static final String CACHE_DIR_GIFMAKER = "Android/data/com.smile.gifmaker/cache/.video_cache";// 快手
    public static final String CACHE_DIR_LIVE = "Android/data/com.ss.android.ugc.live/cache/video";// 火山
    public static final String CACHE_DIR_AWEME = "Android/data/com.ss.android.ugc.aweme/cache/cache";// 抖音
    public static final String CACHE_DIR_AWEME_V2 = "Android/data/com.ss.android.ugc.aweme/cache/cachev2";// 抖音
    public static final String CACHE_DIR_TIEBA = "Android/data/cn.xiaochuankeji.tieba/cache/video-cache";// 最右

    /**
     * The builder this config was built from. Every getter reads its fields, so the config holds
     * no state of its own.
     */
    private final PickConfigBuilder config;

    public int getDataType() {
        return config.dataType;
    }

    /**
     * Not null after build(), which turns a missing list into an empty ArrayList.
     */
    public List<String> getExcludePaths() {
        return config.excludePaths;
    }

    public String getCachePath() {
        return config.cachePath;
    }

    public ImageFilter getImageFilter() {
        return config.imageFilter;
    }

    public long getImageMaxSize() {
        return config.imageMaxSize;
    }

    public long getImageMinHeight() {
        return config.imageMinHeight;
    }

    public long getImageMinSize() {
        return config.imageMinSize;
    }

    public long getImageMinWidth() {
        return config.imageMinWidth;
    }

    public boolean isCancelConfirm() {
        return config.cancelConfirm;
    }

    public boolean isSelectExclude() {
        return config.selectExclude;
    }

    public int getPageType() {
        return config.pageType;
    }

    public String getReason() {
        return config.reason;
    }

    /**
     * Returns the builder's map itself. build() replaces null with an empty LinkedHashMap, which
     * keeps keys in insertion order.
     */
    public LinkedHashMap<String, LocalMediaItem> getSelectDatas() {
        return config.selectDatas;
    }

    public SelectListener getSelectListener() {
        return config.selectListener;
    }

    /**
     * Reads 9 unless set. If pageType has bit 1 set, any value of 0 or below reads back as 9 after
     * build().
     */
    public int getSelectMaxSize() {
        return config.selectMaxSize;
    }

    /**
     * Not null after build(). Unless replaced, it holds the five default cache directories.
     */
    public List<String> getShortVideoPaths() {
        return config.shortVideoPaths;
    }

    public String getThumbCacheDir() {
        return config.thumbCacheDir;
    }

    public VideoFilter getVideoFilter() {
        return config.videoFilter;
    }

    public long getVideoMaxDuration() {
        return config.videoMaxDuration;
    }

    public long getVideoMaxSize() {
        return config.videoMaxSize;
    }

    public long getVideoMinDuration() {
        return config.videoMinDuration;
    }

    public long getVideoMinSize() {
        return config.videoMinSize;
    }

    /**
     * Each setter stores its argument as given, with no checks, and returns this so calls chain;
     * the last call for a field wins. Values are filled in or corrected only by build().
     */
    public static class PickConfigBuilder {
        @PickerType
        private int pageType = TYPE_NONE;
        @PickerType
        private int dataType = TYPE_NONE;
        private boolean selectExclude = false;
        private int selectMaxSize = 9;
        /**
         * Stays null until build() or setSelectDatas; setSelectDatas(null) also leaves the default
         * to build().
         */
        private LinkedHashMap<String, LocalMediaItem> selectDatas;
        // filter
        private List<String> excludePaths;
        /**
         * Null filters stay null until build() swaps in the default implementations.
         */
        private VideoFilter videoFilter = null;
        private ImageFilter imageFilter = null;

        // limit
        private long videoMinSize = -1;
        /**
         * Like videoMinSize above, this and the following size, duration and dimension limits
         * start at -1, and build() leaves them as they are.
         */
        private long videoMaxSize = -1;
        private long videoMinDuration = -1;
        private long videoMaxDuration = -1;
        private long imageMinSize = -1;
        private long imageMaxSize = -1;
        private long imageMinWidth = -1;
        private long imageMinHeight = -1;
        /**
         * A mutable ArrayList copy of the five default directories, so the list getShortVideoPaths
         * returns can be changed. setShortVideoPaths replaces it, and build() turns null into an
         * empty list.
         */
        private List<String> shortVideoPaths = new ArrayList<>(Arrays.asList(MediaPickConfig.CACHE_DIR_GIFMAKER,
                MediaPickConfig.CACHE_DIR_LIVE,
                MediaPickConfig.CACHE_DIR_AWEME,
                MediaPickConfig.CACHE_DIR_AWEME_V2,
                MediaPickConfig.CACHE_DIR_TIEBA));
        /**
         * Has no default; build() leaves it null if never set.
         */
        private String thumbCacheDir;

        /**
         * reason and cachePath start as empty strings, but their setters accept null and build()
         * does not replace it.
         */
        private String reason = "";
        private SelectListener selectListener;
        private boolean cancelConfirm = false;
        private String cachePath = "";

        public PickConfigBuilder setCancelConfirm(boolean cancelConfirm) {
            this.cancelConfirm = cancelConfirm;
            return this;
        }

        public PickConfigBuilder setExcludePaths(List<String> excludePaths) {
            this.excludePaths = excludePaths;
            return this;
        }

        public PickConfigBuilder setImageFilter(ImageFilter imageFilter) {
            this.imageFilter = imageFilter;
            return this;
        }

        public PickConfigBuilder setImageMaxSize(long imageMaxSize) {
            this.imageMaxSize = imageMaxSize;
            return this;
        }

        public PickConfigBuilder setImageMinHeight(long imageMinHeight) {
            this.imageMinHeight = imageMinHeight;
            return this;
        }

        public PickConfigBuilder setImageMinSize(long imageMinSize) {
            this.imageMinSize = imageMinSize;
            return this;
        }

        public PickConfigBuilder setImageMinWidth(long imageMinWidth) {
            this.imageMinWidth = imageMinWidth;
            return this;
        }

        /**
         * Overwrites pageType, unlike addDataType, which ORs into dataType.
         */
        public PickConfigBuilder setPageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public PickConfigBuilder setReason(String reason) {
            this.reason = reason;
            return this;
        }

        public PickConfigBuilder setSelectDatas(LinkedHashMap<String, LocalMediaItem> selectDatas) {
            this.selectDatas = selectDatas;
            return this;
        }

        public PickConfigBuilder setSelectExclude(boolean selectExclude) {
            this.selectExclude = selectExclude;
            return this;
        }

        public PickConfigBuilder setSelectListener(SelectListener selectListener) {
            this.selectListener = selectListener;
            return this;
        }

        /**
         * A value of 0 or below is corrected by build() only when pageType has bit 1 set.
         */
        public PickConfigBuilder setSelectMaxSize(int selectMaxSize) {
            this.selectMaxSize = selectMaxSize;
            return this;
        }

        public PickConfigBuilder setShortVideoPaths(List<String> shortVideoPaths) {
            this.shortVideoPaths = shortVideoPaths;
            return this;
        }

        public PickConfigBuilder setThumbCacheDir(String thumbCacheDir) {
            this.thumbCacheDir = thumbCacheDir;
            return this;
        }

        public PickConfigBuilder setVideoFilter(VideoFilter videoFilter) {
            this.videoFilter = videoFilter;
            return this;
        }

        public PickConfigBuilder setVideoMaxDuration(long videoMaxDuration) {
            this.videoMaxDuration = videoMaxDuration;
            return this;
        }

        public PickConfigBuilder setVideoMaxSize(long videoMaxSize) {
            this.videoMaxSize = videoMaxSize;
            return this;
        }

        public PickConfigBuilder setVideoMinDuration(long videoMinDuration) {
            this.videoMinDuration = videoMinDuration;
            return this;
        }

        public PickConfigBuilder setVideoMinSize(long videoMinSize) {
            this.videoMinSize = videoMinSize;
            return this;
        }

        /**
         * ORs into the current flags, e.g. VIDEO then IMAGE gives 3.
         */
        public PickConfigBuilder addDataType(int dataType) {
            this.dataType = this.dataType | dataType;
            return this;
        }


        /**
         * Fills defaults in place: no data type becomes VIDEO, null collections become empty, and
         * null filters become the defaults that drop nothing. The returned config shares this builder, so
         * two build() calls give configs with the same state.
         */
        public MediaPickConfig build() {
            if (dataType == TYPE_NONE) {
                dataType |= TYPE_DEFAULT;
            }

            if (selectDatas == null) {
                selectDatas = new LinkedHashMap<>();
            }
            // The fallback to 9 applies only to the select page (page type 1). For example, a browse
            // page with selectMaxSize 0 keeps 0.
            if ((pageType & 1) == 1 && selectMaxSize <= 0) {
                selectMaxSize = 9;
            }
            if (excludePaths == null) {
                excludePaths = new ArrayList<>();
            }
            if (shortVideoPaths == null) {
                shortVideoPaths = new ArrayList<>();
            }
            if (videoFilter == null) {
                videoFilter = DefaultVideoFilter.create();
            }
            if (imageFilter == null) {
                imageFilter = DefaultImageFilter.create();
            }
            return new MediaPickConfig(this);
        }

        public PickConfigBuilder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        /**
         * Clears bits, e.g. 3 minus IMAGE gives 1. Clearing everything gives 0, which build()
         * turns back into VIDEO.
         */
        public PickConfigBuilder removeDataType(int dataType) {
            this.dataType &= ~dataType;
            return this;
        }
    }


    /**
     * Private, so build() is the only way to get a config.
     */
    private MediaPickConfig(PickConfigBuilder builder) {
        config = builder;
    }

    /**
     * isFiltered gets a media path and returns a boolean; the default implementation returns false
     * for every path.
     */
    public interface ImageFilter {
        boolean isFiltered(String path);
    }

    /**
     * Receives the selection map; openAlbum in SelectPicActivity takes the first entry from it.
     */
    public interface SelectListener {
        void onSelected(@NonNull LinkedHashMap<String, LocalMediaItem> selectDatas);
    }

    public interface VideoFilter {
        boolean isFiltered(String path);
    }


    /**
     * Has no members or list of allowed values, so it only marks the type fields in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PickerType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ConfigMarker {
    }
}
