/*
 * Holds one image's remote URL and local thumbnail path. It is built from a loosely typed map, or
 * restored from a Parcel so it can travel in a fragment's argument Bundle.
 */
package com.pelbetix.app.imageviewer;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.common.utils.ParseUtils;

import java.util.HashMap;

public class ImageData implements Parcelable {
	public String url;
	public String thumbPath;

	/**
	 * Reads the keys url and thumb_path, passing an empty default to ParseUtils for each; a null
	 * map returns null rather than an empty object.
	 */
	public static ImageData fromMap(HashMap<String, Object> item) {
		if (null == item) {
			return null;
		}
		final ImageData imageData = new ImageData();
		imageData.setUrl(ParseUtils.toStringOr(item.get("url"), ""));
		imageData.setThumbPath(ParseUtils.toStringOr(item.get("thumb_path"), ""));
		return imageData;
	}

	public ImageData() {
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public String getUrl() {
		return url;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// url is written first, then thumbPath; the Parcel constructor must read them in the same
		// order or the two values swap.
		dest.writeString(this.url);
		dest.writeString(this.thumbPath);
	}

	protected ImageData(Parcel in) {
		this.url = in.readString();
		this.thumbPath = in.readString();
	}

	public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
		@Override
		public ImageData createFromParcel(Parcel source) {
			return new ImageData(source);
		}

		@Override
		public ImageData[] newArray(int size) {
			return new ImageData[size];
		}
	};
}
