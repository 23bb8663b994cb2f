/*
 * Keeps a single static host that carries out login, points, search and download for the viewer.
 * The static forwarders do nothing while no host is set, and setHost replaces any earlier host.
 */
package com.pelbetix.app.imageviewer;

import androidx.annotation.Nullable;

public class ImageActionHolder {

	private static ImageActionHandler host;

	public static ImageActionHandler getHost() {
		return host;
	}

	public static void goLogin() {
		if (host != null) {
			host.goLogin();
		}
	}

	public static void pointsTask() {
		if (host != null) {
			host.pointsTask();
		}
	}

	public static void searchImage(String path) {
		if (host != null) {
			host.searchImage(path);
		}
	}

	public static void setHost(ImageActionHandler host) {
		ImageActionHolder.host = host;
	}

	public interface ImageActionHandler {
		/**
		 * No static forwarder exists for download; callers fetch the host with getHost and pass
		 * their own callback.
		 */
		void download(ImageActionCallback callback);

		void goLogin();

		void pointsTask();

		void searchImage(String path);
	}

	public interface ImageActionCallback {
		void success(@Nullable Object object);

		void onFailure(String message);
	}
}
