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
 * SDK 29 standard-folder rule to every app; this one takes the legacy branch.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageShadowRequest extends ShadowDownloadManager.ShadowRequest {
	@RealObject
	private DownloadManager.Request request;

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		File dir = Environment.getExternalStoragePublicDirectory(dirType);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
		}
		setDestinationFromBase(dir, subPath);
		return request;
	}
}
