package com.pelbetix.app.imageviewer;

import androidx.annotation.Nullable;

/**
 * Static slot for the host's handler. Every call is a no-op while no host is set, and
 * setHost(null) clears it.
 */
public class ImageActionHolder {

	private static ImageActionHandler host;

	public static ImageActionHandler getHost() {
		return host;
	}

	public static void close() {
		if (host != null) {
			host.close();
		}
	}

	public static void reportSuccess() {
		if (host != null) {
			host.reportSuccess();
		}
	}

	public static void showError(String path) {
		if (host != null) {
			host.showError(path);
		}
	}

	public static void setHost(ImageActionHandler host) {
		ImageActionHolder.host = host;
	}

	public interface ImageActionHandler {
		void requestCallback(ImageActionCallback callback);

		void close();

		void reportSuccess();

		void showError(String path);
	}

	public interface ImageActionCallback {
		void success(@Nullable Object object);

		void onFailure(String message);
	}
}
