package com.example.servicejar;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.example.servicejar.GoogleDownloader.DownLoadInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A download finished successfully "X.brtemp" becomes "X" and goes to the installer; a GoogleDownloader record
 * moves from 1 to 2 and is reported. An added package moves its record from 2 to 3.
 */
public class DownloadReceiver extends BroadcastReceiver {
	private static final String TEMP_SUFFIX = ".brtemp";
	private static final String APK_SUFFIX = "_0.apk";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			new AppDetail(context, "").handleInstallSuccess(intent.getData().getSchemeSpecificPart());
			return;
		}
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
		Cursor c = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
		String localUri = null;
		if (c != null) {
			if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
					== DownloadManager.STATUS_SUCCESSFUL) {
				localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			}
			c.close();
		}
		String path = localUri == null ? null : Uri.parse(localUri).getPath();
		if (path == null || !path.endsWith(TEMP_SUFFIX)) {
			return;
		}
		File apk = new File(path.substring(0, path.length() - TEMP_SUFFIX.length()));
		if (!new File(path).renameTo(apk)) {
			return;
		}
		if (apk.getName().endsWith(APK_SUFFIX)) {
			String packageName = apk.getName().substring(0, apk.getName().length() - APK_SUFFIX.length());
			DownLoadInfo info = GoogleDownloader.getDownLoadMap(context).get(packageName);
			if (info != null && info.type == 1) {
				info.type = 2;
				GoogleDownloader.updataDownLoadMap(context, packageName, info);
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", String.valueOf(ApiFactory.GAME_DOWNLOAD_COMPLETE));
				map.put("p", packageName);
				map.put("flag", info.flag);
				ApiFactory.tongji(context, map);
			}
		}
		GoogleDownloader.openFile(apk, context);
	}
}
