/*
 * Reads GPS coordinates from a photo's Exif tags or a video's location metadata and returns them
 * as a two-element string array, latitude first, or null when none are found. With a non-empty
 * content URI on Android Q or later, both readers open the media through the app context's content
 * resolver; otherwise they require an existing file path. getLocationStrings chooses the reader
 * from the video flag, and any exception is printed and becomes null.
 */
package com.soldaren.common.utils;

import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于处理照片和视频的GPS信息。
 */
public class GeoTagUtils {

	// Returns the latitude and longitude, if available, from the image's Exif data.
	private static float[] readLatLong(String path, String fileURI) {
		ExifInterface exif = null;
		InputStream inputStream = null;
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !TextUtils.isEmpty(fileURI)) {
				// The original is requested because the media provider may redact location tags
				// from the stream it returns otherwise.
				Uri uri = MediaStore.setRequireOriginal(Uri.parse(fileURI));
				inputStream = ApplicationHolder.getAppContext().getContentResolver().openInputStream(uri);
				if(inputStream != null) {
					// A null stream leaves exif null, so the method falls through to return null.
					exif = new ExifInterface(inputStream);
				}
			} else {
				if(!FileUtils.isExistingFilePath(path)) {
					return null;
				}
				exif = new ExifInterface(path);
			}
			if (exif != null) {
				float[] latLong = new float[2];
				// getLatLong fills index 0 with latitude and index 1 with longitude in decimal
				// degrees, and returns false when the GPS tags are missing.
				boolean retrievedLatLong = exif.getLatLong(latLong);
				if (retrievedLatLong) {
					return latLong;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether parsing succeeded or threw.
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static String[] getLocationStrings(final String path, String fileURI, boolean isVideo) {
		float[] latLong;

		// Video strings keep the metadata's own digits, while photo strings come from float
		// conversion, so the two can differ in precision.
		if (isVideo) {
			String[] location = parseLocationMetadata(path, fileURI);
			if (location != null && location.length >= 2) {
				return new String[]{location[0], location[1]};
			}
		} else if ((latLong = readLatLong(path, fileURI)) != null) {
			if (latLong.length >= 2) {
				// String.valueOf on a float prints its shortest exact form, for example 39.9f
				// becomes "39.9".
				return new String[]{String.valueOf(latLong[0]), String.valueOf(latLong[1])};
			}
		}
		return null;
	}

	/**
	 * 获取视频的地址信息.
	 */
	private static String[] parseLocationMetadata(String path, String fileURI) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !TextUtils.isEmpty(fileURI)) {
				Uri uri = Uri.parse(fileURI);
				// Unlike the Exif path, the URI is used as given, without requesting the original.
				mediaMetadataRetriever.setDataSource(ApplicationHolder.getAppContext(), uri);
			} else {
				if(!FileUtils.isExistingFilePath(path)) {
					return null;
				}
				// setDataSource throws on an unreadable file, which the catch below turns into
				// null.
				mediaMetadataRetriever.setDataSource(path);
			}
			String metaString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
			if (TextUtils.isEmpty(metaString)) {
				return null;
			}

			// ISO 6709, e.g. "+39.9000+116.4000/" or "-33.8-070.6+12.0/": latitude and longitude
			// each start with their sign; a trailing altitude is ignored. "+" is then dropped to
			// give "39.9000" and "116.4000".
			String modifiedStr = metaString.replace("/", "");
			// Tracing "-33.8-070.6+12.0/": removing "/" gives "-33.8-070.6+12.0", group 1 is
			// "-33.8" and group 2 is "-070.6", and both keep their minus sign and leading zero.
			Matcher matcher = Pattern.compile("([+-][0-9.]+)([+-][0-9.]+)").matcher(modifiedStr);

			// find takes the first signed pair only, so unsigned text such as "39.9,116.4" yields
			// null.
			if (!matcher.find()) {
				return null;
			}

			final String lat = matcher.group(1);
			final String lon = matcher.group(2);

			String resultLat = lat.replace("+", "");
			String resultLon = lon.replace("+", "");

			if (TextUtils.isEmpty(resultLat) || TextUtils.isEmpty(resultLon)) {
				return null;
			}
			return new String[]{resultLat, resultLon};
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Releasing in finally frees the retriever on the early returns as well as after
				// an exception.
				mediaMetadataRetriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
