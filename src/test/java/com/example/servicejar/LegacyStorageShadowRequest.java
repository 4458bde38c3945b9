package com.example.servicejar;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Host setting: the app targets SDK 22, so Android gives it legacy external storage, where
 * setDestinationInExternalPublicDir takes any folder under it. Robolectric's own shadow applies the
 * SDK 29 standard-folder rule to every app, and puts public folders elsewhere than the external
 * storage directory; this one takes the legacy branch under that directory.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageShadowRequest extends ShadowDownloadManager.ShadowRequest {
	@RealObject
	private DownloadManager.Request request;

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		// On a device the public folders lie under the external storage directory.
		File dir = new File(Environment.getExternalStorageDirectory(), dirType);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
		}
		setDestinationFromBase(dir, subPath);
		return request;
	}
}
